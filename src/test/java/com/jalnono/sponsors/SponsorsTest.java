/*
 * Drives the sponsors screen of event 1 through the shared ScreenSteps helpers under Robolectric:
 * each test starts at openSponsors, which opens the menu entry, logs in only when given an email,
 * and waits until both replies are on screen. The tests then act on the search view, the category
 * filter dialog, the favourite button of a row or the detail activity, and check the texts shown,
 * the intents started, or the favourite lists that FavoriteManager keeps for the current activity.
 */
package com.jalnono.sponsors;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.main.R;
import com.jalnono.sponsors.fragments.SponsorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sponsors of event 1 from the menu: the list by category, search, filter, favourite, detail. */
@RunWith(RobolectricTestRunner.class)
public class SponsorsTest extends ScreenSteps {

    /**
     * Looked up on each call so that checks run against whichever activity is current at that
     * moment.
     */
    private FavoriteManager favourites() {
        return FavoriteManager.getInstance(host.current());
    }

    /** Opens the sponsors from the menu once both replies (categories, sponsors) are shown. */
    private void openSponsors(String email, String password) {
        open(R.id.btn_menu_sponsors, email, password);
        assertTrue(shown() instanceof SponsorFragment);
        // The order check proves grouping: each sponsor must follow its own category header, so
        // Gold precedes Nube Labs and Orbit, and Silver precedes Datos SL.
        assertTrue(host.runUntil(() -> showsInOrder("Gold", "Nube Labs", "Orbit", "Silver", "Datos SL")));
    }

    @Test
    public void sponsorsAreListedUnderTheirCategories() {
        // openSponsors already asserts the grouped list, so the test needs no further steps.
        openSponsors(null, null);
    }

    @Test
    public void searchShowsTheMatchingSponsorsUnderTheirCategory() {
        openSponsors(null, null);
        ((SponsorFragment) shown()).sv.setQuery("dat", false);
        // Settling lets the query filter run; "dat" matches only Datos SL, so its header Silver
        // stays while Gold, with no match left, disappears.
        host.settle();
        assertTrue(showsInOrder("Silver", "Datos SL"));
        assertFalse(host.texts().contains("Orbit"));
        assertFalse(host.texts().contains("Gold"));
    }

    @Test
    public void categoryFilterShowsOneCategoryAndAllShowsEverySponsor() {
        openSponsors(null, null);
        pickCategory("Silver");
        assertTrue(showsInOrder("Silver", "Datos SL"));
        assertFalse(host.texts().contains("Nube Labs"));

        // The filter_stream_none option clears the filter, so every category and sponsor returns
        // in the full order.
        pickCategory(RuntimeEnvironment.getApplication().getString(R.string.filter_stream_none));
        assertTrue(showsInOrder("Gold", "Nube Labs", "Orbit", "Silver", "Datos SL"));
    }

    private void pickCategory(String option) {
        // The dialog fragment is found by this exact tag string, spelling included; a different
        // tag gives null and fails the cast chain.
        menu(R.id.s_action_filter);
        View dialog = ((DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("CategpriesFilterFragment")).getView();
        // withText searches the whole dialog view tree for the option text; an absent option gives
        // null here and throws.
        withText(dialog, option).performClick();
        dialog.findViewById(R.id.stream_filter_ok).performClick();
        host.settle();
    }

    @Test
    public void attendeeMarksAndUnmarksAFavouriteTheBackendConfirms() {
        openSponsors("ana@example.com", "ana123");
        row(R.id.sponsor_list, "Orbit").findViewById(R.id.sponsor_favourite).performClick();
        // With a logged-in user online, the sponsor id 502 this test pairs with Orbit is stored,
        // and the pending post list empties once the backend confirms.
        assertTrue(host.runUntil(() -> favourites().isFavouriteSponsor("502")
                && favourites().getFavouriteSponsorsPostAsArrayToSincro().isEmpty()));

        row(R.id.sponsor_list, "Orbit").findViewById(R.id.sponsor_favourite).performClick();
        assertTrue(host.runUntil(() -> !favourites().getFavouriteSponsorsAsArray().contains("502")));
        // An empty pending delete list shows that the removal reached the backend instead of being
        // queued.
        assertTrue(favourites().getFavouriteSponsorsDeleteAsArrayToSincro().isEmpty());
    }

    @Test
    public void offlineFavouriteIsKeptPendingForTheNextSync() {
        openSponsors("ana@example.com", "ana123");
        ConnectivityManager cm = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the favourite is kept locally
        // with one post left queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(R.id.sponsor_list, "Orbit").findViewById(R.id.sponsor_favourite).performClick();
        host.settle();
        assertTrue(favourites().isFavouriteSponsor("502"));
        assertEquals(1, favourites().getFavouriteSponsorsPostAsArrayToSincro().size());
    }

    @Test
    public void favouriteWithoutUserAsksToLogInAndStoresNothing() {
        openSponsors(null, null);
        row(R.id.sponsor_list, "Orbit").findViewById(R.id.sponsor_favourite).performClick();
        host.settle();
        // With no user, the tap shows the registration-required text instead of storing the
        // favourite.
        assertTrue(host.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.user_registration_required)));
        assertFalse(favourites().isFavouriteSponsor("502"));
    }

    @Test
    public void detailShowsTheSponsorWithItsFilesAndSharesItsLink() {
        openSponsors(null, null);
        ListView list = (ListView) host.current().findViewById(R.id.sponsor_list);
        View row = row(R.id.sponsor_list, "Nube Labs");
        // The position comes from getPositionForView, so the click reaches the list's item
        // listener as a real tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.settle();
        assertTrue(host.current() instanceof SponsorsDetailActivity);
        assertTrue(host.texts().containsAll(List.of("Nube Labs", "Managed cloud for start-ups.", "Share")));
        host.current().findViewById(R.id.detail_share).performClick();
        // The share button starts a chooser, whose EXTRA_INTENT holds the wrapped ACTION_SEND
        // intent.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared link ends with 501, the id of Nube Labs.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sponsors/501"));

        ListView files = (ListView) host.current().findViewById(R.id.sponsor_detail_files);
        // The files arrive after the detail is shown, so the test waits until both rows are in the
        // list.
        assertTrue(host.runUntil(() -> files.getCount() == 2));
        // Selecting row 1 makes the list lay out the second file's row, since row only searches
        // laid-out children.
        files.setSelection(1);
        host.settle();
        assertTrue(host.texts().contains("Nube Labs brochure"));
        View file = row(R.id.sponsor_detail_files, "Nube Labs brochure");
        files.performItemClick(file, files.getPositionForView(file), 0);
        // Tapping a file starts an activity whose data is the file's URL.
        assertEquals("https://cdn.example/files/nube.pdf", nextStarted().getDataString());
    }

    @Test
    public void filterOpenWhenTheScreenIsRecreatedClosesAndFiltersAgainWhenReopened() {
        openSponsors(null, null);
        menu(R.id.s_action_filter);
        // Recreating while the dialog is open must not restore it; reopening through pickCategory
        // must still filter.
        host.current().recreate();   // as a rotation does
        host.settle();
        assertNull(((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("CategpriesFilterFragment"));
        pickCategory("Silver");
        assertTrue(showsInOrder("Silver", "Datos SL"));
        assertFalse(host.texts().contains("Nube Labs"));
    }
}
