/*
 * Shows an event's feed wall as a list of posts and adds new ones. refreshAdapter reads
 * feeds/<eventId> once, ordered by key, and keeps only posts whose hidden flag is false. It
 * reverses them so the newest comes first and passes them to the adapter. It runs from onCreate,
 * pull-to-refresh, onResume and the adapter's onFeedResponse callback. New posts come back from
 * FeedMessageActivity through onActivityResult and are pushed under the same node. Between
 * onResume and onPause a broadcast receiver and the banner service keep the banner area current,
 * and without a local user the login prompt is shown instead of the list.
 */
package com.jalnono.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMStatus;
import com.jalnono.eccore.interfaces.IFirebaseBack;
import com.jalnono.eccore.interfaces.IFirebaseFeedResponse;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.manager.BannerManager;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.model.Banner;
import com.jalnono.eccore.model.FeedMessage;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.ecfirebase.R;
import com.jalnono.feed.adapter.FeedFirebaseBasicAdapter;
import com.jalnono.main.fragment.RoutingManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class MainFeedActivity extends BaseActivity implements
        View.OnClickListener,
        IFirebaseFeedResponse,
        IMenuIconActionBar,
        IUserRegistrationBack,
        GoogleApiClient.OnConnectionFailedListener, Serializable {

    static final String TAG = "MainFeedActivity";

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private MainFeedActivity mActivity;

    private User user;

    private Activity activity;
    private Context mContext;

    private EmojiconEditText edMessage;

    private IMenuIconActionBar listener;
    private ListView lvMessages;
    private String eventId;
    private DatabaseReference mFirebaseDatabaseReference;
    private TextView txtNoResults;
    private IUserRegistrationBack mListenerBack;
    private FeedFirebaseBasicAdapter adapter;

    private ImageView bannerImage;
    private RelativeLayout bannerLayout;
    private LinearLayout bannerMarginLayout;
    private IFirebaseBack firebaseBack;
    private SwipeRefreshLayout swlayout;



    /**
     * Holds this activity as the adapter's callback; it must be set before bindViews passes it on.
     */
    private IFirebaseFeedResponse firebaseResponse;


    private void bindViews() {
        lvMessages = (ListView) findViewById(R.id.messageRecyclerView);

        // The adapter starts empty and is filled only through refresh in refreshAdapter.
        adapter = new FeedFirebaseBasicAdapter(mContext, eventId, mActivity, firebaseBack, firebaseResponse);
        lvMessages.setAdapter(adapter);
    }

    private void refreshAdapter(final int scroll) {
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();


        // The listener reads once per call, so later writes show only after the next refresh.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                // max ends as the timestamp of the last shown post in key order, which is the
                // newest; it stays 0 when no post is shown.
                long max = 0;

                ArrayList<FeedMessage> list = new ArrayList<FeedMessage>();
                for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {

                    // This is set for every child, hidden ones too, so it ends as the greatest key
                    // under the event.
                    lastKeySeen = child.getKey();


                    FeedMessage model = child.getValue(FeedMessage.class);
                    // Each post carries its own database reference into the list that the adapter
                    // receives.
                    model.setCommentReference(child.getRef());

                    // Boolean.FALSE.equals admits only an explicit false, so a post whose flag is
                    // true or null is left out. For example, keys a, b, c with c hidden and
                    // timestamps 10, 20, 30 give the list [a, b] and max 20.
                    if ((Boolean.FALSE.equals(model.isisHidden()))) {
                        list.add(model);
                        max = model.getTimeStamp();
                    }


                }


                // The newest shown timestamp is saved per event under "timeStamp" + eventId, but
                // only when Utils.isRunning accepts activity, which is assigned in onResume.
                if (Utils.isRunning(activity)) {
                    Preferences.put("timeStamp" + eventId, max, getApplicationContext());
                }

                // Reversal turns oldest-first key order into newest-first, so [a, b] is shown as
                // [b, a].
                Collections.reverse(list);

                // adapter exists only when bindViews ran for a logged-in user.
                if (adapter != null) {
                    adapter.refresh(list);
                }

                // An empty result sets the no-results text but leaves its visibility as it was.
                if (list.size() != 0)
                    txtNoResults.setVisibility(View.GONE);
                else {
                    txtNoResults.setText(getString(R.string.feed_no_results));

                }


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        feedsloaded += 10;

        mFirebaseDatabaseReference
                .child("feeds")
                .child(eventId)
                .orderByKey()
                .endAt(lastKeySeen)
                .limitToLast(3);

        if (lastKeySeen.equals("")) {
            mFirebaseDatabaseReference
                    .child("feeds")
                    .child(eventId)
                    .orderByKey();
        }

        // This is the only query given a listener: the whole event node, ordered by key and read
        // once.
        mFirebaseDatabaseReference
                .child("feeds")
                .child(eventId)
                .orderByKey()
                .addListenerForSingleValueEvent(postListener);


    }


    /**
     * push gives the post a new key that sorts after earlier ones, so it lands first after the
     * reversal in refreshAdapter.
     */
    private void sendMessageFirebase(FeedMessage message) {
        FirebaseManager.getInstance().getFirebaseReference()
                .child("feeds")
                .child(eventId)
                .push()
                .setValue(message);

        if (edMessage != null) {
            edMessage.setText(null);
        }
    }

    private void updateUI(Intent intent) {
        intent.getStringExtra("eventId");
        // The banner id arrives in the broadcast's extras and is looked up in the local banner
        // table.
        String bannerId = intent.getStringExtra("banner");
        Banner banner = ORMBanner.getInstance(this).getBannerById(bannerId);

        if (banner != null) {
            Utils.loadColoredBanner(getApplicationContext(), bannerImage, banner.getImagePath());
        } else {
            // When no banner is stored for that id, the margin above the list is removed instead
            // of loading an image.
            bannerMarginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it. <p>The <var>resultCode</var>
     * will be {@link #RESULT_CANCELED} if the activity explicitly returned that, didn't return any
     * result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your activity is re-starting.
     * <p/>
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be
     *                    attached to Intent "extras").
     * @see #startActivityForResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return with request code 1234, the code used by the add item in
        // onCreateOptionsMenu, is handled, and its "message" extra must hold a FeedMessage. This
        // runs before onResume, whose refresh then reads the wall again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1234:
                    FeedMessage msg = (FeedMessage) data.getSerializableExtra("message");
                    sendMessageFirebase(msg);
                    break;
            }


        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The stored list position is reset to 0; firebaseBack, when the caller passed one, is
        // notified with code 1 and this event.
        Preferences.put("feedPosition", 0, this);
        if (firebaseBack != null) firebaseBack.onChatRequestBack(1, getBaseContext(), eventId);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_feed);

        // With no user, the login prompt shows and the list is neither bound nor read.
        user = getDatabaseHandler(getApplicationContext()).getUser();
        mListenerBack = this;

        bannerImage = (ImageView) this.findViewById(R.id.content_banner);
        bannerLayout = (RelativeLayout) this.findViewById(R.id.view_banner);
        bannerMarginLayout = (LinearLayout) this.findViewById(R.id.margin_layout_feedlist);
        txtNoResults = (TextView) this.findViewById(R.id.feed_no_results);

        firebaseResponse = this;
        this.swlayout = (SwipeRefreshLayout) this.findViewById(R.id.feed_swipe_refresh);
        mActivity = this;
        this.txtNoResults.setText(getString(R.string.feed_no_results));
        txtNoResults.setVisibility(View.VISIBLE);

        // The current event from local info is the default; an extras bundle replaces it with its
        // "eventId" value, which is null if that key is absent.
        eventId = ORMInfo.getInstance(getApplicationContext()).getEventActual();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            eventId = extras.getString("eventId");
            // firebaseBack is the Serializable callback passed under "s"; it may be null, and
            // onBackPressed and onMenuClicked check for that.
            firebaseBack = (IFirebaseBack) extras.getSerializable("s");

        }
        mContext = this;

        if (user == null) {


            showUserAlertForLogin(this.mListenerBack, this);

        } else {


            // Marks the chat state as being read; onPause passes false again.
            saveChatStateReading((true));

            listener = this;


            bindViews();

            mFirebaseAuth = FirebaseAuth.getInstance();
            mFirebaseUser = mFirebaseAuth.getCurrentUser();
            // The read also needs a signed-in Firebase user, the same condition onResume checks.
            if (mFirebaseUser != null) {
                refreshAdapter(0);
            }

        }

        setActionBarStyle(eventId, this);
        Utils.setStatusBarCustomColor(this, eventId);

        // This runs on every open, with or without a user, storing "false" as this event's feed
        // status.
        ORMStatus.getInstance(mContext).insertFeedStatus(eventId, "false");

        swlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once rather than when loading ends; the new data arrives
                // later through the single read. Without a user only the no-results text can
                // change.
                swlayout.setRefreshing(false);
                refreshAdapter(0);

            }
        });

        // the list is only bound for a logged-in user
        if (lvMessages != null) {
            this.lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // The tapped position is kept under "feedPosition"; onBackPressed resets it to
                    // 0.
                    Preferences.put("feedPosition", position, v.getContext());
                }
            });

            lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    lvMessages.getLastVisiblePosition();
                    // The end is reached when the last visible row is the last row: first 5,
                    // visible 5 and total 10 give 10 >= 10. The first such call sets isLoading,
                    // and while it stays set, later calls return at once.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        if (isLoading) {
                            return;
                        } else {
                            isLoading = true;
                            System.out.println("SCROLL  LOAD");
                        }
                    }
                }
            });
        }


    }

    /**
     * Counted up by 10 on each refreshAdapter call.
     */
    private int feedsloaded = 0;
    private boolean isLoading = false;
    /**
     * Empty until the first snapshot, then the last child key seen by refreshAdapter.
     */
    private String lastKeySeen = "";


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);
        final MenuItem itemSearch = menu.findItem(R.id.s_action_search);
        MenuItem itemFilter = menu.findItem(R.id.s_action_filter);
        itemSearch.setVisible(false);
        // The filter item stays visible here and acts as the add-post button.
        itemFilter.setVisible(true);


        setMenuIcon(getSupportActionBar(), this, eventId);

        itemFilter.setIcon(Styles.getInstance().getDrawableBarTintColorEvent(getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_add_black_24dp), eventId, mContext));


        itemFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With a user, FeedMessageActivity gets the event under "event_id" and the
                // callback under "s", and its result returns to onActivityResult with code 1234;
                // without one, the login prompt shows instead.
                if (user != null) {
                    Intent i = new Intent(mActivity, FeedMessageActivity.class);
                    i.putExtra("event_id", eventId);
                    i.putExtra("s", firebaseBack);
                    mActivity.startActivityForResult(i, 1234);
                } else {
                    MainFeedActivity.this.showUserAlertForLogin(mListenerBack, mContext);
                }

                return true;
            }
        });

        return true;
    }

    @Override
    public void onFeedResponse(int index) {


        if (lvMessages != null) {
            lvMessages.getFirstVisiblePosition();
        }

        // The adapter calls back through IFirebaseFeedResponse, and any call rereads the whole
        // wall, whatever the index.
        refreshAdapter(0);

    }

    @Override
    public void onMenuClicked() {
        finish();
        // This sends the same notice as onBackPressed, but the stored feedPosition is kept.
        if (firebaseBack != null) firebaseBack.onChatRequestBack(1, getBaseContext(), eventId);
    }

    /**
     * The login prompt's OK: the event's login screen, in place of the wall.
     */
    @Override
    public void onUserRegistrationRequest(Context context) {
        finish();
        RoutingManager.getInstance().openMainActivityAndLogin(context, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        saveChatStateReading(false);
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws, so the two must stay matched.
        unregisterReceiver(broadcastReceiver);
        BannerManager.getInstance(this).stopService();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // activity is first assigned here; refreshAdapter's callback passes it to Utils.isRunning
        // before saving the timestamp.
        activity = this;
        // The banner service and receiver run only while the screen is resumed, and onPause stops
        // both.
        BannerManager.getInstance(this).startService(bannerLayout, bannerMarginLayout, null);
        registerReceiver(broadcastReceiver, new IntentFilter("com.jalnono.banner"));
        this.setTitle("feeds", eventId);
        super.onResume();
        // Back from a new post or from a post's comments, the wall is read again so that it shows
        // them and their counts.
        if (adapter != null && mFirebaseUser != null) refreshAdapter(0);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This receives the "com.jalnono.banner" action registered in onResume.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each banner broadcast either loads the stored banner image or hides the margin,
            // through updateUI.
            updateUI(intent);
        }
    };
}
