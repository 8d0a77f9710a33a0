/*
 * Drives the speakers screens of a single-event app under Robolectric through AppHost. It covers
 * the list opened from the menu, its search, the per-row favourite mark, and a speaker's detail
 * with rating, favourites, notes, sharing and file links. Private helpers start the app, can log
 * in, open the list and wait until it holds three rows; tests then read rows, press detail buttons
 * and answer the login prompt. Favourite state is read from FavoriteManager together with its four
 * pending sync queues, so a test waits until a change is both applied and confirmed. The network
 * is cut through the ConnectivityManager shadow.
 */
package com.jalnono.ponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.main.AppHost;
import com.jalnono.main.R;
import com.jalnono.main.fragment.LoginFragment;
import com.jalnono.main.fragment.MenuFragment;
import com.jalnono.ponents.fragments.PonentsFragment;
import com.jalnono.schedule.SessionDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speakers: the list with search and favourites, and a speaker's detail, from the event's menu. */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    /**
     * Id of the speaker on the list's first row; favourites and notes are checked by this id.
     */
    private static final String CARLA = "301";
    private final AppHost host = new AppHost();

    @After
    public void resetBackend() {
        // Undoes the single-event switch made in startOnMenu.
        host.getBackend().setMultiEvent(true);
    }

    /**
     * Returns null instead of casting while the current activity is not a FragmentActivity. This
     * lets runUntil conditions poll it during start-up without a ClassCastException.
     */
    private Fragment shown() {
        Activity a = host.current();
        return a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
    }

    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Settling after each click lets posted work and UI updates run before the next assertion
     * reads the screen.
     */
    private void click(View view) {
        view.performClick();
        host.settle();
    }

    /** A single event app from the launcher, on event 1's menu; logged in as Ana when asked. */
    private void startOnMenu(boolean asAna) {
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        // runUntil polls the condition and returns false if the menu never showed.
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment));
        if (asAna) {
            click(host.view(R.id.btn_menu_login));
            ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
            ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
            click(host.view(R.id.btn_login));
            // Attendance comes with the event's attendees, which the login fetches.
            assertTrue(host.runUntil(() -> shown() instanceof MenuFragment
                    && ORMUser.getInstance(host.current()).statusOfUserForThisEvent("1", host.current()) == 2));
        }
    }

    private void openSpeakers() {
        click(host.view(R.id.btn_menu_ponents));
        // Waiting for three rows makes sure no test reads a list that is still loading.
        assertTrue(host.runUntil(() -> shown() instanceof PonentsFragment && list().getCount() == 3));
    }

    private ListView list() {
        return (ListView) host.current().findViewById(R.id.ponent_list);
    }

    /**
     * Reads the child views that are laid out, unlike AgendaTest.titles, which reads the adapter.
     * Rows off screen are therefore not counted.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.item_text1)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks through the list's item listener with the row's own view. The extra settle after the
     * detail appears lets its first load finish.
     */
    private PonentsDetailActivity openDetail(int row) {
        list().performItemClick(list().getChildAt(row), row, 0);
        assertTrue(host.runUntil(() -> host.current() instanceof PonentsDetailActivity));
        host.settle();
        return (PonentsDetailActivity) host.current();
    }

    /** Clicks the detail button of the given detail id (R.id.detail_fav, ...). */
    private void button(int detailId) {
        // The button bar's children wrap the buttons, so each child is searched for the id and the
        // wrapper is clicked. The AssertionError lists the screen's texts to show what was there
        // instead.
        ViewGroup buttons = (ViewGroup) host.current().findViewById(R.id.ponent_detail_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).findViewById(detailId) != null) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + detailId + " in " + host.texts());
    }

    /**
     * Sets the bar, then calls its listener with fromUser true, the path a touch takes, so the
     * screen's rating handling runs.
     */
    private void rate(int stars) {
        RatingBar bar = (RatingBar) host.current().findViewById(R.id.ponent_detail_rate);
        bar.setRating(stars);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        host.settle();
    }

    /** The login prompt is showing; OK or Cancel is pressed. */
    private void answerLoginPrompt(int message, boolean ok) {
        // Takes the latest dialog shown anywhere, so it must be called right after the action that
        // raised the prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message's string resource tells the two login prompts apart: the registration one
        // and the logged-in one.
        assertTrue(host.texts().contains(str(message)));
        ((AlertDialog) dialog).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
    }

    private boolean isFav(String id) {
        return FavoriteManager.getInstance(host.current()).isFavouritePonents(id);
    }

    /** Nothing is left for the favourites sync: the backend confirmed every change. */
    private boolean noneLeftToSync() {
        // The session queues are checked too, because the detail test also toggles a session's
        // favourite through this helper.
        FavoriteManager favs = FavoriteManager.getInstance(host.current());
        return favs.getFavouritePonentsPostAsArrayToSincro().isEmpty() && favs.getFavouritePonentsDeleteAsArrayToSincro().isEmpty()
                && favs.getFavouriteSessionPostAsArrayToSincro().isEmpty() && favs.getFavouriteSessionDeleteAsArrayToSincro().isEmpty();
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection to the app. Nothing here restores it, so a
        // test that needs the network back keeps the old NetworkInfo itself.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void speakersListShowsTheEventsSpeakersAndSearchNarrowsIt() {
        startOnMenu(false);
        openSpeakers();
        // The three speakers in the order the list shows them; job title and company appear in the
        // rows too.
        assertEquals(List.of("Carla Ruiz", "David Chen", "Hana Sato"), rows());
        assertTrue(host.texts().containsAll(List.of("CTO", "Datos SL")));

        PonentsFragment fragment = (PonentsFragment) shown();
        fragment.sv.setQuery("pixel", false);   // company
        host.settle();
        // The search also matches the company field: only one speaker's company contains "pixel".
        assertEquals(List.of("Hana Sato"), rows());
        fragment.sv.setQuery("d'", false);      // an apostrophe stays inside the query
        host.settle();
        // A query with an apostrophe yields an empty list rather than an error.
        assertEquals(List.of(), rows());
        fragment.sv.setQuery("", false);
        host.settle();
        // Clearing the query brings all three speakers back.
        assertEquals(3, rows().size());
    }

    @Test
    public void attendeeFavouritesASpeakerFromTheListAndTakesItBack() {
        startOnMenu(true);
        openSpeakers();
        // The backend stand-in keeps Ana's likes from test to test: each click toggles.
        boolean was = isFav(CARLA);
        click(list().getChildAt(0).findViewById(R.id.item_favourite));
        // Waits until the mark flips and every queue is empty, so the second click starts from a
        // confirmed state.
        assertTrue(host.runUntil(() -> isFav(CARLA) != was && noneLeftToSync()));
        // Also checks a row rebuilt from the adapter's data, not just the view that was clicked.
        assertEquals(!was, markedWhenDrawnAgain(0));
        click(list().getChildAt(0).findViewById(R.id.item_favourite));
        assertTrue(host.runUntil(() -> isFav(CARLA) == was && noneLeftToSync()));
        assertEquals(was, markedWhenDrawnAgain(0));
    }

    /** Whether the row, drawn again (as after scrolling away and back), shows the favourite mark. */
    private boolean markedWhenDrawnAgain(int position) {
        // getView with a null convertView builds a fresh row. The mark is identified through the
        // shadow by the resource its drawable came from.
        View row = list().getAdapter().getView(position, null, list());
        ImageView mark = (ImageView) row.findViewById(R.id.item_favourite);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == com.jalnono.eccore.R.drawable.ic_favorite_colorprimary_24dp;
    }

    @Test
    public void loggedOutFavouriteAsksToLogInAndOkOpensLogin() {
        startOnMenu(false);
        openSpeakers();
        click(list().getChildAt(0).findViewById(R.id.item_favourite));
        // Logged out, the click changes nothing locally and raises the registration prompt; OK
        // then leads to the login screen.
        assertFalse(isFav(CARLA));
        answerLoginPrompt(com.jalnono.eccore.R.string.user_registration_required, true);
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void offlineFavouriteWaitsForTheSyncOnLeavingTheList() {
        startOnMenu(true);
        openSpeakers();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept before going offline so it can be put back later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        goOffline();
        boolean was = isFav("302");
        click(list().getChildAt(1).findViewById(R.id.item_favourite));
        // Offline, the favourite changes locally at once but stays queued for the sync.
        assertEquals(!was, isFav("302"));
        assertFalse(noneLeftToSync());
        // Back to the menu and to the list offline: the stored speakers.
        click(host.view(com.jalnono.eccore.R.id.action_bar_btn));
        click(host.view(R.id.btn_menu_ponents));
        // The list still shows all three speakers from local storage with no network.
        assertEquals(List.of("Carla Ruiz", "David Chen", "Hana Sato"), rows());
        // Online again, leaving the list sends the change.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(host.view(com.jalnono.eccore.R.id.action_bar_btn));
        // The wait ends once the change has been sent and no queue holds anything.
        assertTrue(host.runUntil(() -> isFav("302") != was && noneLeftToSync()));

        openSpeakers();
        // Toggles the favourite back online so the stored state ends as it began.
        click(list().getChildAt(1).findViewById(R.id.item_favourite));
        assertTrue(host.runUntil(() -> isFav("302") == was && noneLeftToSync()));
    }

    @Test
    public void speakerDetailShowsTheSpeakersSessionsAndFilesAlsoOffline() {
        startOnMenu(false);
        openSpeakers();
        // The second pass runs after goOffline at the end of the first, and only the online pass
        // follows a session row.
        for (boolean online : new boolean[]{true, false}) {
            PonentsDetailActivity detail = openDetail(0);
            List<String> texts = host.texts();
            assertTrue(texts.containsAll(List.of("Carla Ruiz", "CTO", "Datos SL", "Carla runs the platform team at Datos.")));
            assertTrue(texts.containsAll(List.of("Opening keynote: the next cloud", "Panel: serverless in production", "Main Hall")));
            // Only this speaker's sessions are listed; another session of the event is absent.
            assertFalse(texts.contains("Offline-first Android apps"));
            assertTrue(texts.contains("Carla's bio"));
            if (online) {   // a session row opens the session's detail
                ((ViewGroup) detail.findViewById(R.id.ponent_detail_sessions)).getChildAt(0).performClick();
                assertTrue(host.runUntil(() -> host.current() instanceof SessionDetailActivity));
                assertTrue(host.runUntil(() -> host.texts().contains("Opening keynote: the next cloud")));
                // Finishing the session detail returns to the speaker detail, whose first file row
                // is clicked next.
                host.current().finish();
            }

            ((ViewGroup) detail.findViewById(R.id.ponent_detail_files)).getChildAt(0).performClick();
            // The file opens by an ACTION_VIEW intent, read from the application shadow's record
            // of started activities.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://cdn.example/files/carla.pdf", view.getDataString());
            // Again without network: what the detail stored.
            detail.finish();
            goOffline();
        }
    }

    @Test
    public void attendeeRatesFavouritesNotesAndSharesASpeaker() {
        startOnMenu(true);
        openSpeakers();
        PonentsDetailActivity detail = openDetail(0);
        RatingBar bar = (RatingBar) detail.findViewById(R.id.ponent_detail_rate);
        // Picks a value different from the stored one, so the later check proves the new rating
        // came back from the backend.
        int stars = bar.getRating() == 4f ? 2 : 4;   // the stand-in keeps Ana's ratings too
        rate(stars);

        // The speaker and one of its sessions in and out of the favourites, each change confirmed.
        boolean was = isFav(CARLA);
        button(R.id.detail_fav);
        assertTrue(host.runUntil(() -> isFav(CARLA) != was && noneLeftToSync()));
        button(R.id.detail_fav);
        assertTrue(host.runUntil(() -> isFav(CARLA) == was && noneLeftToSync()));
        ViewGroup sessions = (ViewGroup) detail.findViewById(R.id.ponent_detail_sessions);
        FavoriteManager favs = FavoriteManager.getInstance(detail);
        boolean keynote = favs.isFavouriteSession("401");
        // Session rows are filled in after loading; waiting avoids reading an empty container.
        assertTrue(host.runUntil(() -> sessions.getChildCount() > 0));
        click(sessions.getChildAt(0).findViewById(com.jalnono.eccore.R.id.session_favourite));
        assertTrue(host.runUntil(() -> favs.isFavouriteSession("401") != keynote && noneLeftToSync()));
        click(sessions.getChildAt(0).findViewById(com.jalnono.eccore.R.id.session_favourite));
        assertTrue(host.runUntil(() -> favs.isFavouriteSession("401") == keynote && noneLeftToSync()));

        button(R.id.detail_note);
        host.settle();
        // The note editor is a DialogFragment found by its tag.
        DialogFragment note = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("NoteFragment");
        ((EditText) note.getView().findViewById(com.jalnono.eccore.R.id.et_message)).setText("Ask about the platform team");
        click(note.getView().findViewById(com.jalnono.eccore.R.id.notes_fragment_send));
        // The note is stored under the resource type "speaker" with this speaker's id.
        assertTrue(host.runUntil(() -> ORMNotes.getInstance(detail).getResourcesWithNotes("speaker").contains(CARLA)));
        // Once the note is saved, the screen shows the notes_read text.
        assertTrue(host.runUntil(() -> host.texts().contains(str(com.jalnono.eccore.R.string.notes_read))));

        button(R.id.detail_share);
        // Sharing goes through a chooser. The ACTION_SEND intent is its EXTRA_INTENT, and its text
        // ends with the speaker's path.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/speakers/" + CARLA));
        button(R.id.detail_twitter);   // the seventh button, on a third row
        assertEquals("https://twitter.com/carla_r", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The list opened again marks the speaker's note; the speaker again: the rating read from
        // the backend, the note kept.
        detail.finish();
        click(host.view(com.jalnono.eccore.R.id.action_bar_btn));
        openSpeakers();
        // Only the first speaker, who has the note, shows the has-notes mark; the second row's
        // mark stays hidden.
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.item_has_notes).getVisibility());
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.item_has_notes).getVisibility());
        openDetail(0);
        RatingBar again = (RatingBar) host.current().findViewById(R.id.ponent_detail_rate);
        // The rating is loaded again on opening, so the wait polls until it equals the value set
        // earlier.
        assertTrue(host.runUntil(() -> again.getRating() == stars));
        assertTrue(host.texts().contains(str(com.jalnono.eccore.R.string.notes_read)));
    }

    @Test
    public void aNoteWrittenOfflineIsStoredOnce() {
        startOnMenu(true);
        openSpeakers();
        PonentsDetailActivity detail = openDetail(1);
        // Going offline after the detail has loaded means the note is sent with no network.
        goOffline();
        button(R.id.detail_note);
        host.settle();
        DialogFragment note = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("NoteFragment");
        ((EditText) note.getView().findViewById(com.jalnono.eccore.R.id.et_message)).setText("Ask about the roadmap");
        View send = note.getView().findViewById(com.jalnono.eccore.R.id.notes_fragment_send);
        click(send);
        if (note.isAdded()) {   // the dialog still open, the user taps send again
            click(send);
        }
        // However many sends happen, the speaker appears once among the resources with notes.
        assertEquals(1, Collections.frequency(ORMNotes.getInstance(detail).getResourcesWithNotes("speaker"), "302"));
    }

    @Test
    public void loggedOutRateNoteAndFavouriteAskToLogIn() {
        startOnMenu(false);
        openSpeakers();
        PonentsDetailActivity detail = openDetail(0);
        rate(3);
        // Logged out, the rating goes back to zero and the registration prompt shows. Cancel keeps
        // the detail open.
        assertEquals(0f, ((RatingBar) detail.findViewById(R.id.ponent_detail_rate)).getRating(), 0f);
        answerLoginPrompt(com.jalnono.eccore.R.string.user_registration_required, false);
        button(R.id.detail_note);
        host.settle();
        // No note dialog opens; the same prompt shows instead.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("NoteFragment"));
        answerLoginPrompt(com.jalnono.eccore.R.string.user_registration_required, false);
        button(R.id.detail_fav);
        host.settle();
        assertFalse(isFav(CARLA));
        // The favourite prompt uses a different message, and OK on it leads to the login screen.
        answerLoginPrompt(com.jalnono.eccore.R.string.you_must_be_logged, true);
        assertTrue(host.runUntil(() -> shown() instanceof LoginFragment));
    }
}
