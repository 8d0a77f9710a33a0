/*
 * Exercises the stored user in ORMUser and the logout in DatabaseHandler on Robolectric's
 * application. The status for an event is 0 with no stored user and 1 with a stored user. It
 * becomes 2 once an attendee row in that event carries the user's id. The callback forms report
 * the same gate through IRefreshIsUserAttendeeBack. The logout test fills user data and event
 * content, then calls dologout with false and then with true to show which tables each call
 * empties.
 */
package com.jalnono.eccore.database;

import static com.jalnono.eccore.database.Fixtures.attendee;
import static com.jalnono.eccore.database.Fixtures.json;
import static com.jalnono.eccore.database.Fixtures.list;
import static com.jalnono.eccore.database.Fixtures.ponent;
import static com.jalnono.eccore.database.Fixtures.session;
import static com.jalnono.eccore.database.Fixtures.sponsor;
import static com.jalnono.eccore.database.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnono.eccore.interfaces.IRefreshIsUserAttendeeBack;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikeExhibitors;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikeSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current user: stored after login, read back, status for an event, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private Context ctx;
    private ORMUser users;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        users = ORMUser.getInstance(ctx);
    }

    @Test
    public void loggedInUserIsStoredAndRankedForTheEvent() {
        assertNull(users.getUser());
        assertEquals(0, users.statusOfUserForThisEvent("e1", ctx));

        users.insertUser(user("u1", "tok", "D1"), "e1");
        User stored = users.getUser();
        assertEquals("u1", stored.getId());
        assertEquals("tok", stored.getUser_token());
        assertEquals("e1", stored.getEventLoggedIn());
        assertEquals("D1", stored.getDelegateType());
        assertEquals("u1", users.getUserId(ctx));
        assertEquals(1, users.statusOfUserForThisEvent("e1", ctx));

        ORMAttendee.getInstance(ctx).insertAttendeesList(list(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "1")), "e1");
        // The attendee row links u1 to e1 only, so e1 rises to 2 while e2 stays at 1.
        assertEquals(2, users.statusOfUserForThisEvent("e1", ctx));
        assertEquals(1, users.statusOfUserForThisEvent("e2", ctx));
    }

    @Test
    public void listenerLetsPublicItemsThroughAndGatesPrivateOnesOnTheStoredUser() {
        // Each callback appends a token made of its name and arguments, so the final string
        // records the order and values of every answer.
        StringBuilder answers = new StringBuilder();
        IRefreshIsUserAttendeeBack listener = new IRefreshIsUserAttendeeBack() {
            public void onRefreshRequest(boolean allowed, int request, Object extra) {
                answers.append("ok").append(request).append(extra).append(' ');
            }

            public void onRefreshRequestIsNotUser(int status, Context c) {
                answers.append("no").append(status).append(' ');
            }

            public void onRefreshErrorRequest() {
                answers.append("error ");
            }
        };
        // The same User object goes to every call. The second call still answers no0, so the gate
        // reads the stored user rather than this argument.
        User stale = user("u1", "tok", "D1");

        // With the flag false, the listener answers ok with request 7 and extra x before any user
        // is stored.
        users.statusOfUserForThisEvent(stale, false, "e1", ctx, listener, 7, "x");
        users.statusOfUserForThisEvent(stale, true, "e1", ctx, listener, 7, "x");
        // The offline form takes no user and, with none stored, also answers no0.
        users.offlineStatusOfUserForThisEvent("e1", ctx, listener, 7, "x");
        users.insertUser(stale, "e1");
        // With a stored user but no attendee row yet, status 1 is passed to
        // onRefreshRequestIsNotUser.
        users.statusOfUserForThisEvent(stale, true, "e1", ctx, listener, 7, "x");
        ORMAttendee.getInstance(ctx).insertAttendeesList(list(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "1")), "e1");
        // With the attendee row present, the gate lets request 7 through.
        users.statusOfUserForThisEvent(stale, true, "e1", ctx, listener, 7, "x");
        // The offline form now lets request 8 through with its own extra.
        users.offlineStatusOfUserForThisEvent("e1", ctx, listener, 8, "y");

        assertEquals("ok7x no0 no0 no1 ok7x ok8y ", answers.toString());
    }

    @Test
    public void logoutClearsTheUsersDataAndEventContentOnlyWhenAsked() {
        DatabaseHandler db = new DatabaseHandler(ctx);
        users.insertUser(user("u1", "tok", "D1"), "e1");
        ORMInfo.getInstance(ctx).inserEventActual("e1");
        // The preferences file named "" holds the eventId that is checked after logout.
        ctx.getSharedPreferences("", 0).edit().putString("eventId", "e1").commit();
        ORMAttendee.getInstance(ctx).insertAttendeesList(list(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "1")), "e1");
        db.insertAttendeeLike(new LikeAttendees("u1"), "1");
        db.insertPonentLike(new LikePonents("p1"), "1");
        db.insertSessionLike(new LikeSession("s1"), "1");
        db.insertSponsorLike(new LikeSponsor("sp1"), "1");
        db.insertExhibitorLike(new LikeExhibitors("x1"), "1");
        ORMNotes.getInstance(ctx).insertNote(new Note("n1", "u1", "text", "session", "s1"), "u1", "0");
        // Fixtures.json turns the single-quoted text into JSON. The menu holds one item whose
        // action is sessions, which isItemOnMenu checks later.
        ORMMenu.getInstance(ctx).insertMenu(json("{'itemList':[{'title':'Agenda','action':'sessions'}],'config':{}}",
                Menu.class), "e1", null);
        db.insertPonentsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO")), true, "e1");
        db.insertSessionList(list(session("s1", "d1", "09:00", "Talk", "st1")), "e1");
        db.insertSponsorList(list(sponsor("sp1", "e1", "One", "1", "gold")), "e1");
        db.insertStreamList(list(new Stream("st1", "Main", "#f00", "es", null, "e1", "1")), "e1");

        // With false, logout empties the user, the eventId preference, the attendees, the five
        // like lists, the notes and the menu. It leaves the current event and the event content in
        // place.
        db.dologout(ctx, false);

        assertNull(users.getUser());
        // The key is kept with an empty value instead of being removed, so the null default is not
        // returned.
        assertEquals("", ctx.getSharedPreferences("", 0).getString("eventId", null));
        // getAttendeeId answers an empty string when no row matches.
        assertEquals("", ORMAttendee.getInstance(ctx).getAttendeeId("u1", "e1"));
        assertTrue(db.getMyAttendeeString().isEmpty());
        assertTrue(db.getMyPonentsString().isEmpty());
        assertTrue(db.getMySessionsString().isEmpty());
        assertTrue(db.getMySponsorsString().isEmpty());
        assertTrue(db.getMyExhibitorsString().isEmpty());
        assertNull(ORMNotes.getInstance(ctx).getNoteByResourceId("s1", "session"));
        assertFalse(ORMMenu.getInstance(ctx).isItemOnMenu("e1", "sessions"));
        assertEquals("e1", ORMInfo.getInstance(ctx).getEventActual());
        assertEquals(1, db.getPonentsList("e1").size());
        // An empty search word with day d1 still finds s1.
        assertEquals(1, db.getSessionsbyEventDayBySearchWord("", "d1").size());
        assertEquals(1, db.getSponsorOrderByCategory("e1").size());
        assertEquals(1, db.getStreamsbyEventId("e1").size());

        // With true, logout also clears the current event and the ponent, session, sponsor and
        // stream tables.
        db.dologout(ctx, true);

        assertEquals("", ORMInfo.getInstance(ctx).getEventActual());
        assertTrue(db.getPonentsList("e1").isEmpty());
        assertTrue(db.getSessionsbyEventDayBySearchWord("", "d1").isEmpty());
        assertTrue(db.getSponsorOrderByCategory("e1").isEmpty());
        assertTrue(db.getStreamsbyEventId("e1").isEmpty());
    }
}
