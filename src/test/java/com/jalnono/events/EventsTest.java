/*
 * Drives the event chooser of the multi-event app under Robolectric through AppHost. Each test
 * launches MainEventappActivity and runs the app until a given fragment fills content_frame. It
 * then picks rows by text, filters by time through a toolbar dialog, and reads the events list
 * through its adapter. Backend switches for categories and private app are changed per test and
 * reset in the After hook, so no test inherits another's setup. The chosen event is read from
 * MainApplication.getCurrent(), which shows it surviving a restart and emptied after logout.
 */
package com.jalnono.events;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.model.Event;
import com.jalnono.events.fragment.CategoryEventsFragment;
import com.jalnono.events.fragment.EventsFragment;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.main.AppHost;
import com.jalnono.main.MainActivity;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.LoginFragment;
import com.jalnono.main.fragment.MenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the event of a multi-event app: categories, events list, time filter, way back. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Event titles from the backend. Under Technology the list is PAST then FUTURE, and without
     * categories OTHER sits between them.
     */
    private static final String PAST = "TechConf 2025";
    private static final String FUTURE = "DevFest 2031";
    private static final String OTHER = "Health Summit 2025";

    private final AppHost host = new AppHost();

    /**
     * Puts back the defaults a test may change: multi-event, with categories, not private.
     */
    @After
    public void resetBackend() {
        host.getBackend().setMultiEvent(true);
        host.getBackend().setHasCategories(true);
        host.getBackend().setPrivateApp(false);
    }

    /**
     * Returns null while another activity is on top, so until keeps waiting until MainActivity
     * shows the wanted fragment.
     */
    private Fragment shown() {
        if (!(host.current() instanceof MainActivity)) {
            return null;
        }
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the app until the screen shows (the machine may be slow). */
    private void until(Class<? extends Fragment> screen) {
        assertTrue("not on " + screen.getSimpleName() + ": " + host.texts(), host.runUntil(() -> screen.isInstance(shown())));
    }

    /**
     * Uses a plain MAIN intent, and calling it a second time in one test restarts the app, which
     * the first test uses to check that the chosen event is kept.
     */
    private void start(Class<? extends Fragment> screen) {
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        until(screen);
    }

    /**
     * settle runs the work queued by the click, so the next step sees its effects.
     */
    private void click(int id) {
        host.view(id).performClick();
        host.settle();
    }

    /** Clicks the row of the shown list whose views hold the text. */
    private void pick(String text) {
        // The wait's result is not checked, because the row search below fails with the shown
        // texts if the text never appears.
        host.runUntil(() -> host.texts().contains(text));
        ListView list = (ListView) host.current().findViewById(R.id.events_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (holds(row, text)) {
                // Child index i counts from the first visible row, so the adapter position adds
                // getFirstVisiblePosition. For example, child 2 with the list scrolled to 5 is
                // position 7. Only rows currently on screen can be found.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + host.texts());
    }

    /**
     * Depth-first search in which a TextView matches only on its whole text and a group matches if
     * any descendant does.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first Toolbar in depth-first order, or null if the tree has none.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Filters the shown events list by time through the action bar's filter and its dialog. */
    private List<String> filter(int option) {
        // The toolbar is found from the window's decor view rather than by id.
        Toolbar bar = toolbar(host.current().getWindow().getDecorView());
        assertTrue(bar.getMenu().findItem(R.id.s_action_filter).isVisible());
        bar.getMenu().performIdentifierAction(R.id.s_action_filter, 0);
        host.settle();
        // The time dialog is taken as the latest dialog shown. The option's radio button is
        // clicked before stream_filter_ok, so the choice is set when it is confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        dialog.findViewById(R.id.stream_filter_ok).performClick();
        host.settle();
        return shownEvents();
    }

    /** The titles of the events the shown list holds, the rows off screen included. */
    private List<String> shownEvents() {
        // Reads the adapter rather than child views, so unlike pick it also counts events scrolled
        // off screen.
        ListView list = (ListView) host.current().findViewById(R.id.events_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Event) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** From the launcher through the categories and Technology's events. */
    private void startOnTechnologyEvents() {
        start(CategoryEventsFragment.class);
        pick("Technology");
        until(EventsFragment.class);
    }

    @Test
    public void multiEventAppGoesFromCategoriesToTheChosenEventsMenu() {
        start(CategoryEventsFragment.class);
        assertTrue(host.runUntil(() -> host.texts().containsAll(List.of("Technology", "Health"))));

        pick("Technology");
        until(EventsFragment.class);
        // Polls because the events arrive asynchronously, and the order PAST then FUTURE must
        // match exactly.
        assertTrue(host.runUntil(() -> shownEvents().equals(List.of(PAST, FUTURE))));

        pick(FUTURE);
        until(MenuFragment.class);
        // Picking FUTURE makes event 3 current, and the restart below must open its menu directly
        // with the same id.
        assertEquals("3", MainApplication.getCurrent().getEventId());
        assertTrue(host.texts().contains("Agenda"));

        start(MenuFragment.class);
        assertEquals("3", MainApplication.getCurrent().getEventId());
    }

    @Test
    public void timeFilterShowsAllPastOrIncomingEvents() {
        startOnTechnologyEvents();
        // Each call reopens the dialog, so the three options are applied in turn to the same list.
        List<String> past = filter(R.id.rb_past);
        assertTrue(past.contains(PAST));
        assertFalse(past.contains(FUTURE));

        List<String> incoming = filter(R.id.rb_incoming);
        assertTrue(incoming.contains(FUTURE));
        assertFalse(incoming.contains(PAST));

        assertTrue(filter(R.id.rb_all).containsAll(List.of(PAST, FUTURE)));
    }

    @Test
    public void menusEventsEntryAndLogoutLeadBackToTheEvents() {
        startOnTechnologyEvents();
        pick(PAST);
        until(MenuFragment.class);
        click(R.id.btn_menu_events);
        until(CategoryEventsFragment.class);

        pick("Technology");
        pick(PAST);
        until(MenuFragment.class);
        // Before login this button opens the login form. Pressed again after login, it leads back
        // to the categories and leaves an empty current event id.
        click(R.id.btn_menu_login);
        ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
        ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
        click(R.id.btn_login);
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment && ORMUser.getInstance(host.current()).getUser() != null));

        click(R.id.btn_menu_login);
        until(CategoryEventsFragment.class);
        assertEquals("", MainApplication.getCurrent().getEventId());
    }

    @Test
    public void withoutCategoriesTheAppStartsOnAllItsEvents() {
        // Without categories, the launcher opens the events list at once with all three events.
        host.getBackend().setHasCategories(false);
        start(EventsFragment.class);
        assertTrue(host.runUntil(() -> shownEvents().equals(List.of(PAST, OTHER, FUTURE))));
    }

    @Test
    public void privateMultiEventAppAsksForLoginBeforeItsEvents() {
        // In a private app the launcher opens the login form first, and only a login reaches the
        // categories.
        host.getBackend().setPrivateApp(true);
        start(LoginFragment.class);
        ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
        ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
        click(R.id.btn_login);
        until(CategoryEventsFragment.class);
    }

    /** Offline, the stored copies serve; an event ends at its end, or at its start without one. */
    @Test
    public void offlineStartListsStoredCategoriesAndFiltersStoredEventsByTheirEnd() {
        // The online start runs first, before the stored events are added and the network is cut.
        start(CategoryEventsFragment.class);
        assertTrue(host.runUntil(() -> host.texts().contains("Health")));
        // Stored dates use this UTC pattern. Running spans from one day ago to one day ahead,
        // Started began in 2020 with no end, and Starting begins tomorrow with no end.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        ORMevents.getInstance(host.current()).insertEventsList(new ArrayList<>(List.of(
                event("91", "Running", format.format(new Date(now - 86400000L)), format.format(new Date(now + 86400000L))),
                event("92", "Started", "2020-01-01 10:00:00", ""),
                event("93", "Starting", format.format(new Date(now + 86400000L)), ""))));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second start is offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        start(CategoryEventsFragment.class);
        pick("Technology");
        until(EventsFragment.class);
        // The stored events follow PAST and FUTURE in the list. Under the filter, Started counts
        // as past because its start lies before now. Running still ends tomorrow and Starting
        // starts tomorrow, so both count as incoming.
        assertEquals(List.of(PAST, FUTURE, "Running", "Started", "Starting"), shownEvents());
        List<String> past = filter(R.id.rb_past);
        assertTrue(past.containsAll(List.of(PAST, "Started")));
        assertFalse(past.contains("Running") || past.contains("Starting"));
        List<String> incoming = filter(R.id.rb_incoming);
        assertTrue(incoming.containsAll(List.of(FUTURE, "Running", "Starting")));
        assertFalse(incoming.contains(PAST) || incoming.contains("Started"));
    }

    /**
     * Only id, title, start and end vary, and every other constructor argument is the same fixed
     * value for all three stored events.
     */
    private static Event event(String id, String title, String start, String end) {
        return new Event(id, "9001", title, "", "", start, end, "", "0", "UTC", "", "", "", "", "en", "", "false", "1", "");
    }
}
