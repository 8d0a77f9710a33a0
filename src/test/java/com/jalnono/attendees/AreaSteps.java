/*
 * Shared base for Robolectric tests that drive the app through an AppHost: it launches the
 * single-event app, logs in the test user, clicks views and lets the host settle. Views are found
 * by walking the visible view tree for an exact text, then climbing to the child of the enclosing
 * list so that rows can be clicked or searched. Going offline swaps the shadow
 * ConnectivityManager's active network and the backend system property together. Likes and follows
 * are read back from the backend through the app's own Volley requests, and the @After hook
 * deletes a fixed set of them so each test meets the same backend state.
 */
package com.jalnono.attendees;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.main.AppHost;
import com.jalnono.main.R;
import com.jalnono.main.fragment.MenuFragment;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the attendees and favourites tests: Ana on event 1's menu, rows, the network, likes. */
public abstract class AreaSteps {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own host.
     */
    protected final AppHost host = new AppHost();
    protected final Context app = RuntimeEnvironment.getApplication();
    /**
     * The network active when the instance is built is kept in the next field, so online(true) can
     * put back exactly that network after online(false) replaced it with null.
     */
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = cm.getActiveNetworkInfo();

    /** Ana's likes the tests may leave on the backend (it lives on between tests) go again. */
    @After
    public void unlikeAndReset() {
        // Must come first: a test may end offline, and the delete requests need an active network
        // and the real backend address.
        online(true);
        // Skipped when no user is logged in; the backend mode below is reset either way.
        if (ORMUser.getInstance(app).getUser() != null) {
            // A one-element array is a counter the anonymous listeners can change, since inner
            // classes capture only effectively final locals.
            final int[] left = {0};
            // Each pair is a like type, used as a path segment, and a resource id; the template
            // keeps two %s placeholders and is passed unformatted to LikeService.
            String[][] likes = {{"follow_user", "1003"}, {"follow_user", "1004"}, {"like_speaker", "302"},
                    {"like_speaker", "352"}, {"like_sponsor", "502"}, {"like_sponsor", "503"}, {"like_session", "401"}};
            for (String[] like : likes) {
                // Counted before queueing, so the count already covers a request when its answer
                // arrives.
                left[0]++;
                // Success and error both decrement, so a like that was never set still lets the
                // wait end.
                VolleyConnector.getInstance(app).addToRequestQueue(LikeService.getDeleteLikeRequest(app, new VolleyResponseListenerLike() {
                    public void onResponse(Object response, int code, String id) { left[0]--; }
                    public void onError(String error) { left[0]--; }
                }, like[1], "https://events.example/api/v1/users/%s/" + like[0] + "/%s", 0));
            }
            // Waits until all seven requests have answered; the result is not asserted here.
            host.runUntil(() -> left[0] == 0);
        }
        // Undoes the single-event mode that startAsAna sets.
        host.getBackend().setMultiEvent(true);
    }

    /**
     * Casts the current activity to FragmentActivity; the fragment is the one in the content
     * frame.
     */
    protected Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each click is followed by settle before the test goes on.
     */
    protected void click(View view) {
        view.performClick();
        host.settle();
    }

    protected void click(int id) {
        click(host.view(id));
    }

    /** A single event app from the launcher, Ana logged in, on event 1's menu. */
    protected void startAsAna() {
        // Set before launch so the app starts in single-event mode.
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment));
        logInAsAna();
    }

    protected void logInAsAna() {
        click(R.id.btn_menu_login);
        ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
        ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
        click(R.id.btn_login);
        // Both conditions are required: reaching the menu alone does not show that a user record
        // was stored.
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment && ORMUser.getInstance(app).getUser() != null));
    }

    /** Back to the menu by the action bar's menu icon. */
    protected void toMenu() {
        // The action bar button id comes from the core library's R, not the app's.
        click(com.jalnono.eccore.R.id.action_bar_btn);
        assertTrue(host.runUntil(() -> shown() instanceof MenuFragment));
    }

    /** Offline, the device says so and the backend is out of reach. */
    protected void online(boolean online) {
        // A null active network is what the app sees as no connection.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
        // Offline, requests go to an address other than the backend's base URL, so they fail as
        // well.
        System.setProperty("eventapp.backend", online ? host.getBackend().getBaseUrl() : "http://127.0.0.1:9");
    }

    /** The visible list row (or detail button) showing the text, under root or on the screen. */
    protected View row(View root, String text) {
        // With no root the search starts at the current window's decor view, covering the whole
        // screen.
        View v = find(root == null ? host.current().getWindow().getDecorView() : root, text);
        // Climbs until the parent is an AdapterView or RecyclerView, so the result is the list's
        // direct child, which list clicks take; a null from find stays null.
        while (v != null && !(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a list row. */
    protected void open(View row) {
        // Precondition: the row's parent is an AdapterView.
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The position comes from the list itself; the item id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.settle();
    }

    /**
     * Depth-first, pre-order search for the first visible TextView whose whole text equals the
     * given text; a view that is not visible hides its whole subtree.
     */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition fails at once for views that are not ViewGroups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects non-empty texts of visible TextViews in pre-order; e.g. a visible group with one
     * filled and one empty TextView gives a one-element list, and a hidden group gives none.
     */
    protected static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    /** The next activity the app asked for, taken before the host starts it. */
    protected Intent nextStarted() {
        // A 15 second wall-clock limit; the main looper is advanced 200 ms at a time so delayed
        // posts run while waiting.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Unlike peek, getNextStartedActivity removes the intent from the queue, so the next call
        // sees the next one; null if nothing started in time.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What the backend holds of Ana's likes, as the app's like-list request reads it (JSON). */
    protected String held(BiFunction<Context, VolleyResponseListener, Request<?>> request) {
        // Null means no answer yet; success stores the response serialised by Gson, failure the
        // error text.
        final String[] held = {null};
        VolleyConnector.getInstance(app).addToRequestQueue(request.apply(app, new VolleyResponseListener() {
            public void onResponse(Object response, int code) { held[0] = new Gson().toJson(response); }
            public void onError(String error) { held[0] = error; }
        }));
        // Fails the test if neither callback arrives.
        assertTrue(host.runUntil(() -> held[0] != null));
        return held[0];
    }

    protected String follows() {
        // The attendee-like list request with the argument "1"; tests search its JSON for quoted
        // user ids.
        return held((c, l) -> LikeService.getAttendeeLikeRequest(c, l, "1"));
    }
}
