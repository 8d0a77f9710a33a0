/*
 * Shows a Twitter search timeline for one event's hashtag in a RecyclerView. onCreate takes the
 * hashtag from the "object" extra, or else from the event record found by the "eventId" extra.
 * With no usable tag it shows a blocking alert that routes back to the main menu instead of
 * building the feed. The event id also drives the action bar title, style, menu icon and status
 * bar colour. The menu icon and the alert's button both send the user to the main activity in menu
 * state.
 */
package com.jalnono.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.ecstaticresources.R;
import com.jalnono.main.fragment.RoutingManager;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;

public class TwitterActivity extends BaseActivity  implements  IMenuIconActionBar {

    private String mEventId;
    private String mHashtag;
    private ProgressDialog mProgressDialog;


    /**
     * Static so any activity can raise it; a null activity shows nothing. The dialog cannot be
     * cancelled, so its single button is the only way out: it dismisses the dialog and routes to
     * the main activity in menu state. A missing resource only logs the exception message.
     */
    public static void showAlert( String text, final Activity activity ) {
        if ( activity != null ) {
            try {
                new android.support.v7.app.AlertDialog.Builder ( activity , com.jalnono.eccore.R.style.dialogs )

                        .setTitle( activity.getResources ().getString ( R.string.app_name_title ) )
                        .setMessage( text )
                        .setCancelable( false )
                        .setPositiveButton( "OK" , new DialogInterface.OnClickListener () {
                            public void onClick( DialogInterface dialog , int which ) {
                                dialog.dismiss ();
                                RoutingManager.getInstance ().openMainActivityAndMenu( activity, StaticResources.STATE_MENU);

                            }
                        } ).create ().show ();
            } catch ( Resources.NotFoundException ex ) {
                Utils.printMessage(ex.getMessage());
            }
        }
    }
    /**
     * Clears the field after dismissing, so showProgress builds a fresh dialog; with no dialog the
     * call does nothing.
     */
    @Override
    protected void dismissProgress() {
        if ( mProgressDialog != null ) {
            mProgressDialog.dismiss ();
            mProgressDialog = null;
        }
    }
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( com.jalnono.main.R.layout.activity_main_twiiter );


        Bundle params = getIntent ().getExtras ();
        if ( params != null ) {
            // "eventId" selects the event for the fallback tag and for title and styling, and
            // "object" may carry an explicit hashtag.
            mEventId = (String) params.get ( "eventId" );
            mHashtag = (String) params.get ( "object" );
            // An absent or empty "object" extra falls back to the twitter tag stored on the event
            // record.
            if ( mHashtag == null || mHashtag.equals ( "" ) )
                mHashtag = ORMevents.getInstance ( getBaseContext () ).getEventById ( mEventId ).getTwitterTag ();
            // A lone "#" counts as missing too, because stripping it below would leave an empty
            // query. On this path onCreate returns before the timeline and action bar are set up,
            // leaving the alert's button as the way on.
            if (mHashtag == null || mHashtag.equals("")|| mHashtag.equals("#"))
            {
                showAlert( getString ( com.jalnono.main.R.string.error_no_hashtag) , this);
                return;
            }
        }
        ORMMenu.getInstance (this).getItemTitle(mEventId, "twitter_feeds");

        RecyclerView recyclerView = (RecyclerView)findViewById(com.jalnono.main.R.id.recycler_feed);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // Only the first '#' is removed, so "#android" queries "android" and "#a#b" queries "a#b".
        // Each request asks for at most 50 tweets.
        final SearchTimeline searchTimeline = new SearchTimeline.Builder ()
                .query ( mHashtag.replaceFirst("#","") )
                .maxItemsPerRequest(50)
                .build();

        // The adapter pulls pages from the search timeline as the list scrolls and renders them in
        // the light style with tweet actions.
        final TweetTimelineRecyclerViewAdapter adapter = new TweetTimelineRecyclerViewAdapter.Builder (this)
                .setTimeline(searchTimeline)
                .setViewStyle(com.jalnono.main.R.style.tw__TweetLightWithActionsStyle)
                .build();


        recyclerView.setAdapter(adapter);

        ActionBar actionBar = getSupportActionBar();
        // Title, style, menu icon and status bar colour are all looked up by the event id, with
        // "twitter_feeds" as the title key.
        setTitle("twitter_feeds", mEventId, actionBar);
        setActionBarStyle(mEventId, this);
        setMenuIcon(actionBar, this,mEventId);
        Utils.setStatusBarCustomColor(this,mEventId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);
        MenuItem searchItem = menu.findItem(com.jalnono.main.R.id.s_action_search);
        MenuItem filterItem = menu.findItem(com.jalnono.main.R.id.s_action_filter);
        // The shared main menu is reused here with its search and filter entries hidden.
        searchItem.setVisible(false);
        filterItem.setVisible(false);
        return true;
    }

    @Override
    public void onMenuClicked(){
        RoutingManager.getInstance ().openMainActivityAndMenu( this, StaticResources.STATE_MENU);
    }


    /**
     * An already showing dialog is dismissed first, so at most one progress dialog is open and the
     * field always refers to it. The new one can be cancelled with back.
     */
    @Override
    protected void showProgress( String message , String title ) {
        if ( mProgressDialog != null && mProgressDialog.isShowing () )
            dismissProgress ();
        mProgressDialog = ProgressDialog.show( this , title , message );
        mProgressDialog.setCancelable(true);

    }
}
