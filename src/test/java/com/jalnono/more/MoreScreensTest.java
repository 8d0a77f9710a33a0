package com.jalnono.more;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnono.eccore.connector.BackendUrlRewriter;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.events.fragment.CategoryEventsFragment;
import com.jalnono.main.AppHost;
import com.jalnono.main.BannerFullActivity;
import com.jalnono.main.LinkedInActivity;
import com.jalnono.main.MainActivity;
import com.jalnono.main.R;
import com.jalnono.main.fragment.LoginFragment;
import com.jalnono.main.fragment.MenuFragment;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.maps.MapsFragment;
import com.jalnono.oneTwoOne.OneTwoOneFragment;
import com.jalnono.qr.QRFragment;
import com.jalnono.survey.SurveyActivity;
import com.jalnono.tabs.TabsActivity;
import com.jalnono.twitter.TwitterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's further screens of a single event app: tabs, survey, one-to-one, Twitter, QR, maps, banner, LinkedIn. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    private final AppHost host = new AppHost();
    /**
     * Activity classes in creation order with repeats kept, so indexOf finds the first creation
     * and lastIndexOf the latest.
     */
    private final List<Class<?>> created = new ArrayList<>();

    @Before
    public void recordActivities() {
        // Recording through the application catches activities that the app starts on its own and
        // that AppHost.settle builds.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a.getClass()); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void resetBackend() {
        host.getBackend().setMultiEvent(true);
        host.getBackend().setPrivateApp(false);
    }

    private Fragment shown() {
        Activity a = host.current();
        // Returns null when the top activity is not MainActivity, for example TabsActivity, so
        // instanceof checks on the result just fail instead of throwing a ClassCastException.
        return a instanceof MainActivity ? ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
    }

    private boolean showing(Class<?> cls) {
        // True as soon as either the top activity or the shown fragment is of the class, retried
        // for up to 15 s.
        return host.runUntil(() -> cls.isInstance(host.current()) || cls.isInstance(shown()));
    }

    private void startOnMenu() {
        // Single event, so the start ends on that event's menu.
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(showing(MenuFragment.class));
    }

    private void click(int id) {
        host.view(id).performClick();
        host.settle();
    }

    private void logInAsAna() {
        click(R.id.btn_menu_login);
        assertTrue(showing(LoginFragment.class));
        ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
        ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
        // The login round trip may start further activities; click settles so they are built.
        click(R.id.btn_login);
        // Waits until the menu is back with its QR row, because login passes through other
        // activities before returning.
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment && host.current().findViewById(R.id.btn_menu_qr) != null));
    }

    private ShadowWebView web(int id) {
        // Throws ClassCastException if the view with this id is not a WebView.
        return shadowOf((WebView) host.current().findViewById(id));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void extraTabShowsItsContentAndItsLinksAct() {
        startOnMenu();
        click(R.id.btn_menu_tabs);
        assertTrue(showing(TabsActivity.class));
        ShadowWebView tab = web(com.jalnono.eccore.R.id.tab_webview);
        // The tab loads its HTML as data with a base URL, not by URL, so the markup can be read
        // from the shadow.
        String html = tab.getLastLoadDataWithBaseURL().data;
        // The expected markup includes the space at the start of the src value, exactly as the tab
        // writes it.
        assertTrue(html.contains("<img id=\"app-header\" src=\" https://cdn.example/events/travel.jpg\""));
        assertTrue(html.contains("Getting there") && html.contains("href=\"calltologin:\""));

        WebView view = (WebView) host.current().findViewById(com.jalnono.eccore.R.id.tab_webview);
        Application app = RuntimeEnvironment.getApplication();
        // Each handled link starts an activity: a SENDTO intent for mail, and for a phone link an
        // intent carrying the same data string.
        assertTrue(tab.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:info@techconf.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(tab.getWebViewClient().shouldOverrideUrlLoading(view, "tel:+34910000000"));
        assertEquals("tel:+34910000000", shadowOf(app).getNextStartedActivity().getDataString());
        String pdf = "https://cdn.example/events/techconf-programme.pdf";
        // A download is handed on as an intent whose data is the file's URL.
        tab.getDownloadListener().onDownloadStart(pdf, "", "attachment", "application/pdf", 1000);
        assertEquals(pdf, shadowOf(app).getNextStartedActivity().getDataString());
        // The calltologin scheme is handled in the app and ends on the login fragment.
        assertTrue(tab.getWebViewClient().shouldOverrideUrlLoading(view, "calltologin:"));
        assertTrue(showing(LoginFragment.class));
    }

    @Test
    public void postEventSurveyOpensWithTheUsersHeaders() throws Exception {
        startOnMenu();
        logInAsAna();
        click(R.id.btn_menu_postsurvey);
        assertTrue(showing(SurveyActivity.class));
        ShadowWebView survey = web(R.id.onetwoone_webview);
        // The token comes from the stored user, so URL and headers can be compared with what login
        // stored.
        String token = ORMUser.getInstance(host.current()).getUser().getUser_token();
        assertTrue(survey.getLastLoadedUrl().startsWith("https://events.example/api/v1/events/1/webview_post_event_survey/"));
        assertTrue(survey.getLastLoadedUrl().contains("user_token=" + token + "&user_id=1001"));
        Map<String, String> headers = survey.getLastAdditionalHttpHeaders();
        assertEquals(token, headers.get("User-Token"));
        assertTrue(headers.get("authorization").startsWith("Bearer "));
        assertTrue(fetch(survey.getLastLoadedUrl(), headers).contains("<h1>TechConf 2025 feedback</h1>"));
    }

    /** What the backend stand-in serves a WebView for the URL and headers. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        // The URL goes through BackendUrlRewriter.rewrite before opening, and each header is
        // copied as a request property.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendUrlRewriter.rewrite(url)).openConnection();
        headers.forEach(c::setRequestProperty);
        // For status 400 or more the error stream is read, so the error body is returned instead
        // of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void oneToOnePortalOpensItsAutologinPage() {
        startOnMenu();
        logInAsAna();
        click(R.id.btn_menu_onetwoone);
        assertTrue(showing(OneTwoOneFragment.class));
        ShadowWebView portal = web(R.id.onetwoone_webview);
        String token = ORMUser.getInstance(host.current()).getUser().getUser_token();
        // Compared exactly, so every part of the built URL, the user id and the token count.
        assertEquals("https://portal.example/api/v1//onetoone/autologin/techconf-2025/?user_id=1001&user_token=" + token,
                portal.getLastLoadedUrl());
        assertTrue(portal.getLastAdditionalHttpHeaders().get("authorization").startsWith("Bearer "));
        // Only the presence of the signature header is checked, not its value.
        assertNotNull(portal.getLastAdditionalHttpHeaders().get("signature"));
    }

    @Test
    public void twitterShowsTheHashtagTimelineAndAlertsWithoutOne() {
        startOnMenu();
        click(R.id.btn_menu_twitter);
        assertTrue(showing(TwitterActivity.class));
        RecyclerView feed = (RecyclerView) host.current().findViewById(R.id.recycler_feed);
        assertTrue(host.runUntil(() -> feed.getAdapter().getItemCount() == 5));
        assertTrue(host.texts().contains("Thanks everyone for #techconf25, slides are on the event page. See you next year!"));

        // No hashtag: the alert, whose OK leads back to the menu.
        RoutingManager.getInstance().openTwitterActivity(host.current(), "1", "#");
        host.settle();
        // The alert is the latest dialog created; its positive button is what leads back.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing() && host.texts().contains(string(R.string.error_no_hashtag)));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(showing(MenuFragment.class));
    }

    @Test
    public void qrBadgeOfALoggedInAttendee() {
        startOnMenu();
        logInAsAna();
        click(R.id.btn_menu_qr);
        assertTrue(showing(QRFragment.class));
        // The badge value arrives after the QR screen opens; the wait ends once the stored user
        // holds it.
        assertTrue(host.runUntil(() -> "101".equals(ORMUser.getInstance(host.current()).getUser().getQr())));
        // A drawable on the image means a badge was drawn from that value.
        assertNotNull(((ImageView) host.current().findViewById(R.id.qr_image)).getDrawable());
        assertTrue(host.texts().contains("Ana García"));
    }

    @Test
    public void floorMapsListTheEventsMaps() {
        startOnMenu();
        click(R.id.btn_menu_maps);
        assertTrue(showing(MapsFragment.class));
        ListView list = (ListView) host.current().findViewById(R.id.maps_list);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1));
        assertFalse(host.texts().contains(string(com.jalnono.eccore.R.string.no_data_available)));
    }

    @Test
    public void fullBannerAtStartThenTheMenu() {
        startOnMenu();
        // The splash shows a full banner it has stored; a later start fetches the event's banners
        // while it asks for its configuration, so the banner shows on the second or third start.
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        if (!created.contains(BannerFullActivity.class)) {
            host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        }
        assertTrue(created.contains(BannerFullActivity.class));
        // A MainActivity created after the first banner activity shows that the start went on past
        // the banner to the menu.
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment && created.lastIndexOf(MainActivity.class) > created.indexOf(BannerFullActivity.class)));
    }

    @Test
    public void loginGoesOnPastTheLinkedInStep() {
        startOnMenu();
        logInAsAna();
        // The LinkedIn step must have run, and a MainActivity must be created after it, so login
        // did not stop there.
        assertTrue(created.contains(LinkedInActivity.class));
        assertTrue(created.lastIndexOf(MainActivity.class) > created.indexOf(LinkedInActivity.class));
        assertEquals("1001", ORMUser.getInstance(host.current()).getUser().getId());
    }

    @Test
    public void loginWithoutAnEventGoesOnPastTheLinkedInStepByStatus() {
        // A private app opens login straight away, with no menu before it.
        host.getBackend().setPrivateApp(true);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(showing(LoginFragment.class));
        ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
        ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
        click(R.id.btn_login);
        // Without an event, a successful login leads to the event categories.
        assertTrue(showing(CategoryEventsFragment.class));
        assertTrue(created.lastIndexOf(MainActivity.class) > created.indexOf(LinkedInActivity.class));
    }

    @Test
    public void eachScreensMenuIconLeadsBackToTheMenu() {
        startOnMenu();
        logInAsAna();
        // Pairs of menu button id and the screen class it must open, walked in order.
        Object[][] screens = {{R.id.btn_menu_qr, QRFragment.class}, {R.id.btn_menu_maps, MapsFragment.class},
                {R.id.btn_menu_onetwoone, OneTwoOneFragment.class}, {R.id.btn_menu_tabs, TabsActivity.class},
                {R.id.btn_menu_twitter, TwitterActivity.class}, {R.id.btn_menu_postsurvey, SurveyActivity.class}};
        for (Object[] screen : screens) {
            click((Integer) screen[0]);
            assertTrue(showing((Class<?>) screen[1]));
            // The menu icon sits in the action bar's custom view of whichever screen is on top.
            View icon = ((AppCompatActivity) host.current()).getSupportActionBar().getCustomView()
                    .findViewById(com.jalnono.eccore.R.id.action_bar_btn);
            // Waits until the screen has attached its click listener, since clicking earlier would
            // do nothing.
            assertTrue(host.runUntil(icon::hasOnClickListeners));
            icon.performClick();
            host.settle();
            // The screen class is the failure message, naming which screen did not lead back.
            assertTrue(screen[1].toString(), host.runUntil(() -> shown() instanceof MenuFragment && host.current().findViewById(R.id.btn_menu_qr) != null));
        }
    }

    @Test
    public void withoutAUserThePrivateScreensAskForLoginAndTheSurveyHasNoData() {
        startOnMenu();
        // Without a user, QR and one-to-one ask for registration, while the survey reports no
        // data.
        for (int id : new int[]{R.id.btn_menu_qr, R.id.btn_menu_onetwoone, R.id.btn_menu_postsurvey}) {
            click(id);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertTrue(host.texts().contains(string(id == R.id.btn_menu_postsurvey
                    ? com.jalnono.eccore.R.string.no_data_available : com.jalnono.eccore.R.string.user_registration_required)));
            // The alert shows over the menu; no screen is opened behind it.
            assertTrue(shown() instanceof MenuFragment);
            // Dismissed before the next click, so only the next button's alert is showing.
            alert.dismiss();
        }
    }

    @Test
    public void offlineTheTabAndTheBadgeComeFromTheStoredCopies() {
        startOnMenu();
        logInAsAna();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Goes offline after login, so the tab and the badge must come from what was stored while
        // online.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btn_menu_tabs);
        assertTrue(showing(TabsActivity.class));
        assertTrue(web(com.jalnono.eccore.R.id.tab_webview).getLastLoadDataWithBaseURL().data.contains("Getting there"));
        // The back key leaves the tab activity and returns to the menu.
        host.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(showing(MenuFragment.class));

        click(R.id.btn_menu_qr);
        assertTrue(showing(QRFragment.class));
        assertNotNull(((ImageView) host.current().findViewById(R.id.qr_image)).getDrawable());
    }

    @Test
    public void aMailLinkOfATabWithoutAMailAppKeepsTheTab() {
        startOnMenu();
        click(R.id.btn_menu_tabs);
        assertTrue(showing(TabsActivity.class));
        // Starting an intent that no activity resolves now throws, as if no mail app were
        // installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView view = (WebView) host.current().findViewById(com.jalnono.eccore.R.id.tab_webview);
        assertTrue(web(com.jalnono.eccore.R.id.tab_webview).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:info@techconf.example"));
        // The tab must still be on top after the mail link.
        assertTrue(showing(TabsActivity.class));
    }
}
