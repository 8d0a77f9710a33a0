/*
 * Shows one Tabs item, passed in the intent as a Serializable under "sss", by rendering its HTML
 * content in a WebView, with an optional full-width header image placed above it. A progress
 * dialog opens while the page loads and is dismissed when the WebViewClient reports either a
 * finished page or an error. The same client sends mailto and tel links to other apps and handles
 * the app's own routing schemes. The Back key walks the WebView history before going to the main
 * menu. When no Tabs item arrives, only a no-connection alert is shown.
 */
package com.jalnono.tabs;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnono.eccore.R;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.model.Tabs;
import com.jalnono.main.fragment.RoutingManager;

public class TabsActivity extends BaseActivity implements IMenuIconActionBar
{
  private String mEventId;

  /**
   * Read from the extras key "sss"; when it is null the WebView and progress dialog are never set
   * up.
   */
  private Tabs mTabContent;
  private ProgressDialog mProgressDialog;
  /**
   * Stays null when no Tabs item was passed, which is why onKeyDown checks it.
   */
  private WebView tabWebView;

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tabs);
    Bundle bundle = this.getIntent().getExtras();

    if (bundle != null){
      mEventId = bundle.getString("eventId");
      mTabContent = (Tabs) bundle.getSerializable("sss");
    }

    if (mTabContent != null) {
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.show();
      // The custom layout is set after show() because the dialog builds its default layout on
      // first show, and that layout would replace one set earlier.
      mProgressDialog.setContentView(com.jalnono.main.R.layout.custom_progress_dialog);
      // Back can dismiss the dialog even if the page never finishes loading.
      mProgressDialog.setCancelable(true);

      setActionBarStyle(mEventId, this);
      ActionBar myActionBar = getSupportActionBar();
      setTitle("tabs", mEventId, myActionBar, this, mTabContent.getId());

      tabWebView = (WebView) findViewById(R.id.tab_webview);

      // Content URIs may load, but file URLs, and scripts reading other files or origins from
      // them, are turned off.
      tabWebView.getSettings().setAllowContentAccess(true);
      tabWebView.getSettings().setAllowFileAccess(false);
      tabWebView.getSettings().setAllowFileAccessFromFileURLs(false);
      tabWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      tabWebView.getSettings().setJavaScriptEnabled(true);
      // Lets page scripts open windows without a user gesture; with DOM storage they support
      // script-heavy tab pages.
      tabWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      tabWebView.getSettings().setDomStorageEnabled(true);
      tabWebView.getSettings().setBuiltInZoomControls(true);
      tabWebView.getSettings().setSupportZoom(true);

      // Each download link is handed to an external app as an ACTION_VIEW intent in a new task
      // instead of being downloaded by the WebView.
      tabWebView.setDownloadListener(new DownloadListener() {
        public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype,
            long contentLength) {
          Uri uri = Uri.parse(url);
          Intent intent
          = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivityForResult(intent, 1234);
        }
      });


      tabWebView.setWebViewClient(new WebViewClient()
      {

        // mailto and tel links go to the matching apps, when one is installed. The calltologin and
        // calltomenu schemes route inside the app. Every other URL loads in this WebView; true is
        // always returned.
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
          if( url.startsWith("mailto:") ) {
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
              startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
              Utils.printMessage(e.getMessage());
            }
            return true;
          } else if( url.startsWith("tel:") ) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
              startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
              Utils.printMessage(e.getMessage());
            }
            return true;
          }
          else if (url.startsWith("calltologin:"))
          {
            RoutingManager.getInstance().openMainActivityAndLogin(getBaseContext(), 1);
            return true;
          }
          else if (url.startsWith("calltomenu:"))
          {
            RoutingManager.getInstance().openMainActivityAndMenu(getBaseContext(), StaticResources.STATE_MENU);
            return true;
          }
          view.loadUrl(url);
          return true;
        }


        @Override public void onPageFinished(WebView view, String url)
        {
          super.onPageFinished(view, url);
          // Closes the loading dialog; onReceivedError closes it as well, so a failed page does
          // not leave it showing.
          mProgressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView webView,
            int errorCode,
            String description,
            String failingUrl) {
          mProgressDialog.dismiss();
        }
      });

      if( mTabContent != null)
      {
        String content = mTabContent.getContent();
        // An image URL that is neither null nor empty wraps the content in a full page: the image
        // spans the full width at the top, and the content follows in a 10px padded block.
        if (mTabContent.getHeaderImage() != null && !mTabContent.getHeaderImage().equals("")) {
          try {
            String headerImg =
                "<html><head><meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" /><style type=\"text/css\">html,body{margin:0; padding:0; width:100%; height:100%} #app-header{width:100%}</style></head><body><img id=\"app-header\" src=\" "
                    + mTabContent.getHeaderImage() + "\" /><div style=\"padding: 10px;\"> ";
            headerImg = headerImg + content + " </div></body></html>";
            content = headerImg;
          } catch (Exception ee) {

          }
        }
        // Loaded with a base URL so that a '#' in the HTML (the header style) is not read as the
        // start of a data: URL fragment, which cut the page there.
        tabWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(com.jalnono.ecstaticresources.R.string.app_name_title))
            .setMessage(getResources().getString(R.string.no_data_available))
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which)
                  {
                    finish();
                  }
                }).create().show();
      }
      // The Up arrow is turned off, so leaving goes through Back or the menu icon.
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);

      Utils.setStatusBarCustomColor(this, mEventId);
    }else{
      // Reached only when the intent carried no Tabs item.
      Utils.showAlert(getString(R.string.error_no_connection), this);
    }
  }

  /**
   * Back first walks the WebView history, then returns to the main menu. Other keys keep their
   * usual handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Keys other than Back keep their default handling.
    if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
    if ((keyCode == KeyEvent.KEYCODE_BACK)
        && tabWebView != null
        && tabWebView.canGoBack()) {
      tabWebView.goBack();
      return true;
    }

    // Back with no page history opens the main activity in menu state and consumes the key; this
    // activity is not finished here.
    RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main, menu);

    //region Search view configuration
    MenuItem searchItem = menu.findItem(R.id.s_action_search);
    MenuItem filterItem = menu.findItem(R.id.s_action_filter);

    // Search and filter have no use on a tab page, so both items are hidden.
    searchItem.setVisible(false);
    filterItem.setVisible(false);

    ActionBar myActionBar = getSupportActionBar();
    setMenuIcon(myActionBar, this, mEventId);

    //endregion

    return true;
  }

  //Called when the menu icon set in onCreateOptionsMenu is clicked
  @Override
  public void onMenuClicked()
  {
    // Finishes this activity, records the menu state, and only then opens the main activity in
    // menu state.
    finish();
    saveState(StaticResources.STATE_MENU);
    RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
  }

}
