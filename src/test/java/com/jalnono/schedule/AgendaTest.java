/*
 * Exercises the agenda of a single-event app and a session's detail under Robolectric through
 * AppHost. It covers day tabs, search, the stream filter, favourites online and offline, notes,
 * sharing, calendar insertion, the survey, rating and the banner strip. The public static helpers
 * and title constants are imported by MyAgendaTest, so changing them affects that test too. Most
 * tests open the keynote detail through openKeynote, press detail buttons, and then read the
 * screen's texts or the FavoriteManager and ORMNotes stores. Going offline clears the active
 * network and, in setOnline, points the eventapp.backend system property away from the backend's
 * base URL.
 */
package com.jalnono.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalnono.eccore.connector.BackendUrlRewriter;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.manager.BannerIntentService;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.Session;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.main.AppHost;
import com.jalnono.main.R;
import com.jalnono.main.fragment.LoginFragment;
import com.jalnono.main.fragment.MenuFragment;
import com.jalnono.schedule.fragments.ScheduleFragment;
import com.jalnono.survey.SurveyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda and a session's detail, from the launcher of a single event app (event 1). */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * Session titles as the agenda shows them. The first three belong to day page "11" and the
     * last two to day page "12".
     */
    public static final String KEYNOTE = "Opening keynote: the next cloud", OFFLINE = "Offline-first Android apps",
            PANEL = "Panel: serverless in production", DESIGN = "Designing for small screens", CLOSING = "Closing session";

    private final AppHost host = new AppHost();

    @After
    public void resetBackend() {
        // Undoes the single-event switch made in startOnMenu.
        host.getBackend().setMultiEvent(true);
    }

    /**
     * Casts without checking, so it throws while the current activity is not a FragmentActivity.
     * startOnMenu therefore checks the activity's type first inside its runUntil condition.
     */
    public static Fragment shown(AppHost host) {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void click(AppHost host, View view) {
        view.performClick();
        host.settle();
    }

    /** Event 1's menu, as ana when logIn. */
    public static void startOnMenu(AppHost host, boolean logIn) {
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        // runUntil returns false if the menu never shows, failing the test here.
        assertTrue(host.runUntil(() -> host.current() instanceof FragmentActivity && shown(host) instanceof MenuFragment));
        if (logIn) {
            logIn(host);
        }
    }

    /** Ana logs in from the menu, which comes back. */
    public static void logIn(AppHost host) {
        click(host, host.view(R.id.btn_menu_login));
        assertTrue(shown(host) instanceof LoginFragment);
        ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
        ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
        click(host, host.view(R.id.btn_login));
        // Login is asynchronous, so the test waits until the menu is back in the content frame.
        assertTrue(host.runUntil(() -> shown(host) instanceof MenuFragment));
    }

    /** The session list of the day page (dayTable id) of the agenda or null. */
    public static ListView dayList(AppHost host, String dayId) {
        // Scans the pages held by the agenda's child fragment manager and matches the day by the
        // page's "a" argument. A page with no view yet is skipped, so a day whose page is not
        // created returns null.
        for (Fragment page : shown(host).getChildFragmentManager().getFragments()) {
            if (dayId.equals(page.getArguments().getString("a")) && page.getView() != null) {
                return (ListView) page.getView().findViewById(R.id.sessionList);
            }
        }
        return null;
    }

    /**
     * Reads every adapter item, so sessions on rows off screen count too; each item must be a
     * Session.
     */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Session) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    public static View row(ListView list, int position) {
        // Builds a new row view on each call. It is not the one on screen, but its listeners act
        // on the adapter's data.
        return list.getAdapter().getView(position, null, list);
    }

    public static void openRow(AppHost host, ListView list, int position) {
        // Passes the fresh row with id 0 to the list's item click listener, then settles so the
        // started screen is current.
        list.performItemClick(row(list, position), position, 0);
        host.settle();
    }

    private Menu barMenu() {
        // The bar is the appcompat Toolbar found by the action_bar id; its menu holds the search
        // and filter items.
        return ((Toolbar) host.current().findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** The agenda's first day, first session's detail (the keynote, session 401). */
    private Activity openKeynote(boolean logIn) {
        startOnMenu(host, logIn);
        click(host, host.view(R.id.btn_menu_schedule));
        openRow(host, dayList(host, "11"), 0);
        assertTrue(host.current() instanceof SessionDetailActivity);
        return host.current();
    }

    private void detailButton(int id) {
        click(host, host.view(id));
    }

    /** Runs the app until it starts an activity, which is handed back instead of started. */
    private Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private void setOnline(boolean online, NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Backend calls follow the eventapp.backend property: offline, it points to a local
        // address other than the backend's base URL.
        System.setProperty("eventapp.backend", online ? host.getBackend().getBaseUrl() : "http://127.0.0.1:1");
    }

    /**
     * Collects the session ids of sync-queue entries so the queues can be checked with contains.
     */
    private static List<String> ids(List<LikePostSession> likes) {
        List<String> ids = new ArrayList<>();
        for (LikePostSession like : likes) {
            ids.add(like.getSession_id());
        }
        return ids;
    }

    @Test
    public void agendaHasATabPerEventDayWithThatDaysSessions() {
        startOnMenu(host, false);
        click(host, host.view(R.id.btn_menu_schedule));
        assertTrue(shown(host) instanceof ScheduleFragment);
        TabLayout tabs = (TabLayout) host.current().findViewById(R.id.schedule_tabs);
        // One tab per event day, labelled with a short date.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Tue 10 Jun", tabs.getTabAt(0).getText().toString());
        assertEquals("Wed 11 Jun", tabs.getTabAt(1).getText().toString());
        ListView first = dayList(host, "11");
        assertEquals(Arrays.asList(KEYNOTE, OFFLINE, PANEL), titles(first));
        // The second session's row shows its room, stream and time range.
        View row = row(first, 1);
        assertEquals("Room B", ((TextView) row.findViewById(com.jalnono.eccore.R.id.session_room)).getText().toString());
        assertEquals("Mobile", ((TextView) row.findViewById(com.jalnono.eccore.R.id.session_stream)).getText().toString());
        assertEquals("11:00 AM - 12:00 PM", ((TextView) row.findViewById(com.jalnono.eccore.R.id.session_schedule)).getText().toString());

        tabs.getTabAt(1).select();
        host.settle();
        // Selecting the second tab lets page "12" be created, so dayList can find it.
        assertEquals(Arrays.asList(DESIGN, CLOSING), titles(dayList(host, "12")));
    }

    @Test
    public void searchKeepsTheDaysSessionsWhoseTitleStartsWithTheWord() {
        startOnMenu(host, false);
        click(host, host.view(R.id.btn_menu_schedule));
        assertTrue(barMenu().findItem(R.id.s_action_search).isVisible());
        barMenu().findItem(R.id.s_action_search).expandActionView();
        SearchView search = (SearchView) barMenu().findItem(R.id.s_action_search).getActionView();
        search.setQuery("offline", false);
        host.settle();
        // Search matches the start of a title: "offline" keeps the one title that begins with it.
        assertEquals(Arrays.asList(OFFLINE), titles(dayList(host, "11")));
        search.setQuery("first", false);
        host.settle();
        // "first" occurs only inside a title, after the hyphen, so it keeps nothing.
        assertEquals(new ArrayList<String>(), titles(dayList(host, "11")));
        search.setQuery("", false);
        host.settle();
        assertEquals(Arrays.asList(KEYNOTE, OFFLINE, PANEL), titles(dayList(host, "11")));
    }

    @Test
    public void streamFilterNarrowsEveryDayAndTheSearchUntilNoneIsChosen() {
        startOnMenu(host, false);
        click(host, host.view(R.id.btn_menu_schedule));
        assertTrue(barMenu().findItem(R.id.s_action_filter).isVisible());
        // Picking Cloud narrows both days, and the filter title shows and names the stream.
        pickStream("Cloud");
        assertEquals(Arrays.asList(KEYNOTE, PANEL), titles(dayList(host, "11")));
        assertEquals(Arrays.asList(CLOSING), titles(dayList(host, "12")));
        TextView filterTitle = (TextView) host.current().findViewById(R.id.schedule_filter_title);
        assertEquals(View.VISIBLE, filterTitle.getVisibility());
        assertTrue(filterTitle.getText().toString().contains("Cloud"));

        SearchView search = (SearchView) barMenu().findItem(R.id.s_action_search).getActionView();
        barMenu().findItem(R.id.s_action_search).expandActionView();
        search.setQuery("Off", false);
        host.settle();
        // Search works within the filter: "Off" would match the Mobile session, which the filter
        // has removed.
        assertEquals(new ArrayList<String>(), titles(dayList(host, "11")));
        search.setQuery("", false);

        // The true result shows that Cloud was still checked when the dialog reopened. Choosing
        // none clears the filter and hides its title.
        assertTrue(pickStream(host.current().getString(R.string.filter_stream_none)));
        assertEquals(Arrays.asList(KEYNOTE, OFFLINE, PANEL), titles(dayList(host, "11")));
        assertEquals(View.GONE, filterTitle.getVisibility());
    }

    @Test
    public void streamFilterOpenWhenTheScreenIsRecreatedClosesAndFiltersAgainWhenReopened() {
        startOnMenu(host, false);
        click(host, host.view(R.id.btn_menu_schedule));
        barMenu().performIdentifierAction(R.id.s_action_filter, 0);
        host.settle();
        host.current().recreate();   // as a rotation does
        host.settle();
        // A filter dialog open during recreation is not restored afterwards, and picking a stream
        // again still filters.
        assertEquals(null, ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("StreamFilterFragment"));
        pickStream("Cloud");
        assertEquals(Arrays.asList(KEYNOTE, PANEL), titles(dayList(host, "11")));
    }

    /** Opens the stream filter, tells whether the "Cloud" stream starts checked, picks name, OK. */
    private boolean pickStream(String name) {
        barMenu().performIdentifierAction(R.id.s_action_filter, 0);
        host.settle();
        // Searches the latest dialog's decor view by text. The first match is taken, so each
        // stream name must be a unique text in the dialog, and "Cloud" must match a RadioButton.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, "Cloud", View.FIND_VIEWS_WITH_TEXT);
        boolean cloudChecked = ((RadioButton) found.get(0)).isChecked();
        found.clear();
        dialog.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        click(host, dialog.findViewById(R.id.stream_filter_ok));
        return cloudChecked;
    }

    @Test
    public void detailShowsTheSessionItsSpeakersAndDocuments() throws Exception {
        openKeynote(false);
        List<String> texts = host.texts();
        for (String text : new String[]{KEYNOTE, "Cloud", "10/06/2025 9:30 AM - 10:30 AM", "Main Hall",
                "Carla opens the conference with a look at cloud platforms.", "Carla Ruiz", "Keynote slides"}) {
            assertTrue(text, texts.contains(text));
        }
        // The first document row opens the file. nextStarted waits for the intent because it may
        // be started only after background work.
        View documents = (View) host.current().findViewById(R.id.session_detail_files);
        ((android.view.ViewGroup) documents).getChildAt(0).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/files/keynote.pdf"));
    }

    @Test
    public void favouriteIsMarkedAndUnmarkedOnline() {
        openKeynote(true);
        FavoriteManager favs = FavoriteManager.getInstance(host.current());
        detailButton(com.jalnono.eccore.R.id.detail_fav);
        assertTrue(favs.isFavouriteSession("401"));
        // Online, the backend confirms the favourite at once, so it is not left in the post queue.
        assertFalse("confirmed by the backend", ids(favs.getFavouriteSessionPostAsArrayToSincro()).contains("401"));
        detailButton(com.jalnono.eccore.R.id.detail_fav);
        assertFalse(favs.isFavouriteSession("401"));
        // Unmarking removes the session from the favourites list as well.
        assertFalse(favs.getFavouriteSessionAsArray().contains("401"));
    }

    @Test
    public void offlineFavouritesWaitForTheSyncWhileShareAndRatingSayThereIsNoConnection() {
        openKeynote(true);
        // The network is kept so it can be restored at the end of the test.
        NetworkInfo network = ((ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(false, null);
        FavoriteManager favs = FavoriteManager.getInstance(host.current());
        detailButton(com.jalnono.eccore.R.id.detail_fav);
        assertTrue(favs.isFavouriteSession("401"));
        // Offline, the favourite is set locally and queued to post.
        assertTrue(ids(favs.getFavouriteSessionPostAsArrayToSincro()).contains("401"));
        detailButton(com.jalnono.eccore.R.id.detail_fav);
        assertFalse(favs.isFavouriteSession("401"));
        // Unmarking offline queues a delete for the session.
        assertTrue(ids(favs.getFavouriteSessionDeleteAsArrayToSincro()).contains("401"));

        String noConnection = host.current().getString(R.string.error_no_connection);
        detailButton(com.jalnono.eccore.R.id.detail_share);
        // Share needs the network and shows the no-connection message instead.
        assertTrue(host.texts().contains(noConnection));
        // Dismissing that dialog means the next check can only pass if the rating raises the
        // message again.
        ShadowDialog.getLatestDialog().dismiss();
        RatingBar rate = (RatingBar) host.current().findViewById(R.id.session_detail_rate);
        rate.getOnRatingBarChangeListener().onRatingChanged(rate, 2, true);
        assertTrue(host.texts().contains(noConnection));
        setOnline(true, network);
    }

    private void writeNote(String text) {
        detailButton(com.jalnono.eccore.R.id.detail_note);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(com.jalnono.eccore.R.id.et_message)).setText(text);
        click(host, dialog.findViewById(com.jalnono.eccore.R.id.notes_fragment_send));
    }

    @Test
    public void noteIsWrittenAndTheButtonShowsIt() {
        openKeynote(true);
        writeNote("Ask about pricing");
        // The note is stored locally under the session id and the type "session".
        assertEquals("Ask about pricing", ORMNotes.getInstance(host.current()).getNoteByResourceId("401", "session").getNote());
        assertTrue(host.texts().contains(host.current().getString(R.string.notes_read)));
        host.current().onBackPressed();
        host.settle();
        assertTrue(shown(host) instanceof ScheduleFragment);
        ListView day = dayList(host, "11");
        // Back on the agenda, the keynote's row shows the has-notes mark and the third row does
        // not.
        assertEquals(View.VISIBLE, row(day, 0).findViewById(com.jalnono.eccore.R.id.session_hasnotes).getVisibility());
        // Row 1 has Ana's note from the backend.
        assertEquals(View.GONE, row(day, 2).findViewById(com.jalnono.eccore.R.id.session_hasnotes).getVisibility());
    }

    @Test
    public void notesComeBackFromTheBackendAtTheNextLogin() {
        openKeynote(true);
        writeNote("Bring the slides");
        host.current().onBackPressed();
        host.settle();
        click(host, host.view(com.jalnono.eccore.R.id.action_bar_btn));
        click(host, host.view(R.id.btn_menu_login));
        // Opening the login screen from the menu leaves no session notes stored locally.
        assertTrue(ORMNotes.getInstance(host.current()).getResourcesWithNotes("session").isEmpty());

        logIn(host);
        click(host, host.view(R.id.btn_menu_schedule));
        openRow(host, dayList(host, "11"), 0);
        // After logging in again, the note is fetched from the backend, so the test waits for the
        // read-notes text on the keynote.
        assertTrue(host.runUntil(() -> host.texts().contains(host.current().getString(R.string.notes_read))));
    }

    @Test
    public void shareSendsTheSessionsLink() throws Exception {
        openKeynote(false);
        host.current().findViewById(com.jalnono.eccore.R.id.detail_share).performClick();
        Intent chooser = nextStarted();
        // The chooser wraps the ACTION_SEND intent, whose text starts with the title and ends with
        // the session's path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(KEYNOTE));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sessions/401"));
    }

    @Test
    public void calendarGetsTheSessionOnceWithPermission() {
        openKeynote(true);
        Application app = RuntimeEnvironment.getApplication();
        detailButton(com.jalnono.eccore.R.id.detail_calendar);
        // Without permissions, the button requests them and inserts nothing.
        assertTrue(shadowOf(host.current()).getLastRequestedPermission() != null);
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        // Writing alone is granted: the calendars are not read without READ_CALENDAR.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        detailButton(com.jalnono.eccore.R.id.detail_calendar);
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Answers the calendars query with one calendar row, so the insert has a calendar to
        // target.
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
        calendars.setResults(new Object[][]{{"7", "ana@example.com"}});
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), calendars);
        detailButton(com.jalnono.eccore.R.id.detail_calendar);
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        ContentValues event = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(KEYNOTE, event.getAsString(CalendarContract.Events.TITLE));
        // The expected start is the session's local time in Europe/Madrid. Comparing whole minutes
        // ignores seconds and milliseconds.
        long start = ZonedDateTime.of(2025, 6, 10, 9, 30, 0, 0, ZoneId.of("Europe/Madrid")).toInstant().toEpochMilli();
        assertEquals("the event's time zone", start / 60000, event.getAsLong(CalendarContract.Events.DTSTART) / 60000);

        RoboCursor same = new RoboCursor();
        same.setColumnNames(Arrays.asList(CalendarContract.Instances.TITLE));
        same.setResults(new Object[][]{{KEYNOTE}});
        // From now on, any query returns an instance with the keynote's title, so the next press
        // finds the session already present and the insert count stays at one.
        shadowOf(app.getContentResolver()).setCursor(same);
        detailButton(com.jalnono.eccore.R.id.detail_calendar);
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void surveyOpensTheSessionsSurveyPage() throws Exception {
        openKeynote(true);
        detailButton(com.jalnono.eccore.R.id.detail_survey);
        assertTrue(host.current() instanceof SurveyActivity);
        String url = shadowOf((android.webkit.WebView) host.current().findViewById(R.id.onetwoone_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/events/1/sessions/401/webview_session_survey/"));
        // The URL is rewritten to reach the backend from the test, and the "\A" delimiter reads
        // the whole page as one token.
        try (Scanner page = new Scanner(new URL(BackendUrlRewriter.rewrite(url)).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Rate this session"));
        }
    }

    @Test
    public void ratingIsSentAndShownOnTheNextVisit() {
        openKeynote(true);
        RatingBar rate = (RatingBar) host.current().findViewById(R.id.session_detail_rate);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.session_detail_rate_layout).getVisibility());
        rate.setRating(4);
        // The listener is called with fromUser true, as a touch would, so the rating is sent.
        rate.getOnRatingBarChangeListener().onRatingChanged(rate, 4, true);
        host.settle();
        host.current().onBackPressed();
        host.settle();
        assertTrue(shown(host) instanceof ScheduleFragment);
        openRow(host, dayList(host, "11"), 0);
        // Opening the same session again shows the rating that was sent.
        assertEquals(4f, ((RatingBar) host.current().findViewById(R.id.session_detail_rate)).getRating(), 0f);
    }

    @Test
    public void anonymousUserIsAskedToLogInForFavouriteAndNoteAndCannotRate() {
        openKeynote(false);
        // Logged out, the whole rating layout is hidden.
        assertEquals(View.GONE, host.current().findViewById(R.id.session_detail_rate_layout).getVisibility());
        detailButton(com.jalnono.eccore.R.id.detail_fav);
        assertFalse(FavoriteManager.getInstance(host.current()).isFavouriteSession("401"));
        // A logged-out favourite press leaves it unset and shows the logged-in prompt; the note
        // press shows the registration prompt.
        assertTrue(host.texts().contains(host.current().getString(com.jalnono.eccore.R.string.you_must_be_logged)));
        ShadowDialog.getLatestDialog().dismiss();
        detailButton(com.jalnono.eccore.R.id.detail_note);
        assertTrue(host.texts().contains(host.current().getString(com.jalnono.eccore.R.string.user_registration_required)));
    }

    @Test
    public void bannerStripRotatesTheEventsSmallBannersWhileTheDetailIsShown() {
        startOnMenu(host, false);
        // The banners of a single event app's event come with its next start.
        Activity detail = openKeynote(false);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_banner).getVisibility());
        // The detail starts BannerIntentService, and the application shadow records that intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BannerIntentService.class.getName(), service.getComponent().getClassName());
        // The service is run by hand with the recorded intent; idling the looper then lets its
        // broadcast be sent.
        Robolectric.buildService(BannerIntentService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The last broadcast carries the banner action and a banner id.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.jalnono.banner", broadcast.getAction());
        assertEquals("81", broadcast.getStringExtra("banner"));
    }
}
