/*
 * Tests the exhibitors screen of event 1, reached through the ScreenSteps helpers open, menu, row,
 * shown and nextStarted. It covers the three-exhibitor list, the filter activity with its select
 * all or none icon, favourites with and without a user, and the detail screen with share and
 * files. The filter helper opens the filter, taps and confirms in that order on every call. The
 * shows helper checks each known exhibitor for presence or absence.
 */
package com.jalnono.exhibitors;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.exhibitors.fragment.ExhibitorsFragment;
import com.jalnono.main.R;
import com.jalnono.sponsors.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Exhibitors of event 1 from the menu: the list, the category filter, favourite, detail. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest extends ScreenSteps {

    /**
     * Marker used in place of a category name, which makes filter press the filter menu item
     * inside the filter activity instead of tapping a row.
     */
    private static final String ALL_OR_NONE = "select all or none";

    /**
     * Checks all three known exhibitors both ways: named ones must show and the others must not,
     * with the screen texts as the failure message.
     */
    private void shows(String... exhibitors) {
        assertTrue(shown() instanceof ExhibitorsFragment);
        for (String name : new String[]{"Nube Labs", "Orbit", "Forma"}) {
            assertEquals(host.texts().toString(), List.of(exhibitors).contains(name), host.texts().contains(name));
        }
    }

    /** Opens the filter, taps the given categories (or the select all/none icon) and confirms. */
    private void filter(String... taps) {
        // Inside ExhibitorFilterActivity the same s_action_filter id serves as the all or none
        // icon, and s_action_filterbytime confirms the choice.
        menu(R.id.s_action_filter);
        assertTrue(host.current() instanceof ExhibitorFilterActivity);
        assertTrue(host.texts().containsAll(List.of("Sector", "Cloud", "Tools", "Hall", "Hall 1")));
        for (String tap : taps) {
            if (tap.equals(ALL_OR_NONE)) {
                menu(R.id.s_action_filter);
            } else {
                tapRow(R.id.expandableListView, tap);
            }
        }
        menu(R.id.s_action_filterbytime);
    }

    /**
     * The position comes from the row view found by its text, and 0 is passed as the item id.
     */
    private void tapRow(int listId, String text) {
        AbsListView list = (AbsListView) host.current().findViewById(listId);
        View row = row(listId, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.settle();
    }

    /** Opens the exhibitors from the menu once the reply is shown. */
    private void openExhibitors(String email, String password) {
        // Null credentials are used by the tests that need no logged-in user.
        open(R.id.btn_menu_exhibitors, email, password);
        assertTrue(host.runUntil(() -> host.texts().containsAll(List.of("Nube Labs", "Orbit", "Forma"))));
    }

    @Test
    public void exhibitorsOfTheEventAreListed() {
        openExhibitors(null, null);
        shows("Nube Labs", "Orbit", "Forma");
    }

    @Test
    public void filterSelectsCategoriesAllOrNoneAndConfirms() {
        openExhibitors(null, null);
        filter("Tools");
        shows("Orbit", "Forma");
        // The choice comes back to the filter; a category of another group must match too.
        filter("Hall 1");
        shows("Forma");
        // From a partial choice the icon selects every category, so all three exhibitors show
        // again.
        filter(ALL_OR_NONE);
        shows("Nube Labs", "Orbit", "Forma");
        // Everything chosen: the icon clears the choice, so only the category tapped after counts.
        filter(ALL_OR_NONE, "Cloud");
        shows("Nube Labs");
        // Back hands the choice over as the confirm icon does.
        menu(R.id.s_action_filter);
        tapRow(R.id.expandableListView, "Cloud");
        tapRow(R.id.expandableListView, "Tools");
        host.current().onBackPressed();
        host.settle();
        shows("Orbit", "Forma");
    }

    @Test
    public void attendeeMarksAndUnmarksAFavourite() {
        openExhibitors("ana@example.com", "ana123");
        row(R.id.exhibitor_list, "Orbit").findViewById(R.id.item_favourite).performClick();
        host.settle();
        // 352 is Orbit's id, which the detail test also finds at the end of the shared link.
        assertTrue(FavoriteManager.getInstance(host.current()).isFavouriteExhibitors("352"));
        row(R.id.exhibitor_list, "Orbit").findViewById(R.id.item_favourite).performClick();
        host.settle();
        assertFalse(FavoriteManager.getInstance(host.current()).isFavouriteExhibitors("352"));
    }

    @Test
    public void favouriteWithoutUserAsksToLogInAndStoresNothing() {
        openExhibitors(null, null);
        row(R.id.exhibitor_list, "Orbit").findViewById(R.id.item_favourite).performClick();
        host.settle();
        // Without a user the tap shows the registration-required text and stores no favourite.
        assertTrue(host.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.user_registration_required)));
        assertFalse(FavoriteManager.getInstance(host.current()).isFavouriteExhibitors("352"));
    }

    @Test
    public void detailShowsTheExhibitorWithItsFilesAndSharesItsLink() {
        openExhibitors(null, null);
        tapRow(R.id.exhibitor_list, "Orbit");
        assertTrue(host.current() instanceof ExhibitorDetailActivity);
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Orbit", "Stand B03", "Build pipelines for mobile apps.")));
        assertTrue(host.runUntil(() -> host.texts().contains("Share")));
        host.current().findViewById(R.id.detail_share).performClick();
        // Share starts a chooser, and the wrapped send intent is read from EXTRA_INTENT. Its text
        // ends with the exhibitor id.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/352"));

        ListView files = (ListView) host.current().findViewById(R.id.exhibitor_detail_files);
        assertTrue(host.runUntil(() -> files.getCount() == 2));
        // Selecting position 1 makes the second file row exist as a view before it is looked up by
        // title.
        files.setSelection(1);
        host.settle();
        View file = row(R.id.exhibitor_detail_files, "Orbit price list");
        files.performItemClick(file, files.getPositionForView(file), 0);
        assertEquals("https://cdn.example/files/orbit.pdf", nextStarted().getDataString());
    }

    @Test
    public void selectAllAfterPickingEveryCategoryOneByOneClearsTheChoice() {
        openExhibitors(null, null);
        // Choosing every category one by one counts as everything chosen, so the icon clears the
        // choice and only Cloud applies, leaving Nube Labs alone.
        filter("Cloud", "Tools", "Hall 1", ALL_OR_NONE, "Cloud");
        shows("Nube Labs");
    }
}
