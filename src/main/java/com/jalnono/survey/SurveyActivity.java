/*
 * Shows a web page in a WebView, taking the URL and event id from the intent extras and loading
 * the page with request headers built from the stored user. When no user is stored, no page is
 * loaded and the WebView stays blank. The menu icon closes this screen and opens the main menu.
 */
package com.jalnono.survey;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.model.User;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.HashMap;
import java.util.Map;

public class SurveyActivity extends BaseActivity
{
    private String mEventId;
    private String mWeb;
    private int from;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_one_two_one);
        Bundle bundle = getIntent().getExtras();

        // Without extras, mEventId and mWeb stay null and from stays 0.
        if( bundle != null ) {
            mEventId = bundle.getString("eventId");
            mWeb     = bundle.getString("web");
            from     = bundle.getInt("from");
        }


        setActionBarStyle(mEventId, this);
        setFirebaseAnalitycs(mEventId, "");

        WebView webView = (WebView)findViewById(R.id.onetwoone_webview);
        // JavaScript is enabled so that script-driven pages work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Load errors are ignored, and no message is shown to the user.
            @Override
            public void onReceivedError(WebView webView,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
            }
        });
        User mUser = ORMUser.getInstance(this).getUser();
        Map<String, String> headers = new HashMap<>();
        // Only a stored user gets a page load; the empty map above is replaced by the headers
        // Utils builds for that user.
        if (mUser!= null) {
            headers = Utils.getHeaders(mUser, this);
            webView.loadUrl(mWeb,headers);
        }

        Utils.setStatusBarCustomColor(this, mEventId);
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu) {   //inflater to the menu
        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);
        setMenuIcon(getSupportActionBar(), new IMenuIconActionBar() {
            @Override
            public void onMenuClicked() {
                // Finishes this screen first, then asks RoutingManager to open the main activity
                // in menu state.
                finish();
                RoutingManager.getInstance().openMainActivityAndMenu(getBaseContext(), StaticResources.STATE_MENU, true);
            }
        }, mEventId);

        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
