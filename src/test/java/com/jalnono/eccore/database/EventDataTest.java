/*
 * Robolectric tests of the per-event stores reached through the ORM singletons on the application
 * context: attendees, registration answers, notes and their sync queues, leads, menu, tabs, client
 * config, banners, access token and chat. The storeAttendees helper seeds three attendees for e1
 * and one for e2 and is shared by several tests, so search, QR and lead results all depend on that
 * data. The tests fix which refreshes replace an event's rows, how searches split words over
 * fields, which rows are left out, and that a list or object that fails partway keeps what was
 * stored before.
 */
package com.jalnono.eccore.database;

import static com.jalnono.eccore.database.Fixtures.attendee;
import static com.jalnono.eccore.database.Fixtures.ids;
import static com.jalnono.eccore.database.Fixtures.json;
import static com.jalnono.eccore.database.Fixtures.list;
import static com.jalnono.eccore.database.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.Banner;
import com.jalnono.eccore.model.ChatMessage;
import com.jalnono.eccore.model.ChatRoom;
import com.jalnono.eccore.model.Client;
import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.Files;
import com.jalnono.eccore.model.Item;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.Registration;
import com.jalnono.eccore.model.Tabs;
import com.jalnono.eccore.model.Token;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Catalogue storage and queries: attendees, registration, notes, leads, menu, tabs, config, banners, token. */
@RunWith(RobolectricTestRunner.class)
public class EventDataTest {

    /**
     * Application context from which every ORM singleton is obtained.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Seeds e1 with a1, a2, a3 and e2 with a4; a3 is stored with last argument "0" and none of the
     * searches below return it, although the count at the end of the file includes it.
     */
    private ORMAttendee storeAttendees() {
        ORMAttendee attendees = ORMAttendee.getInstance(ctx);
        attendees.insertAttendeesList(list(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "1"),
                attendee("e1", "u2", "a2", "Anabel", "Soto", "Beta", "Dev", "1"),
                attendee("e1", "u3", "a3", "Andres", "Gil", "Acme", "CTO", "0")), "e1");
        // e2 gets its own call so the next test can check that e1's refresh leaves it alone.
        attendees.insertAttendeesList(list(attendee("e2", "u4", "a4", "Ana", "Vega", "Acme", "CTO", "1")), "e2");
        return attendees;
    }

    @Test
    public void attendeesAreFoundByFullTextAndByQr() {
        ORMAttendee attendees = storeAttendees();

        // "An" with field 1 matches Ana (a1) and Anabel (a2); Andres (a3) would also match but is
        // left out. "Acme" in field 2 finds only a1 for the same reason.
        assertEquals(list("a1", "a2"), ids(attendees.getAttendeesListFTSBySearchWord("An", "e1", 1), Attendee::getId));
        assertEquals(list("a1"), ids(attendees.getAttendeesListFTSBySearchWord("Acme", "e1", 2), Attendee::getId));
        // The QR lookup accepts the id with the "QR" prefix and also a bare id.
        assertEquals("a2", attendees.getAttendeeInfoFromQR("QRa2", "e1").getId());
        assertEquals("a1", attendees.getAttendeeInfoFromQR("a1", "e1").getId());
        // a2 is an attendee of e1, so the lookup within e2 finds nothing.
        assertNull(attendees.getAttendeeInfoFromQR("QRa2", "e2"));
    }

    @Test
    public void attendeeSearchesKeepEventsApartAndFollowRefreshes() {
        ORMAttendee attendees = storeAttendees();

        assertEquals(list("a1", "a2"), ids(attendees.getAttendeesListFTSBySearchWord("", "e1", 0), Attendee::getId));
        // The last argument is the caller's own attendee id, which is left out of chat search
        // results, so only Anabel remains.
        assertEquals(list("a2"), ids(attendees.getAttendeesChatListFTSBySearchWord("Ana", "e1", 1, "a1"), Attendee::getId));

        // A second list for e1 replaces that event's attendees, so a1 is gone from search and QR
        // while e2's a4 stays.
        attendees.insertAttendeesList(list(attendee("e1", "u2", "a2", "Anabel", "Soto", "Beta", "Dev", "1")), "e1");
        assertEquals(list("a2"), ids(attendees.getAttendeesListFTSBySearchWord("Ana", "e1", 0), Attendee::getId));
        assertNull(attendees.getAttendeeInfoFromQR("QRa1", "e1"));
        assertEquals(list("a4"), ids(attendees.getAttendeesListFTSBySearchWord("Ana", "e2", 0), Attendee::getId));
    }

    @Test
    public void registrationAnswersAreKeptPerAttendee() {
        ORMRegistration registrations = ORMRegistration.getInstance(ctx);
        // Registration answers are stored under the attendee id passed as second argument.
        registrations.insertRegistrationList(list(new Registration("q1", "Diet?", "text", "es", "Vegan", null),
                new Registration("q2", "Size?", "text", "es", "M", null)), "a1");
        registrations.insertRegistrationList(list(new Registration("q1", "Diet?", "text", "es", "None", null)), "a2");
        assertEquals(list("Vegan", "M"), ids(registrations.getRegistrationList("a1"), Registration::getResponse));

        // An empty list clears a1's answers and leaves a2's.
        registrations.insertRegistrationList(new ArrayList<Registration>(), "a1");
        assertTrue(registrations.getRegistrationList("a1").isEmpty());
        assertEquals(list("None"), ids(registrations.getRegistrationList("a2"), Registration::getResponse));
    }

    @Test
    public void notesWrittenOfflineWaitForSync() {
        ORMNotes notes = ORMNotes.getInstance(ctx);
        // A note built without id and stored with status "1" goes to the pending-post queue.
        notes.insertNote(new Note("draft", "session", "7"), "u1", "1");
        notes.insertNote(new Note("other", "speaker", "7"), "u1", "1");
        assertEquals("draft", notes.getNoteByResourceId("7", "session").getNote());
        // The resource type is part of the lookup, so the same id under "exhibitor" has no note.
        assertNull(notes.getNoteByResourceId("7", "exhibitor"));
        assertEquals(list("draft", "other"), ids(notes.getNotesPostToSincro(), Note::getNote));

        // Stored with status "0", n7 is not in any sync queue until the update below.
        notes.insertNotesList(list(new Note("n7", "u1", "synced", "speaker", "p1")), "u1", "0");
        Note synced = notes.getNoteByResourceId("p1", "speaker");
        synced.setNote("edited");
        // Updating with status "2" puts the note in the update queue; the two post-pending drafts
        // stay in theirs.
        notes.updateNote(synced, "2");
        assertEquals(list("edited"), ids(notes.getNotesUpdateToSincro(), Note::getNote));
        assertEquals(list("draft", "other"), ids(notes.getNotesPostToSincro(), Note::getNote));
        assertTrue(notes.isAnyNoteToSincro());

        // Before a user is stored, no resource is reported as having notes.
        assertTrue(notes.getResourcesWithNotes("session").isEmpty());
        ORMUser.getInstance(ctx).insertUser(user("u1", "tok", "D1"), "e1");
        // Once u1 is the stored user, only the session-type resource "7" is listed; p1's note is
        // of type speaker.
        assertEquals(list("7"), ORMNotes.getInstance(ctx).getResourcesWithNotes("session"));
    }

    @Test
    public void anUpdateOfAMissingRowReportsFailure() {
        ORMNotes notes = ORMNotes.getInstance(ctx);
        notes.insertNote(new Note("n1", "u1", "draft", "session", "7"), "u1", "0");
        // updateNote reports true when the note id exists and false when no row matches.
        assertTrue(notes.updateNote(new Note("n1", "u1", "edited", "session", "7"), "2"));
        assertFalse(notes.updateNote(new Note("n9", "u1", "lost", "session", "8"), "2"));

        ORMAttendee attendees = storeAttendees();
        // updateAttendee follows the same rule: a9 was never stored, so it reports false.
        assertTrue(attendees.updateAttendee(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "1")));
        assertFalse(attendees.updateAttendee(attendee("e1", "u9", "a9", "Eva", "Gil", "Acme", "CTO", "1")));
    }

    @Test
    public void leadsOfAnEventAreListedAndSearched() {
        // The lead search below matches on attendee names, so the attendees must be stored first.
        storeAttendees();
        ORMleads leads = ORMleads.getInstance(ctx);
        // Leads take an id, a user, an attendee id, a rate and an optional note.
        leads.insertLeadsList(list(new Lead("l1", "u1", "a1", "5", "hot"), new Lead("l2", "u1", "a2", "3", null)), "e1");
        leads.insertLeadsList(list(new Lead("l4", "u1", "a4", "4", null)), "e2");

        Lead hot = leads.getLeadByAttendeeIdEventId("a1", "e1");
        assertEquals("hot", hot.getNote());
        assertEquals("5", hot.getRate());
        assertEquals(list("l1", "l2"), ids(leads.getLeadsByEventId("e1"), Lead::getId));
        // Lowercase "ana" matches Ana (a1) and Anabel (a2), so both leads are found.
        assertEquals(list("l1", "l2"), ids(leads.getLeadBySearchWord("ana", "e1", null), Lead::getId));

        // A refresh for e1 replaces its leads and keeps e2's.
        leads.insertLeadsList(list(new Lead("l2", "u1", "a2", "1", null)), "e1");
        assertEquals(list("l2"), ids(leads.getLeadsByEventId("e1"), Lead::getId));
        assertEquals(list("l4"), ids(leads.getLeadsByEventId("e2"), Lead::getId));
    }

    /**
     * The items are listed out of order, and VIP is private and open only to delegate right D2.
     */
    private static final String MENU = "{'itemList':["
            + "{'title':'Agenda','action':'sessions','order':2},"
            + "{'title':'Sponsors','action':'sponsors','order':1},"
            + "{'title':'VIP','action':'web','order':3,'isPrivate':true,'alDelegateRights':['D2']}],"
            + "'config':{'headerImage':'h.png','tintColor':'#111'}}";

    @Test
    public void menuKeepsOnlyTheItemsTheUserMaySeeInOrder() {
        ORMMenu menus = ORMMenu.getInstance(ctx);
        // The user has right D1, so the private VIP item is dropped when the menu is stored.
        menus.insertMenu(json(MENU, Menu.class), "e1", user("u1", "tok", "D1"));

        Menu menu = menus.getMenu("e1");
        // Items come back sorted by their order value: Sponsors (1) before Agenda (2).
        assertEquals(list("Sponsors", "Agenda"), ids(menu.getItemList(), Item::getTitle));
        assertEquals("h.png", menu.getConfig().getHeaderImage());
        assertTrue(menus.isSponsorsTabIncluded("e1"));
        // No item has an attendees action, so that tab is reported as missing.
        assertFalse(menus.isAttendeesTabIncluded("e1"));
        assertEquals("Agenda", menus.getItemTitle("e1", "sessions"));
        // An event without a stored menu gives a menu with an empty item list, not null.
        assertTrue(menus.getMenu("e2").getItemList().isEmpty());

        // A user with D2 may see VIP, and storing again replaces the earlier item list.
        menus.insertMenu(json(MENU, Menu.class), "e1", user("u1", "tok", "D2"));
        assertEquals(list("Sponsors", "Agenda", "VIP"), ids(menus.getMenu("e1").getItemList(), Item::getTitle));
    }

    @Test
    public void customTabsArePerEvent() {
        ORMtabs tabs = ORMtabs.getInstance(ctx);
        tabs.insertTabList(list(new Tabs("t1", "e1", "Info", "h.png", "<p>Hi</p>")), "e1");
        assertEquals("<p>Hi</p>", tabs.getTabListByIdByEventId("e1", "t1").getContent());
        // Tabs are looked up per event, so e2 has no t1.
        assertNull(tabs.getTabListByIdByEventId("e2", "t1"));

        // An empty list clears e1's tabs.
        tabs.insertTabList(new ArrayList<Tabs>(), "e1");
        assertNull(tabs.getTabListByIdByEventId("e1", "t1"));
    }

    /**
     * Builds a client with one event config plus a client-level style.
     */
    private static Client client(String eventId) {
        return json("{'eventsConfig':[{'isprivate':'true','eventId':'" + eventId + "','menuurl':'https://m/" + eventId
                + "','wl':'https://wl','style':{'mainColor':'#123456','barColor':'#000000'},"
                + "'privileges':{'favs':false,'rate':true,'note':true,'linkedin':false}}],"
                + "'style':{'mainColor':'#abcdef'}}", Client.class);
    }

    @Test
    public void clientConfigIsStoredPerEventWithTheClientDefault() {
        ORMConfig config = ORMConfig.getInstance(ctx);
        // Nothing is stored yet, so the app is not set up.
        assertFalse(config.isAppSetUp());

        config.setUpApp(client("e1"), null);
        EventConfig e1 = config.getConfigFromEvent("e1");
        assertEquals("true", e1.getIsprivate());
        assertEquals("https://m/e1", e1.getMenuurl());
        assertEquals("https://wl", e1.getWl());
        assertEquals("#123456", e1.getStyle().getMainColor());
        assertEquals("#000000", e1.getStyle().getBarColor());
        // The client-level style is stored under the event id "-1".
        assertEquals("#abcdef", config.getConfigFromEvent("-1").getStyle().getMainColor());
        // An event without a config gives null.
        assertNull(config.getConfigFromEvent("e9"));
        assertEquals(list("e1"), config.getEventList());
        assertEquals("https://m/e1", config.getMenuUrl("e1"));
        // The privileges block is stored separately and read through ORMPrivileges.
        assertFalse(ORMPrivileges.getInstance(ctx).getPrivilegesList("e1").getFavs());
        assertTrue(config.isAppSetUp());

        // A second set-up replaces the event list rather than adding to it.
        config.setUpApp(client("e2"), null);
        assertEquals(list("e2"), config.getEventList());
    }

    @Test
    public void bannersArePickedByEventAndType() {
        ORMBanner banners = ORMBanner.getInstance(ctx);
        // Banners take image path, two numeric values, type, id and event id, in that order.
        banners.insertBannerList(list(new Banner("img1", "5", "10", "small", "b1", "e1"),
                new Banner("img2", "5", "10", "big", "b2", "e1")), "e1");

        Banner b1 = banners.getBannerById("b1");
        assertEquals("img1 small b1 e1", b1.getImagePath() + " " + b1.getType() + " " + b1.getId() + " " + b1.getEventId());
        assertEquals(1, banners.getCountBannerWithType("e1", "small"));
        // Only one banner of type big exists, so the random pick is certain.
        assertEquals("b2", banners.getRandomBanner("e1", "big").getId());
        assertNull(banners.getRandomBanner("e2", "big"));

        // An empty list reports false and clears the event's stored banners.
        assertFalse(banners.insertBannerList(new ArrayList<Banner>(), "e1"));
        assertEquals(0, banners.getCountBannerWithType("e1", "small"));
    }

    @Test
    public void theFirstAccessTokenIsKept() {
        ORMToken tokens = ORMToken.getInstance(ctx);
        assertFalse(tokens.isToken());

        tokens.insertToken(json("{'access_token':'abc'}", Token.class));
        // The second token is ignored: the first one stays stored.
        tokens.insertToken(json("{'access_token':'zzz'}", Token.class));
        assertEquals("abc", tokens.getToken());
        assertTrue(tokens.isToken());
    }

    @Test
    public void attendeeSearchKeepsEveryWordToTheChosenFields() {
        ORMAttendee attendees = storeAttendees();

        // Every word must match within the chosen fields: Anabel Soto matches "Ana Soto", Ana Ruiz
        // lacks "Soto".
        assertEquals(list("a2"), ids(attendees.getAttendeesListFTSBySearchWord("Ana Soto", "e1", 1), Attendee::getId));
        // Field 2 holds the company, so "CTO" cannot match and the two-word search finds nobody.
        assertTrue(attendees.getAttendeesListFTSBySearchWord("Acme CTO", "e1", 2).isEmpty());
        // A stray double quote in the word does not break the search, and a1 is again left out as
        // the caller.
        assertEquals(list("a2"), ids(attendees.getAttendeesChatListFTSBySearchWord("\"Ana", "e1", 1, "a1"), Attendee::getId));
    }

    /**
     * Builds a room owned by u1 whose last message has the given sender, time and read flag.
     */
    private static ChatRoom room(String id, String user, long time, boolean read) {
        return new ChatRoom(id, "0000", "u1", new ChatMessage(user, "hi", time, read, null, null), null);
    }

    @Test
    public void chatRoomsAndUnreadChecksKeepToTheEvent() {
        ORMUser.getInstance(ctx).insertUser(user("u1", "tok", "D1"), "e1");
        ORMChat chat = ORMChat.getInstance(ctx);
        // An empty chat store has nothing unsent.
        assertFalse(chat.isAnyChatNotSent());

        chat.insertChatList(list(room("c1", "0000", 200L, true)), "e1", "u1");
        chat.insertChatList(list(room("c2", "0000", 100L, false)), "e2", "u1");
        assertEquals(list("c1"), ids(chat.getAllChatRooms("e1"), ChatRoom::getId));
        // c1 is read and the unread c2 belongs to e2, so e1 has no unread chat.
        assertFalse(chat.isAnyChatNotRead("e1"));
        // The unsent check takes no event, so rooms of any event count.
        assertTrue(chat.isAnyChatNotSent());

        ORMAttendee.getInstance(ctx).insertAttendeesList(list(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "0")), "e1");
        // Storing an attendee for u1 does not change e1's rooms.
        assertEquals(list("c1"), ids(chat.getAllChatRooms("e1"), ChatRoom::getId));
    }

    @Test
    public void aListWithABadRowKeepsTheStoredRows() {
        ORMAttendee attendees = storeAttendees();
        attendees.insertAttendeesList(list(attendee("e1", "u5", "a5", "Eva", "Gil", "Acme", "CTO", "1"), null), "e1");
        // The failing list keeps e1's three stored attendees and adds none, so a5 is not counted.
        assertEquals(3, attendees.getAttendeeCount("e1"));

        attendees.insertAttendeeLikeList(list(new LikeAttendees("u1")), "0");
        attendees.insertAttendeeLikeList(list(new LikeAttendees("u2"), null), "0");
        // Only the first like list was stored, so only u1's attendee a1 is a favourite.
        assertEquals(list("a1"), ids(attendees.getMyFavsAttendeesList("e1"), Attendee::getId));

        ORMNotes notes = ORMNotes.getInstance(ctx);
        notes.insertNotesList(list(new Note("n1", "u1", "kept", "session", "s1")), "u1", "0");
        notes.insertNotesList(list(new Note("n2", "u1", "new", "session", "s2"), null), "u1", "0");
        // The no-delete variant also stores nothing from a list that fails partway.
        notes.insertNotesListWithNoDelete(list(new Note("n3", "u1", "new", "session", "s3"), null), "u1", "0");
        // n1 survives the failed list, and neither n2 nor n3 was stored.
        assertEquals("kept", notes.getNoteByResourceId("s1", "session").getNote());
        assertNull(notes.getNoteByResourceId("s2", "session"));
        assertNull(notes.getNoteByResourceId("s3", "session"));

        ORMMedia media = ORMMedia.getInstance(ctx);
        media.insertMediaList(list(new Files("f1", "Slides", "u", "pdf")), "s1", 1, "e1");
        media.insertMediaList(list(new Files("f2", "Video", "u", "mp4"), null), "s1", 1, "e1");
        // Media are read by resource type 1 and resource id; f2 from the failed list is absent.
        assertEquals(list("f1"), ids(media.getMediaFromResource(1, "s1"), Files::getId));

        ORMleads leads = ORMleads.getInstance(ctx);
        leads.insertLeadsList(list(new Lead("l1", "u1", "a1", "5", null)), "e1");
        leads.insertLeadsList(list(new Lead("l2", "u1", "a2", "3", null), null), "e1");
        assertEquals(list("l1"), ids(leads.getLeadsByEventId("e1"), Lead::getId));

        ORMBanner banners = ORMBanner.getInstance(ctx);
        banners.insertBannerList(list(new Banner("img1", "5", "10", "small", "b1", "e1")), "e1");
        // A failing list reports false and keeps b1; a null list also reports false.
        assertFalse(banners.insertBannerList(list(new Banner("img2", "5", "10", "small", "b2", "e1"), null), "e1"));
        assertFalse(banners.insertBannerList(null, "e1"));
        assertEquals("b1", banners.getRandomBanner("e1", "small").getId());
    }

    @Test
    public void aFailingRefreshKeepsTheStoredConfigMenuAndChat() {
        ORMConfig config = ORMConfig.getInstance(ctx);
        config.setUpApp(client("e1"), null);
        // Neither event config carries a full style, so this set-up fails.
        Client noStyle = json("{'eventsConfig':[{'eventId':'e2','style':{}},{'eventId':'e3'}],'style':{}}", Client.class);
        config.setUpApp(noStyle, null);
        // After the failed set-up the earlier event list and privileges are still in place.
        assertEquals(list("e1"), config.getEventList());
        assertFalse(ORMPrivileges.getInstance(ctx).getPrivilegesList("e1").getFavs());

        ORMMenu menus = ORMMenu.getInstance(ctx);
        menus.insertMenu(json(MENU, Menu.class), "e1", user("u1", "tok", "D1"));
        // With a null user and no config the refresh fails and the earlier menu stays.
        menus.insertMenu(json("{'itemList':[{'title':'Agenda','action':'sessions','order':2}]}", Menu.class), "e1", null);
        assertEquals(list("Sponsors", "Agenda"), ids(menus.getMenu("e1").getItemList(), Item::getTitle));

        ORMChat chat = ORMChat.getInstance(ctx);
        chat.insertChatList(list(room("c1", "0000", 200L, true)), "e1", "u1");
        // c3 has a null sender, so the list fails: c2 is not stored and c1 stays.
        chat.insertChatList(list(room("c2", "0000", 100L, true), room("c3", null, 50L, true)), "e1", "u1");
        assertEquals("c1", chat.getRoomById("c1").getId());
        assertNull(chat.getRoomById("c2"));
    }
}
