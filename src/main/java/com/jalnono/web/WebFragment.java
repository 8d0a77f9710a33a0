/*
 * Loads a URL given at creation into a WebView set up for JavaScript, DOM storage, caching and
 * zoom. File and content access are on, but file URLs may not reach other origins, and https pages
 * may not load http resources. A progress dialog covers the load until the page finishes or fails.
 * Downloads go to an external app through a view intent. mailto and tel links open the mail app or
 * dialer, and every other link loads inside the same WebView. The menu icon saves the menu state
 * and returns to the main activity.
 */
package com.jalnono.web;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalnono.eccore.R;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.main.fragment.RoutingManager;

public class WebFragment extends BaseFragment implements IMenuIconActionBar {

    private String mEventId;

    public static final String TAG = "WebFragment";
    private WebView webView;
    LayoutInflater mInflater;
    private ProgressDialog mProgressDialog;
    private String mUrlWeb;

    /**
     * The event id and URL are kept in the arguments bundle, so they survive recreation; onCreate
     * copies them into fields.
     */
    public static WebFragment newInstance(String eventId, String webUrl) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString ( StaticResources.FRAGMENT_WEB_EVENTID, eventId);
        args.putString ( StaticResources.FRAGMENT_WEB_PARAM_WEB, webUrl );
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null ) {
            mEventId        = getArguments().getString( StaticResources.FRAGMENT_WEB_EVENTID );
            mUrlWeb            = getArguments().getString( StaticResources.FRAGMENT_WEB_PARAM_WEB );
        }
        setFirebaseAnalitycs(mEventId,"");
        hideActionbar(false);
        setActionBarStyle(mEventId,getContext());
        // Needed for onCreateOptionsMenu to run and hide the search and filter items.
        setHasOptionsMenu(true);


    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.main, menu);
        LayoutInflater minflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MenuItem searchItem = menu.findItem(com.jalnono.main.R.id.s_action_search);
        MenuItem filterItem = menu.findItem(com.jalnono.main.R.id.s_action_filter);
        searchItem.setVisible(false);
        filterItem.setVisible(false);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Sets the title from an empty key here; onCreateView sets it again with the "web" key.
        setTitle("", mEventId,actionBar,0);
        setMenuIcon(actionBar, this);

    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        this.mInflater = inflater;
        View rootView = inflater.inflate ( com.jalnono.main.R.layout.fragment_one_two_one , container , false );

        webView = (WebView) rootView.findViewById(com.jalnono.main.R.id.onetwoone_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        // Pages loaded from file URLs may read neither other file URLs nor content from any other
        // origin.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_DEFAULT uses the cache when HTTP headers allow it, otherwise the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Lets page scripts call window.open without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Mixed-content mode exists only from Lollipop. NEVER_ALLOW keeps an https page from
        // loading http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.getSettings().setDomStorageEnabled(true);

        // Shown before loadUrl so it covers the load. Cancelable, so back can dismiss it if the
        // page hangs.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();
        mProgressDialog.setContentView(com.jalnono.main.R.layout.custom_progress_dialog);
        mProgressDialog.setCancelable(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressDialog.dismiss();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // getActivity() is null once the fragment is detached, and the toast can then
                // throw. The exception is only logged, so the dialog is still dismissed.
                try {
                    Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Utils.printMessage(e.getMessage());
                }
                mProgressDialog.dismiss();
            }
        });
        // Downloads are handed over to an external app
        webView.setDownloadListener (new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Only the URL is passed on; user agent, headers, MIME type and length are
                // ignored, so the receiving app fetches the file itself. NEW_TASK starts that app
                // in its own task.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 1234);
                }
        });
        // This client dismisses the progress dialog on finish or error without a toast and decides
        // where each clicked link goes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressDialog.dismiss();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mProgressDialog.dismiss();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // "mailto:" opens a mail app, and "tel:" opens the dialer without placing a call.
                // Without such an app the link does nothing.
                if (url.startsWith("mailto:")) {
                    Intent mailer = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(mailer);
                    } catch (ActivityNotFoundException e) {
                        Utils.printMessage(e.getMessage());
                    }
                }
                else if (url.startsWith("tel:")) {
                    Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(tel);
                    } catch (ActivityNotFoundException e) {
                        Utils.printMessage(e.getMessage());
                    }
                }
                else {
                    view.loadUrl(url);
            }
                return true;
            }

        });
        // The title is set with the "web" key once loading has started.
        webView.loadUrl(mUrlWeb);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        setTitle("web", mEventId,actionBar,0);
        return rootView;
    }

    @Override
    public void onMenuClicked(){
        // The menu state is saved before routing so the main activity can reopen in it.
        saveState(StaticResources.STATE_MENU);
        RoutingManager.getInstance ().openMainActivityAndMenu( getActivity(), StaticResources.STATE_MENU);
    }
    @Override
    public void onResume() {
        super.onResume ();
    }
}
