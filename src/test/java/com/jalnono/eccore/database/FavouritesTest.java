/*
 * Robolectric tests of offline favourites for speakers, attendees, sessions, sponsors and
 * exhibitors through DatabaseHandler, with the status strings each like carries. Likes go in one
 * at a time or as lists, and their status is changed with the update methods or the row removed
 * with the delete methods. The tests fix how status decides whether an item counts as a favourite,
 * whether it is pending, and which sync queue it enters once a user is logged in through ORMUser.
 * Other tests check that favourite lists keep to the asked event and that a like list failing
 * partway keeps earlier likes.
 */
package com.jalnono.eccore.database;

import static com.jalnono.eccore.database.Fixtures.attendee;
import static com.jalnono.eccore.database.Fixtures.exhibitor;
import static com.jalnono.eccore.database.Fixtures.ids;
import static com.jalnono.eccore.database.Fixtures.json;
import static com.jalnono.eccore.database.Fixtures.list;
import static com.jalnono.eccore.database.Fixtures.ponent;
import static com.jalnono.eccore.database.Fixtures.session;
import static com.jalnono.eccore.database.Fixtures.sponsor;
import static com.jalnono.eccore.database.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikeExhibitors;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikeSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Favourites kept offline: 0 synced, 1 pending add, 2 pending delete. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Application context, also used for ORMUser, ORMExhibitor and ORMAttendee.
     */
    private Context ctx;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // A new handler before each test.
        db = new DatabaseHandler(ctx);
    }

    @Test
    public void speakerFavouriteIsKeptOfflineUntilSynced() {
        // The speaker row must exist for the favourites list to return it.
        db.insertPonentsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO")), true, "e1");

        // Status "1": a favourite that is pending, so it is counted both as favourite and in the
        // pending check.
        db.insertPonentLike(new LikePonents("p1"), "1");
        assertTrue(db.isPonentFavourite("p1"));
        assertEquals(list("p1"), ids(db.getMyFavsPonentsList("e1"), Ponent::getId));
        assertTrue(db.isAnyFavoritePonentPending());

        // Status "0" marks it synced: still a favourite, no longer pending.
        db.updatePonentLike("p1", "0");
        assertFalse(db.isAnyFavoritePonentPending());

        // Status "2" means removed offline: not a favourite and left out of the list, yet pending
        // again.
        db.updatePonentLike("p1", "2");
        assertFalse(db.isPonentFavourite("p1"));
        assertTrue(db.getMyFavsPonentsList("e1").isEmpty());
        assertTrue(db.isAnyFavoritePonentPending());
    }

    @Test
    public void aPendingRemovalAloneIsPendingForEveryKind() {
        // Likes can be stored for items that were never stored themselves; a pending removal alone
        // is enough for each pending check.
        db.insertAttendeeLike(new LikeAttendees("u9"), "2");
        db.insertPonentLike(new LikePonents("p9"), "2");
        db.insertSessionLike(new LikeSession("s9"), "2");
        db.insertSponsorLike(new LikeSponsor("sp9"), "2");

        assertTrue(db.isAnyFavoriteAttendeePending());
        assertTrue(db.isAnyFavoritePonentPending());
        assertTrue(db.isAnyFavoriteSessionPending());
        assertTrue(db.isAnyFavoriteSponsorPending());

        db.updateAttendeeLike("u9", "0");
        db.updatePonentLike("p9", "0");
        db.updateSessionLike("s9", "0");
        db.updateSponsorLike("sp9", "0");

        assertFalse(db.isAnyFavoriteAttendeePending());
        assertFalse(db.isAnyFavoritePonentPending());
        assertFalse(db.isAnyFavoriteSessionPending());
        assertFalse(db.isAnyFavoriteSponsorPending());
    }

    @Test
    public void syncQueuesSplitPendingAddsFromPendingRemovalsForTheLoggedUser() {
        // Index i gets status[i], so the "0" items are synced, the "1" items pending add and the
        // "2" items pending removal.
        String[] status = {"0", "1", "2"};
        for (int i = 0; i < 3; i++) {
            db.insertAttendeeLike(new LikeAttendees("a" + i), status[i]);
            db.insertPonentLike(new LikePonents("p" + i), status[i]);
            db.insertSessionLike(new LikeSession("s" + i), status[i]);
            db.insertSponsorLike(new LikeSponsor("sp" + i), status[i]);
            db.insertExhibitorLike(new LikeExhibitors("x" + i), status[i]);
        }
        // Nobody logged in: nothing to send.
        assertTrue(db.getMyAttendeesPostStringToSincro().isEmpty());
        // Without a logged-in user both queues are empty.
        assertTrue(db.getMySponsorsDeleteStringToSincro().isEmpty());

        // Storing u1 as the user supplies the user_id used in the payloads below.
        ORMUser.getInstance(ctx).insertUser(user("u1", "tok", "D1"), "e1");

        // The post queue holds the "1" item and the delete queue the "2" item; expected payloads
        // are single-quoted JSON normalised through Fixtures.json.
        assertEquals("[{'event_attendee_id':'a1','user_id':'u1'}]", json(db.getMyAttendeesPostStringToSincro()));
        assertEquals("[{'event_attendee_id':'a2','user_id':'u1'}]", json(db.getMyAttendeesDeleteStringToSincro()));
        assertEquals("[{'event_speaker_id':'p1','user_id':'u1'}]", json(db.getMyPonentsPostStringToSincro()));
        assertEquals("[{'event_speaker_id':'p2','user_id':'u1'}]", json(db.getMyPonentsDeleteStringToSincro()));
        assertEquals("[{'sponsor_id':'sp1','user_id':'u1'}]", json(db.getMySponsorsPostStringToSincro()));
        assertEquals("[{'sponsor_id':'sp2','user_id':'u1'}]", json(db.getMySponsorsDeleteStringToSincro()));
        // Session payloads carry no user_id, unlike the other kinds.
        assertEquals("[{'session_id':'s1'}]", json(db.getMySessionsPostStringToSincro()));
        assertEquals("[{'session_id':'s2'}]", json(db.getMySessionDeleteStringToSincro()));

        // The id lists hold synced and pending-add items in order but leave out the pending
        // removal.
        assertEquals(list("a0", "a1"), db.getMyAttendeeString());
        assertEquals(list("p0", "p1"), db.getMyPonentsString());
        assertEquals(list("s0", "s1"), db.getMySessionsString());
        assertEquals(list("sp0", "sp1"), db.getMySponsorsString());
        assertEquals(list("x0", "x1"), db.getMyExhibitorsString());
    }

    @Test
    public void aLikeListThatFailsPartwayKeepsTheStoredLikes() {
        // Seeds one synced like of each kind before the failing lists.
        db.insertExhibitorsLikeList(list(new LikeExhibitors("x1")), "0");
        db.insertPonentLikeList(list(new LikePonents("p1")), "0");
        db.insertSessionLikeList(list(new LikeSession("s1")), "0");
        db.insertSponsorLikeList(list(new LikeSponsor("sp1")), "0");

        // The second like of each new list cannot be stored.
        db.insertExhibitorsLikeList(list(new LikeExhibitors("x2"), null), "0");
        db.insertPonentLikeList(list(new LikePonents("p2"), null), "0");
        db.insertSessionLikeList(list(new LikeSession("s2"), null), "0");
        db.insertSponsorLikeList(list(new LikeSponsor("sp2"), null), "0");

        // Each kind keeps only its seeded like; the valid first entry of the failing list is not
        // stored.
        assertEquals(list("x1"), db.getMyExhibitorsString());
        assertEquals(list("p1"), db.getMyPonentsString());
        assertEquals(list("s1"), db.getMySessionsString());
        assertEquals(list("sp1"), db.getMySponsorsString());
    }

    @Test
    public void favouriteChecksLeaveOutPendingRemovalsAndDeleteForgetsTheRow() {
        // Every like starts as a pending removal.
        db.insertAttendeeLike(new LikeAttendees("a1"), "2");
        db.insertSessionLike(new LikeSession("s1"), "2");
        db.insertSponsorLike(new LikeSponsor("sp1"), "2");
        db.insertExhibitorLike(new LikeExhibitors("x1"), "2");
        db.insertPonentLike(new LikePonents("p1"), "2");

        // Favourite checks ignore rows with status "2".
        assertFalse(db.isAttendeeFavourite("a1"));
        assertFalse(db.isSessionFavourite("s1"));
        assertFalse(db.isSponsorFavourite("sp1"));
        assertFalse(db.isExhibitorFavourite("x1"));
        // The add path must see the pending removal, so it updates the row instead of adding one.
        assertTrue(db.isExhibitorFavouriteForAddOfflineAndOnline("x1"));
        assertTrue(db.isPonentFavouriteForAddOfflineAndOnline("p1"));

        // Setting status back to "1" makes the session a favourite again.
        db.updateSessionLike("s1", "1");
        assertTrue(db.isSessionFavourite("s1"));

        // Deleting removes the row itself, so the add-path checks and the pending checks below all
        // give false.
        db.deleteAttendeeLike("a1");
        db.deleteSessionLike("s1");
        db.deleteSponsorLike("sp1");
        db.deleteExhibitorsLike("x1");
        db.deletePonentsLike("p1");
        assertFalse(db.isSessionFavourite("s1"));
        assertFalse(db.isExhibitorFavouriteForAddOfflineAndOnline("x1"));
        assertFalse(db.isPonentFavouriteForAddOfflineAndOnline("p1"));
        assertFalse(db.isAnyFavoriteAttendeePending());
        assertFalse(db.isAnyFavoriteSponsorPending());
    }

    /** In every list: "1" kept favourite, "2" removed offline, "3" not a favourite, "4" of event e2. */
    @Test
    public void favouriteListsHoldOnlyTheEventsKeptFavourites() {
        // p4 is of event e2 though passed in e1's list; the exhibitors, sponsors and sessions
        // below are seeded the same way.
        db.insertPonentsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO"),
                ponent("p2", "e1", "Ana", "Ruiz", "Acme", "CTO"), ponent("p3", "e1", "Ana", "Ruiz", "Acme", "CTO"),
                ponent("p4", "e2", "Ana", "Ruiz", "Acme", "CTO")), true, "e1");
        ORMExhibitor.getInstance(ctx).insertExhibitorList(list(exhibitor("x1", "e1", "Acme", "Acme", "A1"),
                exhibitor("x2", "e1", "Acme", "Acme", "A2"), exhibitor("x3", "e1", "Acme", "Acme", "A3"),
                exhibitor("x4", "e2", "Acme", "Acme", "A4")), true, "e1");
        db.insertSponsorList(list(sponsor("sp1", "e1", "One", "1", "gold"), sponsor("sp2", "e1", "Two", "1", "gold"),
                sponsor("sp3", "e1", "Three", "1", "gold"), sponsor("sp4", "e2", "Four", "1", "gold")), "e1");
        ORMAttendee.getInstance(ctx).insertAttendeesList(list(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "1"),
                attendee("e1", "u2", "a2", "Ana", "Soto", "Acme", "CTO", "1"),
                attendee("e1", "u3", "a3", "Ana", "Gil", "Acme", "CTO", "1")), "e1");
        db.insertStreamList(list(new Stream("st1", "Main", "#f00", "es", null, "e1", "1")), "e1");
        db.insertSessionList(list(session("s1", "d1", "09:00", "Talk", "st1"), session("s2", "d1", "10:00", "Talk", "st1"),
                session("s3", "d1", "11:00", "Talk", "st1"), session("s4", "d2", "09:00", "Talk", "st1")), "e1");
        // Items 1 and 4 are liked with "1", item 2 with "2"; item 3 is never liked.
        for (String n : new String[]{"1", "2", "4"}) {
            String status = n.equals("2") ? "2" : "1";
            db.insertPonentLike(new LikePonents("p" + n), status);
            db.insertExhibitorLike(new LikeExhibitors("x" + n), status);
            db.insertSponsorLike(new LikeSponsor("sp" + n), status);
            // Attendee likes are keyed by user id, so u1 maps to attendee a1; u4 has no attendee.
            db.insertAttendeeLike(new LikeAttendees("u" + n), status);
            db.insertSessionLike(new LikeSession("s" + n), status);
        }

        assertEquals(list("p1"), ids(db.getMyFavsPonentsList("e1"), Ponent::getId));
        assertEquals(list("x1"), ids(db.getMyFavsExhibitorList("e1"), Exhibitor::getId));
        assertEquals(list("sp1"), ids(db.getMyFavsSponsorsList("e1"), Sponsor::getId));
        // An empty category means any category.
        assertEquals(list("sp1"), ids(db.getMyFavsSponsorsListByCat("", "e1"), Sponsor::getId));
        assertEquals(list("sp1"), ids(db.getMyFavsSponsorsListByCat("gold", "e1"), Sponsor::getId));
        assertTrue(db.getMyFavsSponsorsListByCat("silver", "e1").isEmpty());
        ORMAttendee attendees = ORMAttendee.getInstance(ctx);
        assertEquals(list("a1"), ids(attendees.getMyFavsAttendeesList("e1"), Attendee::getId));
        assertEquals(list("a1"), ids(attendees.getMyFavsAttendeesListBySearchWord("e1", "An", 1), Attendee::getId));
        // s2 is a pending removal, s3 not liked and s4 on day d2, leaving s1.
        assertEquals(list("s1"), ids(db.getFavsSessionsbyEventDayBySearchWord("", "d1"), Session::getId));
        assertEquals(list("s1"), ids(db.getFavsSessionsbyEventDayBySearchWordByStream("Ta", "d1", "st1"), Session::getId));
        // No session is in stream st2, so the list is empty.
        assertEquals(Collections.emptyList(),
                ids(db.getFavsSessionsbyEventDayBySearchWordByStream("", "d1", "st2"), Session::getId));
    }

    @Test
    public void favouriteSpeakerSearchLooksOnlyInTheChosenField() {
        // p2's surname "Acmeson" contains "Acme", while p1 has "Acme" as company, so each field
        // mode finds a different speaker.
        db.insertPonentsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO"),
                ponent("p2", "e1", "Luis", "Acmeson", "Beta", "Dev")), true, "e1");
        db.insertPonentLike(new LikePonents("p1"), "1");
        // Status "0" (synced) still counts as a favourite.
        db.insertPonentLike(new LikePonents("p2"), "0");

        // Field 0 searches every field and finds both; field 1 only the surname (p2), field 2 only
        // the company (p1), field 3 the position "Dev" (p2).
        assertEquals(list("p1", "p2"), search("Acme", 0));
        assertEquals(list("p2"), search("Acme", 1));
        assertEquals(list("p1"), search("Acme", 2));
        assertEquals(list("p2"), search("De", 3));
    }

    /**
     * Sorts the ids so the assertions do not depend on the order the query returns.
     */
    private List<String> search(String word, int field) {
        List<String> found = ids(db.getMyFavsPonentsListBySearchWord("e1", word, field), Ponent::getId);
        Collections.sort(found);
        return found;
    }
}
