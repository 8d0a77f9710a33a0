/*
 * Checks that the user services store what they return locally. Each test logs in, or only takes a
 * token, and builds a service request that is handed a Reply. It sends the request and then checks
 * both the Reply fields and what the ORM singletons or DatabaseHandler hold for event 1. Most
 * calls go through ok, which fails the test on any Reply error. The tests fetch attendee data
 * before leads, and post or sync likes and favourites before the read requests expected to show
 * them.
 */
package com.jalnono.eccore.services;

import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMRegistration;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMleads;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.User;

import com.android.volley.Request;

import org.junit.Test;

import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the logged-in user reads and writes through the services lands on both sides. */
public class UserDataServicesTest extends BackendTestBase {

    /**
     * The Reply is created first so it can be passed both to the request factory and to send as
     * the receiver of the result. The assertion message carries the error text, so a failing
     * service shows why. On success the same Reply is returned for checks on code or response.
     */
    private Reply ok(Function<Reply, Request<?>> request) {
        Reply reply = new Reply();
        send(request.apply(reply), reply);
        assertNull("error: " + reply.error, reply.error);
        return reply;
    }

    @Test
    public void attendeesRegistrationAndProfile() {
        // After this login, the attendee request is expected to store attendee 101 for user 1001
        // and event 1, and to leave the user's status for event 1 at 2.
        final User ana = login("ana@example.com", "ana123", "1");
        assertEquals(0, ok(r -> AttendeesService.getAttRequest(context, r, "1")).code);
        assertEquals("101", ORMAttendee.getInstance(context).getAttendeeId("1001", "1"));
        assertEquals(2, ORMUser.getInstance(context).statusOfUserForThisEvent("1", context));

        // This request takes the logged-in User object rather than ids, and only its reply code is
        // checked, not its error.
        Reply basic = new Reply();
        send(AttendeesService.getBasicAttRequest(context, basic, "1", ana), basic);
        assertEquals(37, basic.code);

        // The two registrations expected afterwards are stored under attendee 101, the id stored
        // by the attendee request above.
        Reply registration = new Reply();
        send(UserService.getMyRegistrationRequest(context, registration, "1", false), registration);
        assertEquals(23, registration.code);
        assertEquals(2, ORMRegistration.getInstance(context).getRegistrationList("101").size());

        // Of the positional values, the asserts below tie CPO to the role, New bio to the long bio
        // and Keep shipping to the motto. The stored user is read only after both the update and
        // the info request have run.
        Reply update = new Reply();
        send(UserService.getPutUpdateUserRequest(context, update, "Ana", "García", "Nube Labs", "CPO", "600", "https://ana.example",
                "New bio", "", "", "", "", "Keep shipping", null, null, "1001", "101"), update);
        assertEquals(18, update.code);
        Reply info = new Reply();
        send(UserService.getUserInfoRequest(context, info), info);
        assertEquals(38, info.code);
        User stored = ORMUser.getInstance(context).getUser();
        assertEquals("CPO", stored.getRole());
        assertEquals("Keep shipping", stored.getMotto());
        assertEquals("New bio", stored.getLong_bio());
    }

    @Test
    public void errorPaths() {
        // Only a token is taken and no user logs in, and with no user the attendee request for
        // event 1 is expected to report ATTNOTFOUND.
        token();
        Reply unknown = new Reply();
        // An unknown address must yield the login error string from the core module's resources.
        send(UserService.getRequest(context, unknown, "nobody@example.com", "x", "1", "177"), unknown);
        assertEquals(context.getString(com.jalnono.eccore.R.string.error_on_login), unknown.error);

        // The check only needs the error text to contain the Volley class name, so any message
        // wrapping AuthFailureError passes.
        Reply privateEvent = new Reply();
        send(AttendeesService.getAttRequest(context, privateEvent, "2"), privateEvent);
        assertTrue(privateEvent.error.contains("AuthFailureError"));

        Reply noUser = new Reply();
        send(AttendeesService.getAttRequest(context, noUser, "1"), noUser);
        assertEquals("ATTNOTFOUND", noUser.error);
    }

    @Test
    public void leadsAndNotesGoUpAndComeBack() {
        login("ana@example.com", "ana123", "1");
        // Attendee data for event 1 is loaded before the leads, in the same order as the first
        // test.
        ok(r -> AttendeesService.getAttRequest(context, r, "1"));
        assertEquals(29, ok(r -> LeadsService.getRequest(context, "1", r)).code);
        assertEquals(1, ORMleads.getInstance(context).getLeadsByEventId("1").size());
        // Posts a lead for attendee 104 with a note and rate 5, then reads it back from the local
        // leads table by attendee and event.
        ok(r -> LeadsService.getPostRequest(context, r, "1", "104", "Met at the booth", "5", null));
        Lead lead = ORMleads.getInstance(context).getLeadByAttendeeIdEventId("104", "1");
        assertEquals("Met at the booth", lead.getNote());
        assertEquals("5", lead.getRate());

        // The note's id is unknown until the post is stored, so it is taken from the local notes
        // table by resource id and type and then used for the put.
        Reply posted = ok(r -> NotesService.getPostRequest(context, r, "Great talk", "session", "403", null));
        assertEquals(10, posted.code);
        final Note note = ORMNotes.getInstance(context).getNoteByResourceId("403", "session");
        ok(r -> NotesService.getPutRequest(context, r, "Great talk, ask about slides", "session", "403", note.getId()));
        // A fresh read of all notes runs after the put, so the final check sees the text as it
        // stands locally after that read.
        ok(r -> NotesService.getRequest(context, r));
        assertEquals("Great talk, ask about slides", ORMNotes.getInstance(context).getNoteByResourceId("403", "session").getNote());
    }

    @Test
    public void likesFollowsAndTheirSync() {
        login("ana@example.com", "ana123", "1");
        DatabaseHandler db = new DatabaseHandler(context);
        // The number passed to post and delete (2 and 3 here) comes back as the Reply code, and
        // the liked speaker 302 comes back as itemId.
        Reply like = ok(r -> LikeService.getPostLikeRequest("1", context, r, "302", "https://app.example/api/v1/users/%s/like_speaker/%s", 2, null));
        assertEquals(2, like.code);
        assertEquals("302", like.itemId);
        // Reading the speaker likes again must leave 302 in the local list.
        ok(r -> LikeService.getPonentsLikeRequest(context, r, "1"));
        assertTrue(db.getMyPonentsString().contains("302"));

        assertEquals(3, ok(r -> LikeService.getDeleteLikeRequest(context, r, "302", "https://app.example/api/v1/users/%s/like_speaker/%s", 3)).code);
        // After the delete, the check looks at the raw response of a new read, not at the local
        // table.
        assertFalse(ok(r -> LikeService.getPonentsLikeRequest(context, r, "1")).response.toString().contains("302"));

        // Favourites added through FavoriteManager are turned into sync bodies by DatabaseHandler,
        // and after both sync posts none is reported pending. Only the sponsor sync takes the
        // event id.
        FavoriteManager.getInstance(context).addSponsorToFavorites("502", "1");
        FavoriteManager.getInstance(context).addAttendeeToFavorites("1003", "1");
        ok(r -> LikeService.getPostAddSincroSponsorsRequest(context, r, db.getMySponsorsPostStringToSincro(), "1"));
        ok(r -> LikeService.getPostAddSincroAttendeesRequest(context, r, db.getMyAttendeesPostStringToSincro()));
        assertFalse(db.isAnyFavoriteSponsorPending());
        assertFalse(db.isAnyFavoriteAttendeePending());

        // The three reads refresh favourites for event 1. The synced sponsor 502 and attendee 1003
        // must come back, while the exhibitor read is run but not checked.
        ok(r -> LikeService.getSponsorsLikeRequest(context, r, "1"));
        ok(r -> LikeService.getAttendeeLikeRequest(context, r, "1"));
        ok(r -> LikeService.getExhibitorsLikeRequest(context, r, "1"));
        assertTrue(db.getMySponsorsString().contains("502"));
        assertTrue(db.getMyAttendeeString().contains("1003"));
    }

    @Test
    public void ratingsAndSurveys() {
        final User ana = login("ana@example.com", "ana123", "1");
        final DatabaseHandler db = new DatabaseHandler(context);
        // Loads the speakers of event 1, in which the local search below looks up Carla.
        ok(r -> PonentsService.getShortRequest(context, r, "", "", "", "1", true));
        // The rate update has no Reply, so it goes straight onto the Volley queue. The test then
        // polls until the first local match for Carla shows rate 4, instead of waiting on a
        // callback.
        VolleyConnector.getInstance(context).addToRequestQueue(RateService.getPutUpdatePonentRateRequest(context, "4", "301", ana.getId()));
        awaitCondition(() -> "4".equals(db.getPonentsListBySearchWord("1", "Carla", 1).get(0).getRate()));
        Reply rate = ok(r -> RateService.getPonentRateRequest(context, r, ana.getId(), "301"));
        assertEquals(11, rate.code);
        assertEquals("4", rate.response);

        // The same true flag is then passed to the config lookup, which must report true for event
        // 1.
        Reply flag = ok(r -> SurveysService.getEventSessionSurveysRequest(context, r, "1", true));
        assertEquals(6, flag.code);
        assertEquals("true", flag.response);
        assertTrue(ORMConfig.getInstance(context).getSurveySessionOrSpeaker("1", true));
        // The survey address is returned directly, without a request, and must carry the user's
        // token as a query parameter.
        assertTrue(SurveysService.getPostEventSurveysWeb(context, "1", "803").contains("user_token=" + ana.getUser_token()));
    }
}
