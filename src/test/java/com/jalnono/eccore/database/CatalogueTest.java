/*
 * Robolectric tests that store catalogue data through a fresh DatabaseHandler and the singleton
 * ORM stores (ORMevents, ORMRooms, ORMsponsors, ORMExhibitor), all built on the application
 * context, and then read it back through their query methods. Each test inserts lists built with
 * Fixtures helpers and compares the ids that Fixtures.ids pulls out in order, so the assertions
 * also fix the order each query returns. Several tests fix whether an insert replaces an event's
 * rows or adds to them. One test checks that a list which fails partway leaves the stored rows as
 * they were.
 */
package com.jalnono.eccore.database;

import static com.jalnono.eccore.database.Fixtures.exhibitor;
import static com.jalnono.eccore.database.Fixtures.ids;
import static com.jalnono.eccore.database.Fixtures.json;
import static com.jalnono.eccore.database.Fixtures.list;
import static com.jalnono.eccore.database.Fixtures.ponent;
import static com.jalnono.eccore.database.Fixtures.session;
import static com.jalnono.eccore.database.Fixtures.sponsor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnono.eccore.model.Days;
import com.jalnono.eccore.model.Dupla;
import com.jalnono.eccore.model.Event;
import com.jalnono.eccore.model.EventCategory;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.ExhibitorFilter;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.Room;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.SessionPonent;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** Catalogue storage and queries: events, agenda, speakers, sponsors, exhibitors. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Application context handed both to DatabaseHandler and to every ORM store's getInstance.
     */
    private Context ctx;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        // JUnit runs this before each test, so every test gets the Robolectric application context
        // and a new handler.
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(ctx);
    }

    /**
     * Builds an event that differs only by id and title; timezone, twitter tag and category "c1"
     * are fixed so the asserts below can check that they round-trip.
     */
    private static Event event(String id, String title) {
        return new Event(id, "o1", title, null, null, "2020-01-01", "2020-01-02", null, "0", "Europe/Madrid", null,
                null, null, null, "es", null, "false", "c1", "#tag");
    }

    @Test
    public void eventsAndCategoriesAreStoredAndReplaced() {
        ORMevents events = ORMevents.getInstance(ctx);
        // Before any insert, an unknown id yields null rather than an empty event.
        assertNull(events.getEventById("e1"));

        events.insertEventsList(list(event("e1", "Old"), event("e2", "Two")));
        // Inserting only e1 again replaces e1's title but keeps e2, so the expected count stays 2:
        // event inserts upsert by id rather than clearing the table.
        events.insertEventsList(list(event("e1", "New")));
        Event e1 = events.getEventById("e1");
        assertEquals("New", e1.getTitle());
        assertEquals("Europe/Madrid", e1.getTimezone());
        assertEquals("#tag", e1.getTwitterTag());
        assertEquals(2, events.getEventsList().size());

        events.insertCategoryEventsList(list(new EventCategory("c1", "1", "Fairs")));
        // Unlike events, categories are replaced as a whole list, so c1 ("Fairs") is gone once c2
        // is stored.
        events.insertCategoryEventsList(list(new EventCategory("c2", "1", "Talks")));
        assertEquals(list("Talks"), ids(events.getEventCategoryList(), EventCategory::getName));
    }

    @Test
    public void sessionsOfADayAreSearchedByTitleAndFilteredByStream() {
        db.insertStreamList(list(new Stream("st1", "Main", "#f00", "es", null, "e1", "1"),
                new Stream("st2", "Side", "#0f0", "es", null, "e1", "2")), "e1");
        // The sessions are inserted out of time order and s3 sits on day d2, so the queries below
        // must both sort and filter by day.
        db.insertSessionList(list(session("s2", "d1", "10:00", "Keynote", "st1"),
                session("s1", "d1", "09:00", "Kickoff", "st2"), session("s3", "d2", "09:00", "Keys", "st1")), "e1");

        // An empty search word matches every session of d1, ordered by start time: s1 at 09:00
        // comes before s2 at 10:00, and s3 is left out because it is on d2.
        assertEquals(list("s1", "s2"), ids(db.getSessionsbyEventDayBySearchWord("", "d1"), Session::getId));
        // "Key" matches Keynote on d1; "Keys" also matches but is on d2, so only s2 comes back.
        assertEquals(list("s2"), ids(db.getSessionsbyEventDayBySearchWord("Key", "d1"), Session::getId));
        // An empty stream id behaves as "no stream filter" and gives the same result as the search
        // without a stream.
        assertEquals(list("s1", "s2"), ids(db.getSessionsbyEventDayBySearchWordByStream("", "d1", ""), Session::getId));
        // "K" matches both Kickoff and Keynote, and stream st2 then leaves only s1.
        assertEquals(list("s1"), ids(db.getSessionsbyEventDayBySearchWordByStream("K", "d1", "st2"), Session::getId));
        assertEquals("Kickoff", db.getSessionsbyId("s1").getTitle());
    }

    @Test
    public void sessionRefreshReplacesOnlyThatEventsSessions() {
        db.insertSessionList(list(session("s1", "d1", "09:00", "Old", "st1")), "e1");
        db.insertSessionList(list(session("x1", "d1", "09:30", "Other event", "st1")), "e2");
        // A second list for e1 replaces e1's earlier sessions but leaves e2's x1 in place.
        db.insertSessionList(list(session("s9", "d1", "10:00", "New", "st1")), "e1");

        // Old s1 is gone; x1 (09:30, event e2) sorts before s9 (10:00) because the day query does
        // not filter by event.
        assertEquals(list("x1", "s9"), ids(db.getSessionsbyEventDayBySearchWord("", "d1"), Session::getId));
    }

    /**
     * Speaker-session fixture on day d1, room r1, stream st1; only the session id varies.
     */
    private static SessionPonent speakerSession(String id) {
        return new SessionPonent(id, "d1", "09:00", "desc", null, null, null, "r1", "Talk", "09:00", "10:00", null,
                null, "es", null, "st1", null, null, "0", null, null);
    }

    @Test
    public void aListThatFailsPartwayKeepsTheRowsStoredBefore() {
        // Seeds one row in each store that the failing lists below would otherwise replace or add
        // to.
        db.insertDaysList(list(new Days("d1", "09:00", "18:00", "e1", "2020-05-01")), "e1");
        db.insertStreamList(list(new Stream("st1", "Main", "#f00", "es", null, "e1", "1")), "e1");
        db.insertSessionList(list(session("s1", "d1", "09:00", "Old", "st1")), "e1");
        db.insertPonentsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO")), true, "e1");
        db.insertPonentsSessionsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO")), "e1", "s1");
        db.insertPonentsSessionList(list(speakerSession("s1")), "e1", "p1");
        db.insertSponsorList(list(sponsor("sp1", "e1", "One", "1", "gold")), "e1");

        // The second row of each new list cannot be stored.
        db.insertDaysList(list(new Days("d2", "09:00", "18:00", "e1", "2020-05-02"), null), "e1");
        db.insertStreamList(list(new Stream("st2", "Side", "#0f0", "es", null, "e1", "2"), null), "e1");
        db.insertSessionList(list(session("s2", "d1", "10:00", "New", "st1"), null), "e1");
        db.insertPonentsList(list(ponent("p2", "e1", "Luis", "Soto", "Beta", "Dev"), null), true, "e1");
        db.insertPonentsSessionsList(list(ponent("p2", "e1", "Luis", "Soto", "Beta", "Dev"), null), "e1", "s1");
        db.insertPonentsSessionList(list(speakerSession("s2"), null), "e1", "p1");
        db.insertSponsorList(list(sponsor("sp2", "e1", "Two", "1", "gold"), null), "e1");

        // Each store expects exactly the seeded row: the failed list stored none of its rows, not
        // even the valid first one, and did not delete what was there.
        assertEquals(list("d1"), ids(db.getDaysbyEventId("e1"), Days::getId));
        assertEquals(list("st1"), ids(db.getStreamsbyEventId("e1"), Stream::getId));
        assertEquals(list("s1"), ids(db.getSessionsbyEventDayBySearchWord("", "d1"), Session::getId));
        assertEquals(list("p1"), ids(db.getPonentsList("e1"), Ponent::getId));
        assertEquals(list("p1"), ids(db.getPonentsSessionList("s1"), Ponent::getId));
        assertEquals(list("s1"), ids(db.getSessionBySpeaker("", "p1"), SessionPonent::getId));
        assertEquals(list("sp1"), ids(db.getSponsorOrderByCategory("e1"), Sponsor::getId));
    }

    @Test
    public void daysStreamsAndRoomsOfAnEvent() {
        // d9 belongs to e2 even though it is passed in e1's list; the query by event returns only
        // d1 and d2, sorted by date.
        db.insertDaysList(list(new Days("d2", "09:00", "18:00", "e1", "2020-05-02"),
                new Days("d1", "09:00", "18:00", "e1", "2020-05-01"), new Days("d9", "09:00", "18:00", "e2", "2020-05-01")), "e1");
        assertEquals(list("d1", "d2"), ids(db.getDaysbyEventId("e1"), Days::getId));
        // The hash maps each day's date string to its day id.
        assertEquals("d2", db.getHashDaysbyEventId("e1").get("2020-05-02"));

        db.insertStreamList(list(new Stream("st1", "Main", "#f00", "es", null, "e1", "1"),
                new Stream("st2", "Side", "#0f0", "es", null, "e1", "2")), "e1");
        assertEquals(list("st1", "st2"), ids(db.getStreamsbyEventId("e1"), Stream::getId));
        assertEquals("Side", db.getStreamsbyStreamId("st2").getName());
        // An unknown stream id gives null.
        assertNull(db.getStreamsbyStreamId("st9"));

        ORMRooms rooms = ORMRooms.getInstance(ctx);
        // Fixtures.json parses single-quoted JSON into a Room.
        rooms.insertRoomsList(list(json("{'id':'r1','name':'Hall A'}", Room.class)), "e1");
        assertEquals("Hall A", rooms.getRoomName("r1", "e1"));
        // The room is stored for e1 only; asked for e2, the lookup returns the room id itself
        // instead of a name.
        assertEquals("r1", rooms.getRoomName("r1", "e2"));
        // A null room id gives an empty string, not null.
        assertEquals("", rooms.getRoomName(null, "e1"));
    }

    @Test
    public void speakersAreListedAndSearchedByField() {
        // p2's surname holds an apostrophe so the search below must cope with a quote inside the
        // word.
        db.insertPonentsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO"),
                ponent("p2", "e1", "Luis", "O'Brien", "Beta", "Dev")), true, "e1");

        assertEquals(list("p1", "p2"), ids(db.getPonentsList("e1"), Ponent::getId));
        // Field 0 matches "a Ru" across "Ana Ruiz", so that mode searches the joined full name.
        assertEquals(list("p1"), ids(db.getPonentsListBySearchWord("e1", "a Ru", 0), Ponent::getId));
        // Field 1 finds "O'B" in p2's surname; the apostrophe must not break the query.
        assertEquals(list("p2"), ids(db.getPonentsListBySearchWord("e1", "O'B", 1), Ponent::getId));
        assertEquals(list("p2"), ids(db.getPonentsListBySearchWord("e1", "Bet", 2), Ponent::getId));
        // "Ana" is a first name, so searching field 2 (where "Bet" matched p2's company) finds
        // nothing.
        assertEquals(list(), ids(db.getPonentsListBySearchWord("e1", "Ana", 2), Ponent::getId));
        // Field 3 matches the position "CTO".
        assertEquals(list("p1"), ids(db.getPonentsListBySearchWord("e1", "CT", 3), Ponent::getId));
    }

    @Test
    public void speakerStoreAddsOrReplacesTheEventsSpeakers() {
        db.insertPonentsList(list(ponent("p1", "e1", "Ana", "Ruiz", "Acme", "CTO")), true, "e1");
        // With false the list is added to e1's speakers rather than replacing them.
        db.insertPonentsList(list(ponent("p2", "e1", "Luis", "Soto", "Beta", "Dev")), false, "e1");
        assertEquals(list("p1", "p2"), ids(db.getPonentsList("e1"), Ponent::getId));

        // With true e1's speakers are replaced, leaving only p3.
        db.insertPonentsList(list(ponent("p3", "e1", "Eva", "Gil", "Beta", "Dev")), true, "e1");
        assertEquals(list("p3"), ids(db.getPonentsList("e1"), Ponent::getId));
    }

    @Test
    public void sponsorsAreGroupedByCategoryAndFound() {
        ORMsponsors sponsors = ORMsponsors.getInstance(ctx);
        sponsors.insertSponsorCatList(list(new SponsorCategory("gold", null, "Gold", null),
                new SponsorCategory("silver", null, "Silver", null)), "e1");
        // The fourth argument is an ordering value held as a string; s2 has "10" and s3 "2" within
        // gold.
        db.insertSponsorList(list(sponsor("s1", "e1", "Zeta", "2", "silver"), sponsor("s2", "e1", "Alpha", "10", "gold"),
                sponsor("s3", "e1", "Beta", "2", "gold")), "e1");

        // Gold sponsors come before silver, and within gold s3 ("2") precedes s2 ("10"): the
        // ordering value is compared as a number, since as text "10" would sort first.
        assertEquals(list("s3", "s2", "s1"), ids(sponsors.getSponsors("e1"), Sponsor::getId));
        assertEquals(list("s1"), ids(sponsors.getSponsorsByCategory("e1", "silver"), Sponsor::getId));
        // "ET" matches "Zeta" and "Beta" regardless of case; "Alpha" has no match.
        assertEquals(list("s3", "s1"), ids(sponsors.getSponsorListBySearchWord("ET", "e1"), Sponsor::getId));
        assertEquals("Gold", sponsors.getSponsorCategoriesNameById("gold"));
        // An unknown category id gives an empty string rather than null.
        assertEquals("", sponsors.getSponsorCategoriesNameById("bronze"));
        assertEquals(list("Gold", "Silver"), ids(db.getCategoriesOfSponsorsByEventId("e1"), SponsorCategory::getName));
    }

    @Test
    public void sponsorStoreKeepsOtherEventsAndOrdersByCategory() {
        db.insertSponsorList(list(sponsor("s1", "e1", "One", "1", "silver"), sponsor("s2", "e1", "Two", "1", "gold"),
                sponsor("s3", "e1", "Three", "1", "silver")), "e1");
        // Storing e2's sponsors leaves e1's rows in place.
        db.insertSponsorList(list(sponsor("x1", "e2", "Other", "1", "gold")), "e2");

        List<Sponsor> e1 = db.getSponsorOrderByCategory("e1");
        // e1's sponsors come back with the gold one first and both silver after it.
        assertEquals(list("gold", "silver", "silver"), ids(e1, Sponsor::getCategoryId));
        assertEquals(list("x1"), ids(ORMsponsors.getInstance(ctx).getSponsors("e2"), Sponsor::getId));
    }

    @Test
    public void exhibitorsAreFoundAndTheirFilterGroupsStored() {
        ORMExhibitor exhibitors = ORMExhibitor.getInstance(ctx);
        // With true the exhibitor list of e1 is replaced; the next call with false adds x3 to it.
        exhibitors.insertExhibitorList(list(exhibitor("x1", "e1", "Acme", "Acme SL", "A1"),
                exhibitor("x2", "e1", "Beta", "Beta SA", "B7")), true, "e1");
        exhibitors.insertExhibitorList(list(exhibitor("x3", "e1", "Gamma", "Gamma SA", "C1")), false, "e1");

        // A null filter and an empty extra argument list every exhibitor of e1.
        assertEquals(list("x1", "x2", "x3"), ids(exhibitors.getExhibitorsList("e1", null, ""), Exhibitor::getId));
        // "b7" matches stand "B7" regardless of case.
        assertEquals(list("x2"), ids(exhibitors.getExhibitorsListBySearchWord("b7", "e1", null), Exhibitor::getId));
        // The leading space is kept, so " SA" matches "Beta SA" and "Gamma SA" but not "Acme SL".
        assertEquals(list("x2", "x3"), ids(exhibitors.getExhibitorsListBySearchWord(" SA", "e1", null), Exhibitor::getId));
        exhibitors.insertExhibitorList(list(exhibitor("x4", "e1", "Delta", "Delta SL", "D1")), true, "e1");
        // The replacing insert leaves only x4.
        assertEquals(list("x4"), ids(exhibitors.getExhibitorsList("e1", null, ""), Exhibitor::getId));

        // One filter group g1 with two categories in it.
        exhibitors.insertExhibitorFilterList(json("{'groups':[{'groupId':'g1','name':'Sector'}],'categories':["
                + "{'groupId':'g1','categoryId':'c1','name':'Food'},{'groupId':'g1','categoryId':'c2','name':'Tech'}]}",
                ExhibitorFilter.class), "e1");
        List<Dupla> groups = exhibitors.getExhibitorsFilterGroupList("e1");
        // A group comes back as a Dupla whose id is the group id and whose value is its name.
        assertEquals("g1=Sector", groups.get(0).getId() + "=" + groups.get(0).getValue());
        // Categories are grouped under their group id.
        HashMap<String, java.util.ArrayList<Dupla>> categories = exhibitors.getExhibitorsFilterCategoryListMS("e1");
        assertEquals(list("Food", "Tech"), ids(categories.get("g1"), Dupla::getValue));
        assertEquals(list("c1", "c2"), exhibitors.getFilterCategoryList("e1"));

        // A second filter with groups only replaces both the groups and the categories, so the
        // category list becomes empty.
        exhibitors.insertExhibitorFilterList(json("{'groups':[{'groupId':'g2','name':'Size'}]}", ExhibitorFilter.class), "e1");
        assertEquals(list("g2"), exhibitors.getExhibitorsFilterGroupIdList("e1"));
        assertTrue(exhibitors.getFilterCategoryList("e1").isEmpty());
    }
}
