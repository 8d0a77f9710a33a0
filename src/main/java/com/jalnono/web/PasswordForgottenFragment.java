/*
 * Shows a web page in a WebView, with a progress dialog covering the load until the page finishes
 * or fails. newInstance packs the event id and URL into the fragment arguments. onCreate reads
 * them back, logs analytics, shows and styles the action bar and asks for an options menu.
 * onCreateView then loads the URL. The menu icon picks where to go next from stored flags and the
 * event's config: the event menu, a category list, an events list or the login screen.
 */
package com.jalnono.web;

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
import android.widget.Toast;

import com.jalnono.eccore.R;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.main.fragment.RoutingManager;

public class PasswordForgottenFragment extends BaseFragment implements IMenuIconActionBar {

    private String mEventId;
    LayoutInflater mInflater;
    private ProgressDialog mProgressDialog;
    private String mUrlWeb;

    private WebView webView;
    public static final String TAG = "PasswordForgottenFragment";

    /**
     * Values go into the arguments bundle rather than fields, so they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static PasswordForgottenFragment newInstance(String eventId, String webUrl) {
        PasswordForgottenFragment fragment = new PasswordForgottenFragment();
        Bundle args = new Bundle();
        args.putString ( StaticResources.FRAGMENT_WEB_EVENTID, eventId);
        args.putString ( StaticResources.FRAGMENT_WEB_PARAM_WEB, webUrl );
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the URL loaded later is null too.
        if ( getArguments() != null ) {
            mEventId        = getArguments().getString( StaticResources.FRAGMENT_WEB_EVENTID );
            mUrlWeb            = getArguments().getString( StaticResources.FRAGMENT_WEB_PARAM_WEB );
        }
        setFirebaseAnalitycs(mEventId,"");
        hideActionbar(false);
        setActionBarStyle(mEventId,getContext());
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.main, menu);
        LayoutInflater minflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MenuItem searchItem = menu.findItem(com.jalnono.main.R.id.s_action_search);
        MenuItem filterItem = menu.findItem(com.jalnono.main.R.id.s_action_filter);
        // The shared main menu is reused with search and filter hidden, then the event's menu icon
        // is put on the action bar.
        searchItem.setVisible(false);
        filterItem.setVisible(false);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        setMenuIcon(actionBar, this);
    }


    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        this.mInflater = inflater;
        View rootView = inflater.inflate ( com.jalnono.main.R.layout.fragment_one_two_one , container , false );

        webView = (WebView) rootView.findViewById(com.jalnono.main.R.id.onetwoone_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // The dialog is shown before loadUrl so it covers the whole load. Its content is replaced
        // with a custom layout, and being cancelable lets back dismiss it early.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();
        mProgressDialog.setContentView(com.jalnono.main.R.layout.custom_progress_dialog);
        mProgressDialog.setCancelable(true);
        // Both a finished page and a load error dismiss the dialog. An error also shows its
        // description in a short toast.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressDialog.dismiss();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
        webView.loadUrl(mUrlWeb);
        ((AppCompatActivity)getActivity()).getSupportActionBar();
        return rootView;
    }

    @Override
    public void onMenuClicked(){
        // Runs before the flags below are read from shared preferences.
        Utils.setUserStatus(getActivity());
        final boolean isPrivate = getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("ISPRIVATE", false);
        final boolean isMultiEvent = getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("ismultievent", false);
        final boolean hasCategories = getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("hasCategories", false);
        // Trace: ISPRIVATE false, a non-empty event id and an event config whose isprivate is not
        // "true" go to the event menu, or to the category list when hasCategories is set. A
        // private event config with ismultievent true goes to the events list, or to the category
        // list. Every other case, such as ISPRIVATE true or a private single event, ends at the
        // login screen for this event.
        if (!isPrivate && !mEventId.equals("")) {
            if (!ORMConfig.getInstance(getContext()).getConfigFromEvent(mEventId).getIsprivate().equals("true")) {
                if(!hasCategories) RoutingManager.getInstance().openMenuFragment(getFragmentManager());
                else RoutingManager.getInstance().openCategoryEventsFragment(getFragmentManager(),getActivity());
                return;
            }
            if (isMultiEvent) {
                if(!hasCategories) RoutingManager.getInstance().openEventsFragment(getFragmentManager(), "", getActivity());
                else RoutingManager.getInstance().openCategoryEventsFragment(getFragmentManager(),getActivity());
                return;
            }
        }
        RoutingManager.getInstance().openLoginFragment(getFragmentManager(),mEventId);
    }

    @Override
    public void onResume() {
        super.onResume ();
    }

}
