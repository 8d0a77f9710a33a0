package com.jalnono.sponsors;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.main.AppHost;
import com.jalnono.main.R;
import com.jalnono.main.fragment.MenuFragment;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the sponsors and exhibitors tests: event 1's menu of a single event app. */
public abstract class ScreenSteps {

    protected final AppHost host = new AppHost();

    @After
    public void resetBackend() {
        host.getBackend().setMultiEvent(true);
    }

    protected Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the app from the launcher, logs in when given an email, and opens a menu entry. */
    protected void open(int menuButton, String email, String password) {
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(host.runUntil(() -> host.current() instanceof FragmentActivity && shown() instanceof MenuFragment));
        if (email != null) {
            click(R.id.btn_menu_login);
            ((EditText) host.current().findViewById(R.id.input_email)).setText(email);
            ((EditText) host.current().findViewById(R.id.input_password)).setText(password);
            click(R.id.btn_login);
            assertTrue(host.runUntil(() -> shown() instanceof MenuFragment));
        }
        click(menuButton);
    }

    protected void click(int id) {
        host.view(id).performClick();
        host.settle();
    }

    /** Taps the action bar item, as its icon would. */
    protected void menu(int id) {
        host.view(id).performClick();
        host.settle();
    }

    /** The shown view under root whose text is exactly text, or null. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list (a direct child) that shows the text. */
    protected View row(int listId, String text) {
        ViewGroup list = (ViewGroup) host.current().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + host.texts());
    }

    /** Whether the screen shows these texts one after the other. */
    protected boolean showsInOrder(String... texts) {
        return Collections.indexOfSubList(host.texts(), List.of(texts)) >= 0;
    }

    /** The next activity the app started, taken before the host would follow it. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
