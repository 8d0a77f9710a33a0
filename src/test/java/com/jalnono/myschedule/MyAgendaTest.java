/*
 * Drives the app under Robolectric through AppHost to check the personal agenda and a meeting's
 * detail. It reuses the static helpers of AgendaTest to start on event 1's menu, click views and
 * read list rows built from the adapter. Both tests log in first, so the agenda holds the
 * attendee's favourite sessions and the meeting. After each test, the backend is put back into
 * multi-event mode, which startOnMenu turns off.
 */
package com.jalnono.myschedule;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.jalnono.main.AppHost;
import com.jalnono.main.R;
import com.jalnono.myschedule.fragment.MyScheduleFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jalnono.schedule.AgendaTest.OFFLINE;
import static com.jalnono.schedule.AgendaTest.click;
import static com.jalnono.schedule.AgendaTest.dayList;
import static com.jalnono.schedule.AgendaTest.openRow;
import static com.jalnono.schedule.AgendaTest.row;
import static com.jalnono.schedule.AgendaTest.shown;
import static com.jalnono.schedule.AgendaTest.startOnMenu;
import static com.jalnono.schedule.AgendaTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My agenda and a meeting's detail, as ana (attendee of event 1, one meeting with David). */
@RunWith(RobolectricTestRunner.class)
public class MyAgendaTest {

    /**
     * Title of the one meeting in the attendee's agenda. The list test and the detail test both
     * find the meeting by this text, not by a fixed position.
     */
    private static final String MEETING = "Demo with David";
    private final AppHost host = new AppHost();

    /**
     * Undoes the single-event switch made by startOnMenu, so the next test starts from multi-event
     * mode.
     */
    @After
    public void resetBackend() {
        host.getBackend().setMultiEvent(true);
    }

    /**
     * The instanceof check fails at once if the click showed some other fragment. Otherwise a bad
     * cast or a null list would hide the cause.
     */
    private ListView openMyAgenda() {
        click(host, host.view(R.id.btn_menu_myschedule));
        assertTrue(shown(host) instanceof MyScheduleFragment);
        return (ListView) host.current().findViewById(R.id.myschedule_list);
    }

    /**
     * Builds the row fresh from the adapter, so any position can be checked whether or not it is
     * laid out on screen.
     */
    private static int visibility(ListView list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility();
    }

    @Test
    public void myAgendaListsEachDaysFavouritesAndMeetingsInTimeOrder() {
        startOnMenu(host, true);
        click(host, host.view(R.id.btn_menu_schedule));
        // Marks the second session of the day page with id "11" as a favourite, then returns to
        // the menu through the action bar button.
        row(dayList(host, "11"), 1).findViewById(com.jalnono.eccore.R.id.session_favourite).performClick();
        host.settle();
        click(host, host.view(com.jalnono.eccore.R.id.action_bar_btn));

        ListView list = openMyAgenda();
        // The agenda lists the new favourite before the meeting, in time order.
        assertEquals(Arrays.asList(OFFLINE, MEETING), titles(list));
        // The meeting's row hides the favourite star.
        assertEquals(View.GONE, visibility(list, 1, com.jalnono.eccore.R.id.session_favourite));
        TabLayout tabs = (TabLayout) host.current().findViewById(R.id.myschedule_tabs);
        // The second tab holds none of these items, so its list is empty and the no-results view
        // shows.
        tabs.getTabAt(1).select();
        host.settle();
        assertEquals(Collections.emptyList(), titles(list));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.myschedule_noresults).getVisibility());

        tabs.getTabAt(0).select();
        // Taking the favourite out from the agenda's own row removes it from the list, leaving
        // only the meeting.
        row(list, 0).findViewById(com.jalnono.eccore.R.id.session_favourite).performClick();
        host.settle();
        assertEquals(Arrays.asList(MEETING), titles(list));
    }

    @Test
    public void meetingDetailShowsTheMeetingAndTheOtherMember() {
        startOnMenu(host, true);
        ListView list = openMyAgenda();
        openRow(host, list, titles(list).indexOf(MEETING));
        assertTrue(host.current() instanceof MeetingDetailActivity);
        List<String> texts = host.texts();
        // Each expected text is also the assertion message, so a failure names the text that is
        // missing.
        for (String text : new String[]{MEETING, "10/06/2025 1:00 PM - 1:30 PM", "Meeting point 1", "Sync tool walkthrough",
                "David Chen", "Developer", "Orbit"}) {
            assertTrue(text, texts.contains(text));
        }
    }
}
