/*
 * Checks, one area of event content at a time, that each service's request reaches the listener
 * with its request type and lands in the matching ORM class or DatabaseHandler table. Most tests
 * take a token first and assert the counts and names the backend holds for events 1 and 2. The
 * meetings test logs in, because MeetingsService takes a User. The last two tests cover the cached
 * builders and a LanguagesService request sent with no listener. The cached builders keep
 * returning a request after a failed refresh and return null after a successful one.
 */
package com.jalnono.eccore.services;

import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMCharGrupal;
import com.jalnono.eccore.database.ORMExhibitor;
import com.jalnono.eccore.database.ORMLanguages;
import com.jalnono.eccore.database.ORMMedia;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMRooms;
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.database.ORMmaps;
import com.jalnono.eccore.database.ORMsponsors;
import com.jalnono.eccore.database.ORMtabs;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The event content the services fetch lands in the tables and reaches the listener. */
public class CatalogueServicesTest extends BackendTestBase {

    /**
     * Adds to send an assertion that the backend answered without error, and puts the error text
     * in the failure message.
     */
    private Reply fetch(com.android.volley.Request<?> request, Reply reply) {
        send(request, reply);
        assertTrue("error: " + reply.error, reply.error == null);
        return reply;
    }

    @Test
    public void eventsAndEventCategories() {
        token();
        Reply categories = new Reply();
        assertEquals(6, fetch(EventsService.getEventCategoryListRequest(context, categories), categories).code);
        // The category request stores two event categories.
        assertEquals(2, ORMevents.getInstance(context).getEventCategoryList().size());

        Reply events = new Reply();
        fetch(EventsService.getEventListByIdRequest(context, events, "2"), events);
        assertEquals(6, events.code);
        assertEquals("Health Summit 2025", ORMevents.getInstance(context).getEventById("2").getTitle());
        // Only the event asked for by id 2 is stored, so the event list holds one entry.
        assertEquals(1, ORMevents.getInstance(context).getEventsList().size());
    }

    @Test
    public void menuThenItsTabs() {
        token();
        Reply menu = new Reply();
        // The menu for event 1 must come back with at least one item.
        fetch(MenuService.getRequest(context, menu, "ignored", "1"), menu);
        assertEquals(9, menu.code);
        assertFalse(ORMMenu.getInstance(context).getMenu("1").getItemList().isEmpty());

        Reply tabs = new Reply();
        fetch(TabService.getRequest(context, tabs, "1"), tabs);
        assertEquals(16, tabs.code);
        // Tab 71 of event 1 is read back by id and event after the tab request.
        assertEquals("Travel info", ORMtabs.getInstance(context).getTabListByIdByEventId("1", "71").getName());
    }

    @Test
    public void agendaSessionsRoomsStreamsAndDays() {
        token();
        DatabaseHandler db = new DatabaseHandler(context);
        Reply days = new Reply();
        // Each of the four fetches is checked by its request type and by a read from its own
        // table.
        assertEquals(19, fetch(DaysService.getRequest(context, days, "1"), days).code);
        assertEquals(2, db.getDaysbyEventId("1").size());
        Reply rooms = new Reply();
        assertEquals(12, fetch(RoomService.getRequest(context, rooms, "1"), rooms).code);
        assertEquals("Main Hall", ORMRooms.getInstance(context).getRoomName("21", "1"));
        Reply streams = new Reply();
        assertEquals(15, fetch(StreamService.getRequest(context, streams, "1"), streams).code);
        assertEquals(2, db.getStreamsbyEventId("1").size());
        Reply sessions = new Reply();
        assertEquals(13, fetch(SessionsService.getRequest(context, sessions, "1"), sessions).code);
        // Sessions are looked up by day id 11 with an empty search word.
        assertFalse(db.getSessionsbyEventDayBySearchWord("", "11").isEmpty());
    }

    @Test
    public void speakersTheirSessionsAndTheSpeakersOfASession() {
        token();
        DatabaseHandler db = new DatabaseHandler(context);
        Reply speakers = new Reply();
        // With empty text arguments and true, three speakers of event 1 are stored.
        assertEquals(1, fetch(PonentsService.getShortRequest(context, speakers, "", "", "", "1", true), speakers).code);
        assertEquals(3, db.getPonentsList("1").size());

        Reply ofSession = new Reply();
        fetch(PonentsService.getPonentsOfSession(context, ofSession, "1", "401"), ofSession);
        List<Ponent> stored = db.getPonentsSessionList("401");
        // The rows stored for session 401 match the response in count, and speaker 301 comes
        // first.
        assertEquals(((List<?>) ofSession.response).size(), stored.size());
        assertEquals("301", stored.get(0).getId());

        Reply ofSpeaker = new Reply();
        fetch(PonentsService.getSessionOfPonentsRequest(context, ofSpeaker, "1", "301"), ofSpeaker);
        // The reverse lookup from speaker 301 returns at least one session.
        assertFalse(((List<?>) ofSpeaker.response).isEmpty());
    }

    @Test
    public void sponsorsInCategoriesAndExhibitorsWithTheirFilter() {
        token();
        Reply categories = new Reply();
        // Sponsor categories are fetched before the sponsors themselves.
        assertEquals(36, fetch(SponsorService.getSponsorCategoriesRequest(context, categories, "1"), categories).code);
        assertEquals(2, ORMsponsors.getInstance(context).getSponsorCategories("1").size());
        Reply sponsors = new Reply();
        assertEquals(2, fetch(SponsorService.getRequest(context, sponsors, "1"), sponsors).code);
        assertEquals(3, ORMsponsors.getInstance(context).getSponsors("1").size());

        Reply exhibitors = new Reply();
        assertEquals(7, fetch(ExhibitorService.getShortRequest(context, exhibitors, "", "", "", "1", true), exhibitors).code);
        // A null filter and an empty search word return three exhibitors for event 1.
        assertEquals(3, ORMExhibitor.getInstance(context).getExhibitorsList("1", null, "").size());
        Reply filter = new Reply();
        assertEquals(39, fetch(ExhibitorFilterService.getRequest(context, filter, "1"), filter).code);
        // The filter request stores two filter groups.
        assertEquals(2, ORMExhibitor.getInstance(context).getExhibitorsFilterGroupList("1").size());
    }

    @Test
    public void filesMapsBannersAndShareLinks() {
        token();
        Reply files = new Reply();
        // Files are fetched for resource 401 with type 2, and the same pair reads them back from
        // ORMMedia.
        assertEquals(25, fetch(FilesService.getRequest(context, files, "1", "401", 2), files).code);
        assertEquals("Keynote slides", ORMMedia.getInstance(context).getMediaFromResource(2, "401").get(0).getTitle());
        Reply maps = new Reply();
        assertEquals(8, fetch(MapsService.getRequest(context, maps, "1"), maps).code);
        assertEquals(1, ORMmaps.getInstance(context).getMapList("1").size());
        Reply banners = new Reply();
        assertEquals(27, fetch(BannerService.getRequest(context, banners, "1"), banners).code);
        assertEquals("small", ORMBanner.getInstance(context).getBannerById("81").getType());

        Reply share = new Reply();
        fetch(ShareService.getShareSessionRequest(context, share, "1", "401"), share);
        assertEquals(14, share.code);
        // The URL returned to the listener is the one stored for session 401.
        assertEquals(share.response, ORMShare.getInstance(context).getShare("401", "session").getUrl());
    }

    @Test
    public void meetingsAndGroupChatsOfTheLoggedUser() {
        User user = login("ana@example.com", "ana123", "1");
        Reply days = new Reply();
        fetch(DaysService.getRequest(context, days, "1"), days);
        Reply meetings = new Reply();
        // Days are fetched first, and the meetings of the logged user then leave one schedule
        // entry.
        assertEquals(30, fetch(MeetingsService.getRequest(context, meetings, "1", user), meetings).code);
        assertEquals(1, ORMSchedule.getInstance(context).getSessionsCount());
        Reply chats = new Reply();
        assertEquals(35, fetch(ChatService.getRequest(context, chats, "1", "101"), chats).code);
        // For attendee 101 in event 1, chat 751 is stored and chat 761 is not.
        assertTrue(ORMCharGrupal.getInstance(context).getChatIdsGroupByAttendeeIdEventId("101", "1").contains("751"));
        assertFalse(ORMCharGrupal.getInstance(context).getChatIdsGroupByAttendeeIdEventId("101", "1").contains("761"));
    }

    @Test
    public void aRefreshThatFailedIsAskedForAgain() {
        // Each entry builds a fresh cached request for the Reply it is given, so the same refresh
        // can be asked for more than once.
        List<Function<Reply, com.android.volley.Request<?>>> cached = List.of(
                r -> DaysService.getCachedRequest(context, r, "1"),
                r -> RoomService.getCachedRequest(context, r, "1"),
                r -> LanguagesService.getCachedRequest(context, r, "1"),
                r -> SessionsService.getCachedRequest(context, r, "1"),
                r -> StreamService.getCachedRequest(context, r, "1"),
                r -> BannerService.getCachedRequest(context, r, "1"),
                r -> ChatService.getCachedRequest(context, r, "1", "101"));
        // Without a token the backend refuses each request.
        for (Function<Reply, com.android.volley.Request<?>> request : cached) {
            Reply refused = new Reply();
            send(request.apply(refused), refused);
            assertNotNull(refused.error);
        }
        // After each failed refresh every builder still returns a request, so the refresh is asked
        // for again.
        for (Function<Reply, com.android.volley.Request<?>> request : cached) {
            assertNotNull(request.apply(new Reply()));
        }
        token();
        Reply days = new Reply();
        fetch(DaysService.getCachedRequest(context, days, "1"), days);
        // After a successful days refresh, the same builder returns null, so that refresh is not
        // repeated.
        assertNull(DaysService.getCachedRequest(context, days, "1"));
    }

    @Test
    public void languagesComeBackAsStored() {
        token();
        assertTrue(ORMLanguages.getInstance(context).getLanguagesFromEvent("1").isEmpty());
        // The request goes out with a null listener, so there is no Reply to wait on, and the wait
        // is on the languages table instead.
        VolleyConnector.getInstance(context).addToRequestQueue(LanguagesService.getCachedRequest(context, null, "1"));
        awaitCondition(() -> ORMLanguages.getInstance(context).getLanguagesFromEvent("1").size() == 2);
        // The two languages come back in this order.
        assertEquals(List.of("en", "es"), ORMLanguages.getInstance(context).getLanguagesFromEvent("1"));
    }
}
