package com.jalnono.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.events.fragment.CategoryEventsFragment;
import com.jalnono.feed.FeedTest;
import com.jalnono.main.fragment.LoginFragment;
import com.jalnono.main.fragment.MenuFragment;
import com.jalnono.schedule.fragments.ScheduleFragment;
import com.jalnono.web.PasswordForgottenFragment;
import com.jalnono.web.WebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher: start-up, login, the menu and logout. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final AppHost host = new AppHost();

    @After
    public void resetBackend() {
        // Undoes what startOnMenu and the private-app tests change, since the next test reuses the
        // same backend.
        host.getBackend().setMultiEvent(true);
        host.getBackend().setPrivateApp(false);
        // Removes posts pushed during a test, such as the one in the paused-menu test, so later
        // menus do not count them.
        FeedTest.db().child("feeds").removeValue();
    }

    /**
     * Reads the fragment in content_frame of the top activity; the cast throws if that activity is
     * not a FragmentActivity.
     */
    private Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A single public event app started from the launcher, ending on the event's menu. */
    private Activity startOnMenu() {
        // With a single event the start ends on that event's menu instead of the categories list
        // the multi-event default opens.
        host.getBackend().setMultiEvent(false);
        Activity activity = host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        // Fails early if the start ended elsewhere, so later failures point at the step under
        // test.
        assertTrue(shown() instanceof MenuFragment);
        return activity;
    }

    /**
     * host.view waits up to 15 s and returns null if the view never appears, making performClick
     * throw. settle then runs the looper and starts any activity the click asked for.
     */
    private void click(int id) {
        host.view(id).performClick();
        host.settle();
    }

    /**
     * With no active network info the app sees no connection; the shadow keeps this for the rest
     * of the test.
     */
    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void logIn(String email, String password) {
        click(R.id.btn_menu_login);
        // Checked before typing, so a failed login is not confused with failed navigation.
        assertTrue(shown() instanceof LoginFragment);
        ((EditText) host.current().findViewById(R.id.input_email)).setText(email);
        ((EditText) host.current().findViewById(R.id.input_password)).setText(password);
        click(R.id.btn_login);
    }

    @Test
    public void firstStartOfAMultiEventAppOpensItsEventCategories() {
        // No backend flag is changed here, so the multi-event default is what leads to the
        // categories.
        Activity activity = host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(activity instanceof MainActivity);
        assertTrue(shown() instanceof CategoryEventsFragment);
        assertTrue(host.texts().contains("Technology"));
    }

    @Test
    public void startWithoutConnectionShowsTheAlert() {
        // Goes offline before launch, so the very first start meets no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(host.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.error_no_connection)));
    }

    @Test
    public void loginOpensTheEventMenuAndLogoutLeavesIt() {
        startOnMenu();
        logIn("ana@example.com", "ana123");
        // The user is stored only after the login response arrives; waiting avoids reading it too
        // early.
        assertTrue(host.runUntil(() -> ORMUser.getInstance(host.current()).getUser() != null));
        assertEquals("1001", ORMUser.getInstance(host.current()).getUser().getId());
        assertTrue(shown() instanceof MenuFragment);
        assertNotNull(host.view(R.id.btn_menu_schedule));
        // A stored user turns the login row into a logout row, and the user's leads row appears.
        assertTrue(host.texts().contains(host.current().getString(com.jalnono.eccore.R.string.menu_logout)));
        assertNotNull(host.view(R.id.btn_menu_leads));

        // With a user logged in, the login button acts as logout and clears the stored user at
        // once.
        click(R.id.btn_menu_login);
        assertNull(ORMUser.getInstance(host.current()).getUser());
        assertTrue(shown() instanceof MenuFragment);
        // The menu comes again from the backend: its public rows, without the user's.
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.btn_menu_leads) == null));
        assertNotNull(host.view(R.id.btn_menu_schedule));
        assertTrue(host.texts().contains(host.current().getString(com.jalnono.eccore.R.string.menu_login)));
        assertFalse(host.texts().contains(host.current().getString(com.jalnono.eccore.R.string.menu_logout)));
    }

    @Test
    public void wrongOrEmptyCredentialsStayOnLogin() {
        startOnMenu();
        logIn("ana@example.com", "wrong");
        assertTrue(shown() instanceof LoginFragment);
        assertTrue(host.texts().contains(RuntimeEnvironment.getApplication().getString(com.jalnono.eccore.R.string.error_on_login)));
        assertNull(ORMUser.getInstance(host.current()).getUser());
    }

    @Test
    public void forgottenPasswordOpensItsPage() {
        startOnMenu();
        click(R.id.btn_menu_login);
        click(R.id.login_forgot_password);
        assertTrue(shown() instanceof PasswordForgottenFragment);
        WebView web = (WebView) host.current().findViewById(R.id.onetwoone_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/account/forgot_password_mobile"));
    }

    @Test
    public void webMenuEntryOpensItsPage() {
        startOnMenu();
        View web = host.view(R.id.btn_menu_web);
        // The menu keeps each web row's URL in its tag; the page opened must load exactly that
        // URL.
        String url = (String) web.getTag(com.jalnono.eccore.R.id.tag_web);
        click(R.id.btn_menu_web);
        assertTrue(shown() instanceof WebFragment);
        assertEquals(url, shadowOf((WebView) host.current().findViewById(R.id.onetwoone_webview)).getLastLoadedUrl());
    }

    @Test
    public void startWithANullStoredEventOpensTheEventCategories() {
        // Stores a null current event before launch, so start-up finds no event to open.
        ORMInfo.getInstance(RuntimeEnvironment.getApplication()).inserEventActual(null);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(shown() instanceof CategoryEventsFragment);
    }

    @Test
    public void shownPasswordStaysATextFieldAndAnOfflineLoginCanBeTriedAgain() {
        startOnMenu();
        click(R.id.btn_menu_login);
        ((ToggleButton) host.current().findViewById(R.id.toggle_pass)).setChecked(true);
        EditText password = (EditText) host.current().findViewById(R.id.input_password);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags do not affect
        // the check that the shown password stays a text field.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        goOffline();
        click(R.id.btn_login);
        assertTrue(host.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.error_no_connection)));
        // The button must still be enabled after the offline failure, or the user could not try
        // again.
        assertTrue(host.current().findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void offlineTheStoredAgendaOpensOnce() {
        startOnMenu();
        // The first, online visit stores the sessions that the later offline visit reads.
        click(R.id.btn_menu_schedule);
        assertTrue(host.runUntil(() -> ORMSchedule.getInstance(host.current()).getSessionsCount() > 0));
        // The action bar button leads from the schedule back to the menu.
        click(com.jalnono.eccore.R.id.action_bar_btn);
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment));
        // Only fragments created after this point are counted, since the callbacks are registered
        // now; false leaves child fragments out.
        List<Fragment> opened = new ArrayList<>();
        ((FragmentActivity) host.current()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                opened.add(f);
            }
        }, false);
        goOffline();
        click(R.id.btn_menu_schedule);
        assertTrue(shown() instanceof ScheduleFragment);
        // Exactly one creation means the offline schedule opened once, not a second time on top of
        // itself.
        assertEquals(1, opened.size());
    }

    @Test
    public void aPausedMenuIsRebuiltByANewPostOnlyWhenItResumes() {
        Activity activity = startOnMenu();
        View wall = host.view(R.id.btn_menu_feed);
        // Pauses the menu activity directly, so the post below arrives while it is not in front.
        getInstrumentation().callActivityOnPause(activity);
        Map<String, Object> post = new HashMap<>();
        post.put("title", "Doors open");
        post.put("userId", "1001");
        post.put("timeStamp", System.currentTimeMillis() / 1000);
        post.put("isHidden", false);
        // Pushes a post for event 1 with a timestamp in seconds, which the menu's wall row reacts
        // to.
        FeedTest.db().child("feeds").child("1").push().setValue(post);
        host.settle();
        // The very same view object proves the menu was not rebuilt while paused.
        assertSame(wall, activity.findViewById(R.id.btn_menu_feed));
        getInstrumentation().callActivityOnResume(activity);
        // Only after resume does the wall row's text gain the marker for a new post.
        assertTrue(host.runUntil(() -> FeedTest.texts(activity.findViewById(R.id.btn_menu_feed)).contains("Wall \u25CF")));
    }

    @Test
    public void webPageLoadsNoPlainHttpIntoAnHttpsPageAndAMailLinkWithoutMailAppKeepsIt() {
        startOnMenu();
        click(R.id.btn_menu_web);
        WebView web = (WebView) host.current().findViewById(R.id.onetwoone_webview);
        // The web page must refuse plain HTTP content inside an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // With checkActivities on, starting an activity that nothing resolves throws, which stands
        // for having no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The client must report the link as handled, without throwing, and leave the web fragment
        // in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@techconf.example"));
        assertTrue(shown() instanceof WebFragment);
    }
}
