/*
 * Drives the favourites screen reached from the event menu through the AreaSteps helpers. Each
 * test starts as Ana and stars rows on the attendee, speaker, sponsor or exhibitor lists with
 * favourite. openFavourites then switches to MyFavoritesFragment and keeps its ViewPager, and tab
 * and page both read through that pager's adapter, so they only work after openFavourites has run
 * in the same test. The tests check which names each tab lists, that unstarring removes rows and
 * ids, that filter and search narrow a tab, and that favourites made offline or elsewhere survive
 * syncing.
 */
package com.jalnono.myfavorites;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import com.jalnono.attendees.AreaSteps;
import com.jalnono.eccore.base.BaseDetailActivity;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.MenuFragment;
import com.jalnono.myfavorites.fragment.MyFavoritesFragment;
import com.jalnono.schedule.AgendaTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My favourites from event 1's menu: its four tabs, unfavouring from them, the sponsor filter. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoritesTest extends AreaSteps {

    /**
     * Set by openFavourites and read by page and tab; until then it is null, and both would throw.
     */
    private ViewPager pager;

    /** Marks rows as favourites on a list the menu opens. */
    private void favourite(int menuButton, int star, String... names) {
        click(menuButton);
        // With no names the loop is skipped, so the call only opens the list and goes back to the
        // menu. The offline test relies on exactly that round trip.
        for (String name : names) {
            // row is given null here rather than a tab page, and the star is looked up inside the
            // row it returns. The star's id differs per list, so sponsor rows pass
            // sponsor_favourite.
            click(row(null, name).findViewById(star));
        }
        toMenu();
    }

    private void openFavourites() {
        click(R.id.btn_menu_myfavorites);
        // Fails at once if the menu button opened something else, before the pager lookup below
        // could come back null.
        assertTrue(shown() instanceof MyFavoritesFragment);
        pager = host.current().findViewById(R.id.my_favorites_view_pager);
    }

    /** The fragment of a tab. */
    private BaseFragment page(int position) {
        // Reads the fragment from the adapter without selecting its tab; the search test uses it
        // to reach the attendees page's sv field.
        return (BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Selects a tab; its page. */
    private View tab(int position) {
        ((TabLayout) host.current().findViewById(R.id.tabs)).getTabAt(position).select();
        // Settling lets the page switch, and any load it starts, finish before the page's view is
        // read.
        host.settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void theFourTabsShowWhatWasFavouritedOnTheLists() {
        startAsAna();
        favourite(R.id.btn_menu_attendees, R.id.item_favourite, "David Chen");
        favourite(R.id.btn_menu_ponents, R.id.item_favourite, "David Chen");
        favourite(R.id.btn_menu_sponsors, R.id.sponsor_favourite, "Orbit");
        favourite(R.id.btn_menu_exhibitors, R.id.item_favourite, "Orbit");
        openFavourites();
        // All four tab titles must be on screen before any tab is opened.
        assertTrue(host.texts().containsAll(asList("Attendees", "Speakers", "Sponsors", "Exhibitors")));

        // Each list got one star, and the second name in each check is a row of the same list that
        // was never starred. A tab that showed its whole list would therefore fail.
        List<String> attendees = texts(tab(0));
        assertTrue(attendees.contains("David Chen") && !attendees.contains("Carla Ruiz"));
        List<String> speakers = texts(tab(1));
        assertTrue(speakers.contains("David Chen") && !speakers.contains("Hana Sato"));
        List<String> sponsors = texts(tab(2));
        assertTrue(sponsors.contains("Orbit") && !sponsors.contains("Nube Labs"));
        List<String> exhibitors = texts(tab(3));
        assertTrue(exhibitors.contains("Orbit") && !exhibitors.contains("Forma"));
    }

    @Test
    public void unfavouringFromEachTabTakesTheRowAwayAndTellsTheBackend() {
        startAsAna();
        favourite(R.id.btn_menu_attendees, R.id.item_favourite, "David Chen");
        favourite(R.id.btn_menu_ponents, R.id.item_favourite, "David Chen");
        favourite(R.id.btn_menu_sponsors, R.id.sponsor_favourite, "Orbit");
        favourite(R.id.btn_menu_exhibitors, R.id.item_favourite, "Orbit");
        openFavourites();

        // Unstarring the only favourite attendee empties the tab, so it shows the no-results text,
        // whose format gets "Attendees" for all three arguments.
        click(row(tab(0), "David Chen").findViewById(R.id.item_favourite));
        assertTrue(texts(tab(0)).contains(app.getString(R.string.favs_xx_noresults, "Attendees", "Attendees", "Attendees")));
        // The quoted attendee id must be gone from what follows returns once the row is unstarred.
        assertFalse(follows().contains("\"1004\""));

        click(row(tab(1), "David Chen").findViewById(R.id.item_favourite));
        assertFalse(texts(tab(1)).contains("David Chen"));
        click(row(tab(2), "Orbit").findViewById(R.id.sponsor_favourite));
        assertFalse(texts(tab(2)).contains("Orbit"));
        click(row(tab(3), "Orbit").findViewById(R.id.item_favourite));
        assertFalse(texts(tab(3)).contains("Orbit"));
        // held is handed a builder for event "1"'s speakers like request; the string it yields
        // must contain neither quoted id after the unstarring above.
        String speakersAndExhibitors = held((c, l) -> LikeService.getPonentsLikeRequest(c, l, "1"));
        assertFalse(speakersAndExhibitors.contains("\"302\"") || speakersAndExhibitors.contains("\"352\""));
        // "502" is the id the last test posts for Orbit as a sponsor, so it must be gone after
        // Orbit is unstarred from the sponsors tab.
        assertFalse(held((c, l) -> LikeService.getSponsorsLikeRequest(c, l, "1")).contains("\"502\""));
    }

    @Test
    public void sponsorsTabFiltersByCategory() {
        startAsAna();
        // Both sponsors are starred in one visit to the sponsors list.
        favourite(R.id.btn_menu_sponsors, R.id.sponsor_favourite, "Orbit", "Datos SL");
        openFavourites();
        assertTrue(texts(tab(2)).containsAll(asList("Orbit", "Datos SL")));

        // "Silver" keeps Datos SL and hides Orbit, so Orbit sits in another category. Picking
        // filter_stream_none then clears the filter and both rows come back.
        filter("Silver");
        assertTrue(texts(tab(2)).contains("Datos SL"));
        assertFalse(texts(tab(2)).contains("Orbit"));
        filter(app.getString(R.string.filter_stream_none));
        assertTrue(texts(tab(2)).containsAll(asList("Orbit", "Datos SL")));
    }

    /** Picks a category in the sponsors tab's filter. */
    private void filter(String category) {
        click(R.id.s_action_filter);
        // The category dialog is a fragment found by its tag, so it only exists after the filter
        // action click above. Its view holds the radio button labelled with the category.
        View dialog = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("CategpriesFilterFragment").getView();
        ((RadioButton) find(dialog, category)).setChecked(true);
        // The choice is confirmed with the dialog's OK button, whose id comes from the eccore
        // resources rather than the app's.
        click(dialog.findViewById(com.jalnono.eccore.R.id.stream_filter_ok));
    }

    @Test
    public void anOfflineFollowOutlivesTheFavouritesDownloadAndIsSentLater() {
        startAsAna();
        // Carla is starred while online, so the favourites list has a favourite that came through
        // the backend.
        favourite(R.id.btn_menu_attendees, R.id.item_favourite, "Carla Ruiz");
        click(R.id.btn_menu_attendees);
        online(false);
        // David is starred while offline, so his follow exists only on the phone. Back online, the
        // tab must show him next to Carla.
        click(row(null, "David Chen").findViewById(R.id.item_favourite));
        toMenu();
        online(true);
        openFavourites();
        assertTrue(texts(tab(0)).containsAll(asList("Carla Ruiz", "David Chen")));

        click(com.jalnono.eccore.R.id.action_bar_btn);
        // runUntil is needed because the menu may only be current after the back action has been
        // processed.
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment));
        // Opening the attendees list with no stars and leaving it again is what sends the pending
        // follow. The quoted id showing up in follows confirms it went out.
        favourite(R.id.btn_menu_attendees, R.id.item_favourite);
        assertTrue(follows().contains("\"1004\""));
    }

    @Test
    public void aSessionTakenBackOnlineAndMarkedAgainOfflineIsKeptBySync() {
        startAsAna();
        click(R.id.btn_menu_schedule);
        AgendaTest.openRow(host, AgendaTest.dayList(host, "11"), 0);
        // Starred and then unstarred while online, then starred again offline below, so the last
        // change exists only on the phone.
        click(com.jalnono.eccore.R.id.detail_fav);
        click(com.jalnono.eccore.R.id.detail_fav);
        online(false);
        click(com.jalnono.eccore.R.id.detail_fav);
        online(true);
        host.current().onBackPressed();
        host.settle();
        toMenu();
        click(R.id.btn_menu_ponents);
        toMenu();   // leaving the speakers list syncs
        FavoriteManager favs = FavoriteManager.getInstance(app);
        // The session is still a favourite and nothing is left to sync, so the offline star was
        // kept instead of being undone by the earlier online unstar.
        assertTrue(favs.isFavouriteSession("401") && favs.getFavouriteSessionPostAsArrayToSincro().isEmpty());
        // Logged in again, the favourite comes from the backend.
        click(R.id.btn_menu_login);
        logInAsAna();
        // Waits for the favourites to come back after the new login. The detail's isFavourite flag
        // then shows the schedule row reads them.
        assertTrue(host.runUntil(() -> FavoriteManager.getInstance(app).isFavouriteSession("401")));
        click(R.id.btn_menu_schedule);
        AgendaTest.openRow(host, AgendaTest.dayList(host, "11"), 0);
        assertTrue(((BaseDetailActivity) host.current()).isFavourite);
    }

    @Test
    public void attendeesTabSearchShowsTheMatchingFavourites() {
        startAsAna();
        favourite(R.id.btn_menu_attendees, R.id.item_favourite, "Carla Ruiz", "David Chen");
        openFavourites();
        assertTrue(texts(tab(0)).containsAll(asList("Carla Ruiz", "David Chen")));

        // With submit false the query only filters: "Dav" matches David Chen but not Carla Ruiz.
        page(0).sv.setQuery("Dav", false);
        host.settle();
        List<String> found = texts(tab(0));
        assertTrue(found.contains("David Chen") && !found.contains("Carla Ruiz"));
    }

    @Test
    public void exhibitorsTabClosesItsProgressWhenTheLikeListFails() {
        startAsAna();
        openFavourites();
        // Online, but the backend does not answer.
        System.setProperty("eventapp.backend", "http://127.0.0.1:9");
        // Only the exhibitors tab is selected after the backend address changes. If its failed
        // request left the progress dialog up, retrieving_info would still be among the screen's
        // texts.
        tab(3);
        assertFalse(host.texts().contains(app.getString(R.string.retrieving_info)));
    }

    @Test
    public void aSponsorFavouriteTheBackendBringsHidesTheNoResultsText() {
        startAsAna();
        openFavourites();
        // Orbit favourited elsewhere: the backend has it, the phone not yet.
        final boolean[] liked = {false};
        // The like is posted straight through the request queue for sponsor "502" of event "1",
        // without any screen being involved. The one-element array lets the anonymous listener set
        // a flag the method can read.
        VolleyConnector.getInstance(app).addToRequestQueue(LikeService.getPostLikeRequest("1", app, new VolleyResponseListenerLike() {
            public void onResponse(Object response, int code, String id) { liked[0] = true; }
            public void onError(String error) { }
        }, "502", "https://events.example/api/v1/users/%s/like_sponsor/%s", 4, null));
        // onError leaves the flag false, so a failed post makes this assertion fail.
        assertTrue(host.runUntil(() -> liked[0]));

        View sponsors = tab(2);
        assertTrue(texts(sponsors).contains("Orbit"));
        // Any visibility other than VISIBLE passes, so both GONE and INVISIBLE count as hidden.
        assertTrue(sponsors.findViewById(R.id.myfav_sponsor_noresults).getVisibility() != View.VISIBLE);
    }
}
