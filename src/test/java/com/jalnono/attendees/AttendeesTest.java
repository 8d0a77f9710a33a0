/*
 * Robolectric tests of the attendees area, each starting as the logged-in test user on the
 * single-event menu through AreaSteps. They check the visible profiles and the search, following
 * by the star with the result read from the backend and from FavoriteManager, the detail's note,
 * share, follow and chat actions, follows made offline and sent later, and follows restored by the
 * next login.
 */
package com.jalnono.attendees;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.jalnono.attendees.fragment.AttendeesFragment;
import com.jalnono.chat.ChatActivity;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The attendees list from event 1's menu, following, the attendee's detail; offline follows. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest extends AreaSteps {

    /**
     * Asserted right after the click, without waiting, so the fragment must be in place once click
     * has settled.
     */
    private AttendeesFragment openList() {
        startAsAna();
        click(R.id.btn_menu_attendees);
        assertTrue(shown() instanceof AttendeesFragment);
        return (AttendeesFragment) shown();
    }

    /**
     * The star toggles, so a second call on the same name unfollows.
     */
    private void star(String name) {
        click(row(null, name).findViewById(R.id.item_favourite));
    }

    @Test
    public void listShowsThePublicProfilesAndSearchesThem() {
        AttendeesFragment list = openList();
        assertTrue(host.texts().containsAll(asList("Ana García", "Carla Ruiz", "CTO", "Datos SL", "David Chen")));
        assertFalse(host.texts().contains("Elena Rossi"));

        // The query is a word shown on the attendee's detail, not in the name, so the search
        // matches more than names; submit is false, so only the text change drives the filter.
        list.sv.setQuery("orbit", false);
        host.settle();
        assertTrue(host.texts().contains("David Chen"));
        assertFalse(host.texts().contains("Carla Ruiz"));

        list.sv.setQuery("nobody", false);
        host.settle();
        // No match shows the no-data text instead of rows.
        assertTrue(host.texts().contains(app.getString(R.string.no_data_available)));

        // Clearing the query brings the full list back.
        list.sv.setQuery("", false);
        host.settle();
        assertTrue(host.texts().containsAll(asList("Carla Ruiz", "David Chen")));
    }

    @Test
    public void followAndUnfollowFromTheListReachTheBackend() {
        openList();
        star("Carla Ruiz");
        // follows() reads the backend, so this checks the request was sent, not only local state;
        // the quotes keep "1003" from matching a longer id.
        assertTrue(follows().contains("\"1003\""));
        assertTrue(FavoriteManager.getInstance(app).isFavouriteAttendees("1003"));

        star("Carla Ruiz");
        assertFalse(follows().contains("\"1003\""));
        assertFalse(FavoriteManager.getInstance(app).isFavouriteAttendees("1003"));

        // The backend refuses a follow of oneself: nothing is kept.
        star("Ana García");
        // Local state must follow the refusal, not the tap.
        assertFalse(FavoriteManager.getInstance(app).isFavouriteAttendees("1001"));
    }

    @Test
    public void detailShowsTheAttendeeTakesANoteSharesAndOpensTheChat() {
        openList();
        open(row(null, "David Chen"));
        assertTrue(host.current() instanceof AttendeesDetail);
        assertTrue(host.texts().containsAll(asList("David Chen", "Developer", "Orbit")));

        // The notes entry is found by its core string; row() climbs to the list child holding it.
        click(row(null, app.getString(com.jalnono.eccore.R.string.notes)));
        // The dialog is looked up by the tag "NoteFragment".
        DialogFragment note = (DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("NoteFragment");
        ((EditText) note.getView().findViewById(com.jalnono.eccore.R.id.et_message)).setText("Ask for a demo");
        click(note.getView().findViewById(com.jalnono.eccore.R.id.notes_fragment_send));
        // The note is stored under resource id "103" and type "user", a different id from the 1004
        // used for follows and chat.
        assertEquals("Ask for a demo", ORMNotes.getInstance(app).getNoteByResourceId("103", "user").getNote());
        assertTrue(host.texts().contains(app.getString(com.jalnono.eccore.R.string.notes_read)));

        // Shared online, then offline from the link kept.
        for (boolean online : new boolean[]{true, false}) {
            online(online);
            // No settle here: nextStarted advances the looper itself until the chooser intent
            // shows up.
            row(null, app.getString(com.jalnono.eccore.R.string.share)).performClick();
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the share intent in EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("https://events.example/e/techconf-2025/attendees/103", share.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Back online, since the follow below is checked on the backend.
        online(true);

        click(row(null, app.getString(com.jalnono.eccore.R.string.favourito)));
        assertTrue(follows().contains("\"1004\""));

        click(row(null, app.getString(com.jalnono.eccore.R.string.chat)));
        assertTrue(host.current() instanceof ChatActivity);
        // The chat is opened with the attendee's user id as chatId.
        assertEquals("1004", host.current().getIntent().getStringExtra("chatId"));
    }

    @Test
    public void offlineFollowAndUnfollowReachTheBackendWhenTheListIsLeftOnline() {
        openList();
        DatabaseHandler db = new DatabaseHandler(app);
        online(false);
        star("David Chen");
        assertTrue(FavoriteManager.getInstance(app).isFavouriteAttendees("1004"));
        // Offline, the follow is kept locally and marked pending in the database.
        assertTrue(db.isAnyFavoriteAttendeePending());
        online(true);
        // Pending follows are sent once the list is left online; the wait ends when none is
        // pending.
        toMenu();
        assertTrue(host.runUntil(() -> !db.isAnyFavoriteAttendeePending()));
        assertTrue(follows().contains("\"1004\""));

        // Reopened online, then taken offline so the second star, an unfollow, is queued too.
        click(R.id.btn_menu_attendees);
        online(false);
        star("David Chen");
        online(true);
        toMenu();
        assertTrue(host.runUntil(() -> !db.isAnyFavoriteAttendeePending()));
        assertFalse(follows().contains("\"1004\""));
        assertFalse(FavoriteManager.getInstance(app).isFavouriteAttendees("1004"));
    }

    @Test
    public void followsTheBackendHoldsComeBackWithTheNextLogin() {
        openList();
        star("Carla Ruiz");
        toMenu();
        // Opening login clears the local favourites: 1003 is no longer marked before the next
        // login.
        click(R.id.btn_menu_login);
        assertFalse(FavoriteManager.getInstance(app).isFavouriteAttendees("1003"));
        logInAsAna();
        // The follow comes back from the backend after login, so it is waited for rather than
        // checked at once.
        assertTrue(host.runUntil(() -> FavoriteManager.getInstance(app).isFavouriteAttendees("1003")));
    }
}
