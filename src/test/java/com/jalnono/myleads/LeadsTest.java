/*
 * Covers the leads screen of the single-event app, opened with Ana logged in through the static
 * helpers imported from ProfileTest. One AppHost per test drives the activities and settles their
 * pending work. openLeads waits until David Chen is listed before any test touches the list. scan
 * answers the scanner's started-for-result intent with a badge's contents, and stored reads a
 * saved lead back from the leads database for event "1". The tests cover search, a badge that
 * opens and saves a lead, a badge that matches nobody, and the detail's folded section and chat
 * button.
 */
package com.jalnono.myleads;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.jalnono.chat.ChatActivity;
import com.jalnono.attendees.adapter.DetailButtonsAdapter;
import com.jalnono.eccore.base.AnyOrientationCaptureActivity;
import com.jalnono.eccore.database.ORMleads;
import com.jalnono.eccore.model.Lead;
import com.jalnono.main.AppHost;
import com.jalnono.main.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalnono.myprofile.ProfileTest.click;
import static com.jalnono.myprofile.ProfileTest.menuItem;
import static com.jalnono.myprofile.ProfileTest.open;
import static com.jalnono.myprofile.ProfileTest.string;
import static com.jalnono.myprofile.ProfileTest.type;
import static com.jalnono.myprofile.ProfileTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My leads from the event's menu: the list and its search, badge scans, the lead detail. */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    /**
     * Each test gets a new host. open switches the host's backend to single-event mode, and
     * resetBackend puts multi-event mode back after every test.
     */
    private final AppHost host = new AppHost();

    @After
    public void resetBackend() {
        host.getBackend().setMultiEvent(true);
    }

    private Activity openLeads() {
        open(host, R.id.btn_menu_leads);
        // Waiting for David Chen's row ensures the list has finished loading before a test reads
        // or clicks it.
        waitFor(host, () -> host.texts().contains("David Chen"));
        return host.current();
    }

    /**
     * The scanner opens over the list; the camera host reads the badge and hands its contents
     * back to the paused list.
     */
    private void scan(Activity leads, String contents) {
        // The camera permission is granted before the scan menu item is performed. The next
        // activity started for result must then be the capture activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menuItem(host, R.id.s_action_filter);
        ShadowActivity.IntentForResult scan = shadowOf(leads).getNextStartedActivityForResult();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The current activity is finished and the list paused, so the result reaches a paused
        // list the way it would when a real scanner returns.
        host.current().finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(leads);
        // The extras carry the badge text under the scanner library's result key, with a QR_CODE
        // format.
        shadowOf(leads).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        host.settle();
    }

    private Lead stored(String attendeeId) {
        // Returns null until a lead for that attendee exists in event "1", which the save test
        // waits on.
        return ORMleads.getInstance(RuntimeEnvironment.getApplication()).getLeadByAttendeeIdEventId(attendeeId, "1");
    }

    @Test
    public void theLeadsListAndItsSearch() {
        Activity leads = openLeads();
        SearchView search = (SearchView) shadowOf(leads).getOptionsMenu().findItem(R.id.s_action_search).getActionView();
        // Lower-case "dav" still finds David Chen, and "nobody" leaves him out.
        search.setQuery("dav", false);
        host.settle();
        assertTrue(host.texts().contains("David Chen"));
        search.setQuery("nobody", false);
        host.settle();
        assertFalse(host.texts().contains("David Chen"));
    }

    @Test
    public void aScannedBadgeOpensTheLeadWhoseNoteAndRatingAreSaved() {
        Activity leads = openLeads();
        // Badge "102" opens the detail for Carla Ruiz, who only becomes a stored lead once the
        // save below completes.
        scan(leads, "102");
        assertTrue(host.current() instanceof LeadsDetail);
        assertTrue(host.texts().contains("Carla Ruiz"));
        type(host, R.id.leads_detail_note, "Met at the booth");
        ((RatingBar) host.current().findViewById(R.id.leads_detail_rate)).setRating(3);
        click(host, R.id.leads_detail_save);
        // The save shows a progress dialog titled please_wait, read as the latest dialog right
        // after the click.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.please_wait), shadowOf(progress).getTitle().toString());
        waitFor(host, () -> stored("102") != null);
        assertEquals("Met at the booth", stored("102").getNote());
        // The rating is stored as a string, so setRating(3) comes back as "3".
        assertEquals("3", stored("102").getRate());
        assertEquals(string(R.string.leads_detail_saved), ShadowToast.getTextOfLatestToast());
        // back on the list, which shows the new lead
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(leads);
        // Passes only once the list is current again and has reloaded with Carla in it.
        waitFor(host, () -> host.current() == leads && host.texts().contains("Carla Ruiz"));
    }

    @Test
    public void aBadgeOfNobodyKnownShowsTheAlert() {
        Activity leads = openLeads();
        // Contents that match no attendee keep the list open and show the attendee_not_found alert
        // instead of opening a detail.
        scan(leads, "ATT-999-0000");
        assertTrue(host.current() == leads);
        assertTrue(host.texts().contains(string(R.string.attendee_not_found)));
    }

    @Test
    public void aLeadOfTheListOpensFoldedAndMoreShowsItsNoteAndRating() {
        Activity leads = openLeads();
        ListView list = (ListView) leads.findViewById(R.id.attendee_list);
        // Clicks the first row using its own view and adapter id, as a tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        host.settle();
        assertTrue(host.current() instanceof LeadsDetail);
        View lead = host.current().findViewById(R.id.leads_detail_lead);
        // isShown is false while the lead section or any of its parents is hidden.
        assertFalse(lead.isShown());

        button(com.jalnono.eccore.R.id.detail_more);
        assertTrue(lead.isShown());
        assertEquals("Wants a demo of the sync tool.", ((TextView) host.current().findViewById(R.id.leads_detail_note)).getText().toString());
        // A delta of zero demands exactly four stars.
        assertEquals(4f, ((RatingBar) host.current().findViewById(R.id.leads_detail_rate)).getRating(), 0f);

        // The event has chat: the conversation with the lead's attendee (David Chen, user 1004).
        button(com.jalnono.eccore.R.id.detail_chat);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1004", chat.getStringExtra("chatId"));
    }

    /** Taps the lead detail's button of the given detail id. */
    private void button(int detailId) {
        RecyclerView buttons = (RecyclerView) host.current().findViewById(R.id.leads_detail_buttons);
        DetailButtonsAdapter adapter = (DetailButtonsAdapter) buttons.getAdapter();
        // Only laid-out children are walked, so a button scrolled out of the RecyclerView counts
        // as absent. Each child is mapped to its adapter position to read its detail id.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (adapter.getItem(buttons.getChildAdapterPosition(buttons.getChildAt(i))).getIdDetail() == detailId) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no visible button has that id; the test fails with the id in the message.
        throw new AssertionError("no button " + detailId);
    }
}
