/*
 * Screens extend this class to share one action bar look and a set of helpers. onCreate applies
 * the chosen language and, on every screen except the splash one, installs a custom action bar
 * view with no title, no home icon and no insets. The title, menu icon and style methods then find
 * views inside that custom view and colour them from Styles for a given event id. One progress
 * dialog is tracked in a field, so showing a new one first dismisses the old one, while alerts go
 * through Utils and analytics through FirebaseAnalyticsManager.
 */
package com.jalnono.eccore.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.Translation;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMtabs;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.eccore.model.Tabs;
import com.jalnono.eccore.utilities.Preferences;

/**
 * Base of the app's screens: the event-coloured action bar with its menu icon and title, the
 * progress dialog, alerts, analytics and the saved screen state.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The progress dialog now on screen, or null; only showProgress and dismissProgress change it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the action bar's custom view is inflated below.
        Translation.setLanguage(this);
        ActionBar actionBar = getSupportActionBar();
        // The splash screen keeps a bare action bar, which it hides itself.
        if (actionBar != null && !"SplashActivity".equals(getClass().getSimpleName())) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.custom_actionbar_detail);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(3);
            // AppCompat places the custom view inside a Toolbar whose default start inset would
            // leave a gap before it, so the insets and padding are zeroed to let the view span the
            // whole bar.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
            parent.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Builds a new handler on every call; nothing is cached here.
     */
    public DatabaseHandler getDatabaseHandler(Context context) {
        return new DatabaseHandler(context);
    }

    public FavoriteManager getFavoriteManager() {
        return FavoriteManager.getInstance(this);
    }

    public void hideActionbar(boolean hide) {
        if (getSupportActionBar() != null) {
            if (hide) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
    }

    /**
     * getPreferences is a file private to this activity class, so each screen keeps its own
     * "state"; commit writes it synchronously before returning.
     */
    public void saveState(int state) {
        SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
        edit.putInt("state", state);
        edit.commit();
    }

    /**
     * Whether the user is reading the feed or a chat now.
     */
    public void saveChatStateReading(boolean reading) {
        Preferences.put("chatStateReading", reading, this);
    }

    /**
     * Needs a support action bar. The background is tinted with the event's bar colour, or the
     * "-1" style's colour, or the built-in default.
     */
    public void setActionBarStyle(String eventId, Context context) {
        Drawable drawable = getResources().getDrawable(R.drawable.bg_default_inverse_button_selector);
        getSupportActionBar().setBackgroundDrawable(Styles.getInstance().getDrawableBarColorEvent(drawable, eventId, context));
    }

    /**
     * Works only after onCreate has set the custom view, so not on the splash screen, whose bar
     * has none.
     */
    public void setMenuIcon(ActionBar bar, final IMenuIconActionBar listener, String eventId) {
        ImageView btn = (ImageView) bar.getCustomView().findViewById(R.id.action_bar_btn);
        Drawable drawable = getResources().getDrawable(R.drawable.selector);
        btn.setImageDrawable(Styles.getInstance().getDrawableBarTintColorEvent(drawable, eventId, getApplicationContext()));
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onMenuClicked();
            }
        });
    }

    /**
     * Shows the title the event's menu gives the entry with this action.
     */
    public void setTitle(String key, String eventId, ActionBar bar) {
        showTitle(bar, ORMMenu.getInstance(this).getItemTitle(eventId, key), eventId);
    }

    /**
     * An extra tab's screen is titled with the tab's name.
     */
    public void setTitle(String key, String eventId, ActionBar bar, Context context, String tabId) {
        Tabs tab = ORMtabs.getInstance(context).getTabListByIdByEventId(eventId, tabId);
        // When the event has no tab with that id, the menu title for the key is shown instead.
        showTitle(bar, tab != null ? tab.getName() : ORMMenu.getInstance(context).getItemTitle(eventId, key), eventId);
    }

    public void setTitle(String key, String eventId) {
        setTitle(key, eventId, getSupportActionBar());
    }

    /**
     * Kept to one line, cut with an ellipsis at the end, in the event's bar tint colour so it
     * reads against the bar background.
     */
    private void showTitle(ActionBar bar, String title, String eventId) {
        TextView textView = (TextView) bar.getCustomView().findViewById(R.id.title_text);
        textView.setTextColor(Styles.getInstance().getBarTintColor(eventId));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(title);
    }

    public void setFirebaseAnalitycs(String eventTitle, String entity) {
        // Logs under the runtime class's full name, so each subclass reports its own screen name.
        FirebaseAnalyticsManager.getInstance(this).logEvent(getClass().getName(), eventTitle, entity);
    }

    public void setGenerailFirebaseAnalitycs(String screenName, String eventTitle, String entity) {
        FirebaseAnalyticsManager.getInstance(this).logEvent(screenName, eventTitle, entity);
    }

    /**
     * Dismissing a dialog that is still showing keeps at most one on screen and never drops the
     * reference to a visible one.
     */
    protected void showProgress(String title, String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismissProgress();
        }
        mProgressDialog = ProgressDialog.show(this, title, message);
        // Back can close it; dismissProgress then finds it not showing and only clears the field.
        mProgressDialog.setCancelable(true);
    }

    protected void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public void showAlert(String message, Context context) {
        Utils.showAlert(message, context);
    }

    /**
     * Shows exactly the same alert as showAlert.
     */
    public void showUserAlert(String message, Context context) {
        Utils.showAlert(message, context);
    }

    public void showUserAlertForLogin(IUserRegistrationBack listener, Context context) {
        Utils.showAlertUserLogged(context.getString(R.string.user_registration_required), listener, context);
    }
}
