/*
 * Fragments extend this class to share their host activity's custom action bar and a set of
 * helpers. The event id comes from the stored "eventId" preference and picks the colours from
 * Styles for the bar, menu icon, title and search text. A single progress dialog is tracked in a
 * field, alerts go through Utils and BaseService, and the stream filter and the local profile
 * photo path are kept in Preferences so they survive between visits. Every helper reaches the
 * activity through getActivity, so the fragment must be attached when they are called.
 */
package com.jalnono.eccore.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.eccore.utilities.Preferences;

import java.io.File;

/**
 * Base of the app's fragments, which live in an AppCompat activity whose action bar carries the
 * custom view BaseActivity sets: event colours, menu icon, title, search view, progress dialog,
 * alerts, analytics and the state and filters kept between visits.
 */
public class BaseFragment extends Fragment {

    /**
     * Search view handle for subclasses; nothing in this class reads it.
     */
    public SearchView sv;
    private ProgressDialog mProgressDialog;

    /**
     * The cast fails unless the host is an AppCompatActivity, and getActivity is null before
     * attach and after detach.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Empty when no event was chosen, and Styles then falls back to its "-1" style.
     */
    private String getEventId() {
        return Preferences.getString("eventId", "", getActivity());
    }

    public DatabaseHandler getDatabaseHandler(Context context) {
        return new DatabaseHandler(context);
    }

    public void hideActionbar(boolean hide) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (hide) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    /**
     * Writes to the host activity's preferences under the same "state" key that
     * BaseActivity.saveState uses, so a fragment and its activity share one value and overwrite
     * each other.
     */
    public void saveState(int state) {
        SharedPreferences.Editor edit = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        edit.putInt("state", state);
        edit.commit();
    }

    public void setActionBarStyle(String eventId, Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_default_inverse_button_selector);
        getActionBar().setBackgroundDrawable(Styles.getInstance().getDrawableBarColorEvent(drawable, eventId, context));
    }

    public void setActionBarStyle(String eventId) {
        setActionBarStyle(eventId, getActivity());
    }

    /**
     * Unlike BaseActivity's version, the event comes from the stored "eventId" preference, not
     * from a parameter.
     */
    public void setMenuIcon(ActionBar bar, final IMenuIconActionBar listener) {
        ImageView btn = (ImageView) bar.getCustomView().findViewById(R.id.action_bar_btn);
        Drawable drawable = getResources().getDrawable(R.drawable.selector);
        btn.setImageDrawable(Styles.getInstance().getDrawableBarTintColorEvent(drawable, getEventId(), getActivity()));
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onMenuClicked();
            }
        });
    }

    public void hideMenuIcon(ActionBar bar) {
        // GONE also frees the icon's space in the bar, unlike INVISIBLE.
        bar.getCustomView().findViewById(R.id.action_bar_btn).setVisibility(View.GONE);
    }

    /**
     * Shows the title the event's menu gives the entry with this action. The number of action
     * items beside it does not change the title.
     */
    public void setTitle(String key, String eventId, ActionBar bar, int actionItems) {
        TextView textView = (TextView) bar.getCustomView().findViewById(R.id.title_text);
        textView.setTextColor(Styles.getInstance().getBarTintColor(eventId));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(ORMMenu.getInstance(getActivity()).getItemTitle(eventId, key));
    }

    /**
     * Shows the search field's text in the event's bar colour.
     */
    public void setSearchView(SearchView searchView, String eventId) {
        // The platform SearchView gives no public access to its input field, so the field is
        // looked up by resource name; the null check covers a search view without that child.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText text = (EditText) searchView.findViewById(id);
        if (text != null) {
            text.setTextColor(Styles.getInstance().getBarTintColor(eventId));
        }
    }

    public void closeSearchView(SearchView searchView) {
        if (searchView != null) {
            // The false flag sets the text without submitting it. The query is emptied before
            // setIconified(true) because SearchView, while it holds text, only clears the text
            // instead of collapsing to its icon.
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
    }

    public void setFirebaseAnalitycs(String eventTitle, String entity) {
        FirebaseAnalyticsManager.getInstance(getActivity()).logEvent(getClass().getName(), eventTitle, entity);
    }

    protected void showProgress(String title, String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismissProgress();
        }
        // Needs an attached activity to show the dialog in.
        mProgressDialog = ProgressDialog.show(getActivity(), title, message);
        mProgressDialog.setCancelable(true);
    }

    protected void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public void showAlert(String message) {
        Utils.showAlert(message, getActivity());
    }

    public void showAlertMessage(String message, Context context) {
        Utils.showAlert(message, context);
    }

    public void showAlertNotAttendee(Context context) {
        BaseService.showAlertNotAttendee(context);
    }

    public void showUserAlertForLogin(IUserRegistrationBack listener, Context context) {
        Utils.showAlertUserLogged(context.getString(R.string.user_registration_required), listener, context);
    }

    public String getStreamFilterId() {
        // An empty result means no stream filter is set.
        return Preferences.getString("streamFilterId", "", getActivity());
    }

    public void saveStreamFilterId(String streamId) {
        Preferences.put("streamFilterId", streamId, getActivity());
    }

    /**
     * The profile photo chosen on this device and not uploaded yet, or null.
     */
    public File getMyProfileImage() {
        String path = Preferences.getString("myProfileImage", "", getActivity());
        return path.equals("") ? null : new File(path);
    }

    public void saveMyProfileImage(String path) {
        // Saving an empty path makes getMyProfileImage return null again.
        Preferences.put("myProfileImage", path, getActivity());
    }
}
