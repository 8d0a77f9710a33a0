/*
 * Shows an event's one-to-one web page inside a WebView, logging the user in through an autologin
 * URL. newInstance stores the event id and a web path in the arguments, onCreate reads them back,
 * and onCreateView builds the URL and loads it with authorization and signature headers. A
 * progress dialog covers the page from the start of loading until the page finishes or fails. The
 * action-bar button and the menu callback both hide the action bar and route to the menu screen.
 */
package com.jalnono.oneTwoOne;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnono.eccore.R;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMToken;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.main.fragment.MenuFragment;
import com.jalnono.main.fragment.RoutingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OneTwoOneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OneTwoOneFragment extends BaseFragment implements IMenuIconActionBar {

    public final static String TAG = "OneTwoOneFragment";

    /**
     * Read from the arguments in onCreate. They stay null when the fragment has no arguments.
     */
    private String mEventId;
    private WebView webView;
    /**
     * Inserted into the autologin path, between "autologin/" and the query string.
     */
    private String mUrlWeb;

    private ProgressDialog mProgressDialog;
    LayoutInflater mInflater;
    private Context mContext;



    /**
     * Both values go into the arguments bundle, so they are available again when the framework
     * re-creates the fragment.
     */
    public static OneTwoOneFragment newInstance(final String eventId, final String web) {
        OneTwoOneFragment fragment = new OneTwoOneFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ONETWOONE_PARAM_EVENTID, eventId);
        args.putString(StaticResources.FRAGMENT_ONETWOONE_PARAM_WEB, web);
        fragment.setArguments(args);
        return fragment;
    }

    public OneTwoOneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ONETWOONE_PARAM_EVENTID);
            mUrlWeb = getArguments().getString(StaticResources.FRAGMENT_ONETWOONE_PARAM_WEB);
        }

        // Runs after the arguments are read, so it receives the event id (or null).
        setFirebaseAnalitycs(mEventId, "");

        hideActionbar(false);
        setHasOptionsMenu(true);
        setActionBarStyle(mEventId, getContext());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        final MenuItem item = menu.findItem(com.jalnono.main.R.id.s_action_filter);
        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setTitle("121", mEventId, mActionBar, 0);
        // The action bar must already hold a custom view containing action_bar_btn; otherwise this
        // lookup throws.
        final ImageView imgv = (ImageView) mActionBar.getCustomView().findViewById(R.id.action_bar_btn);
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final MenuFragment newFrag = MenuFragment.newInstance(false);
                mActionBar.hide();
                getFragmentManager().beginTransaction().replace(com.jalnono.main.R.id.content_frame, newFrag, "menuFragment.TAG").commit();
            }
        });
        setMenuIcon(mActionBar, this);
        // The inflated filter item stays in the menu but is hidden on this screen.
        item.setVisible(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        View v = mInflater.inflate(com.jalnono.main.R.layout.fragment_one_two_one, container, false);
        webView = (WebView) v.findViewById(com.jalnono.main.R.id.onetwoone_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The dialog is shown first and only then gets the custom layout. Being cancelable, it can
        // be dismissed before the page loads.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();
        mProgressDialog.setContentView(com.jalnono.main.R.layout.custom_progress_dialog);
        mProgressDialog.setCancelable(true);
        mContext = getContext();
        // Clears the "C_ONE" cache entry for this event each time the view is created.
        ORMCache.getInstance(getActivity()).deleteCache("C_ONE", mEventId);

        // Either callback dismisses the dialog. On an error the description is also shown as a
        // toast.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressDialog.dismiss();
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });

        String baseUrl = "";

        EventConfig ec = ORMConfig.getInstance(getContext()).getConfigFromEvent(mEventId);

        // A non-empty getWl value gives "<wl>/api/v1/" as the base. A missing config or an empty
        // value falls back to the fixed default base.
        if(ec!=null && ec.getWl()!=null && !ec.getWl().equals(""))
        {
            baseUrl = ec.getWl()+"/api/v1/";
        }
        else {

            baseUrl = "https://app.example/";
        }


        // Assumes a stored user. The format below dereferences it without a check.
        final User user = ORMUser.getInstance(getContext()).getUser();
        // For example, with mUrlWeb "abc" and user id 7, this gives
        // "<base>/onetoone/autologin/abc/?user_id=7&user_token=<token>".
        final String url = String.format("%s/onetoone/autologin/%s/?user_id=%s&user_token=%s", baseUrl, mUrlWeb,user.getId(),user.getUser_token());
        final Map<String, String> headers = new HashMap<>();
        // Read from the "aut" preference. The header is sent even when the value is empty.
        final String signature = Preferences.getString("aut", "", mContext);
        final String bearer = "Bearer " + ORMToken.getInstance(mContext).getToken();
        headers.put("authorization", bearer);
        headers.put("signature", signature);
        // The headers are attached to this initial load request.
        webView.loadUrl(url, headers);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMenuClicked() {
        // Saves the menu state, hides the action bar and lets RoutingManager open the menu.
        try {
            saveState(StaticResources.STATE_MENU);

            getFragmentManager().beginTransaction()
                    .remove(this);

            final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            mActionBar.hide();
            RoutingManager.getInstance().openMenuFragment(getFragmentManager());
        } catch (Exception e) {
            // Any exception, such as a missing activity or action bar, is only printed, and the
            // screen stays as it is.
            Utils.printMessage(e.getMessage());
        }
    }
}
