/*
 * Shows the comments under one feed post and lets a user with a locally stored account add to
 * them. onCreate reads the event and post keys from the intent extras. When online it binds the
 * views and, if there is a signed-in Firebase user, subscribes to
 * feeds/<eventId>/<reference>/comments. Each change to that node rebuilds the whole list with a
 * new adapter and scrolls to the last comment. The send button pushes a new comment to the same
 * node, so the live listener, not the sender, puts it on screen; onDestroy detaches that listener.
 */
package com.jalnono.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IFirebaseBack;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.model.FeedComments;
import com.jalnono.ecfirebase.R;
import com.jalnono.feed.adapter.FeedCommentsBasicAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class MainCommentsFeedActivity extends BaseActivity implements
        View.OnClickListener,
        IMenuIconActionBar,
        GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = "MainCommentsFeedActivity";

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;

    private String userId;
    private View contentRoot;
    private EmojiconEditText edMessage;
    private ImageView btSendMessage;
    private ImageView btEmoji;

    private Context mContext;
    private Activity mActivity;
    private hani.momanii.supernova_emoji_library.Actions.EmojIconActions emojIcon;
    private IMenuIconActionBar listener;
    private ListView lvMessages;
    private String eventId;
    private DatabaseReference mFirebaseDatabaseReference;
    private TextView txtNoresults;

    FirebaseStorage storage = FirebaseStorage.getInstance();
    private IFirebaseBack firebaseBack;
    private int position;
    private String reference;

    private ArrayList<String> listIdAttendees = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Kept so that onDestroy can detach exactly the listener added in lerMessagensFirebase; both
     * stay null when no read was started.
     */
    private DatabaseReference commentsReference;
    private ValueEventListener commentsListener;

    private void bindViews() {
        contentRoot = findViewById(R.id.contentRoot);
        edMessage = (EmojiconEditText) findViewById(R.id.editTextMessage);
        btSendMessage = (ImageView) findViewById(R.id.buttonMessage);
        btSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timestamp is in whole seconds: integer division of epoch milliseconds drops
                // the rest, so 12,345 ms gives 12. The text is read here and checked again in
                // sendMessageFirebase.
                FeedComments message = new FeedComments(edMessage.getText().toString(), userId, Calendar.getInstance().getTime().getTime() / 1000);
                sendMessageFirebase(message);

            }
        });

        btEmoji = (ImageView) findViewById(R.id.buttonEmoji);
        emojIcon = new hani.momanii.supernova_emoji_library.Actions.EmojIconActions(this, contentRoot, edMessage, btEmoji);
        emojIcon.ShowEmojIcon();
        txtNoresults = (TextView) findViewById(R.id.feed_noresults);

        lvMessages = (ListView) findViewById(R.id.messageRecyclerView);

        mLinearLayoutManager = new LinearLayoutManager(MainCommentsFeedActivity.this);
        mLinearLayoutManager.setStackFromEnd(true);

        // Without a locally stored user the input row is hidden, so the screen can only be read;
        // onCreate also leaves userId null in that case.
        if(ORMUser.getInstance(mContext).getUser() == null) {
            edMessage.setVisibility(View.GONE);
            btSendMessage.setVisibility(View.GONE);
            btEmoji.setVisibility(View.GONE);
        }
    }

    private void lerMessagensFirebase() {
        // The spinner shown here is dismissed by either callback below, on the first snapshot or
        // on cancel.
        showProgress(getString(R.string.loadingData), getString(R.string.please_wait));
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        commentsReference = mFirebaseDatabaseReference.child("feeds").child(eventId).child(reference).child("comments");
        // addValueEventListener keeps firing for every later change, each time with the full
        // comments node rather than only what changed.
        commentsListener = commentsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                dismissProgress();
                ArrayList<FeedComments> list = new ArrayList<FeedComments>();
                // getChildren yields children in key order, and push keys grow with creation time,
                // so the list runs from oldest to newest.
                for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {
                    FeedComments model = child.getValue(FeedComments.class);
                    list.add(model);
                }
                // A fresh adapter replaces the old one on every snapshot, which resets the list
                // position; the selection below moves the view back to the newest comment.
                FeedCommentsBasicAdapter adapter = new FeedCommentsBasicAdapter(mContext, eventId, mActivity, firebaseBack, list);
                lvMessages.setAdapter(adapter);
                // scroll to the last comment
                if (list.size() > 0) lvMessages.setSelection(list.size() - 1);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                dismissProgress();
            }
        });

    }

    private void sendMessageFirebase(FeedComments message) {
        // Only spaces are stripped before the empty test, so both "" and "   " are not written.
        if(edMessage.getText().toString().replace(" ","").equals("")) {

        }

        else {
            FirebaseManager.getInstance().getFirebaseReference()
                    .child("feeds")
                    .child(eventId)
                    .child(reference)
                    .child("comments")
                    .getRef();

            // push creates a new child key under comments; the listener from lerMessagensFirebase
            // then delivers the updated list.
            FirebaseManager.getInstance().getFirebaseReference()
                    .child("feeds")
                    .child(eventId)
                    .child(reference)
                    .child("comments")
                    .push()
                    .setValue(message);
        }


        // The input is cleared whether or not anything was sent.
        edMessage.setText(null);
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
        setContentView(R.layout.activity_main_comments);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no post to show.
        if (extras == null) {
            finish();
            return;
        } else {
            // reference is the post key used below feeds/<eventId> in every path here;
            // Bundle.getString gives null for a missing key.
            reference = extras.getString("reference");
            eventId = extras.getString("eventId");
            position = extras.getInt("position");

        }

        // userId stays null when there is no local user, matching the hidden input row in
        // bindViews.
        if (ORMUser.getInstance(this).getUser() != null) userId = ORMUser.getInstance(this).getUser().getId();

        setActionBarStyle(eventId, this);
        Utils.setStatusBarCustomColor(this, eventId);
        // mContext and mActivity must be set before bindViews, which passes mContext to ORMUser
        // and both to every new adapter.
        mContext = this;
        listener = this;
        mActivity = this;


        // Offline, the screen closes and nothing is bound or read.
        if (!Utils.isOnline(this)) {
            finish();
        } else {
            bindViews();

            mFirebaseAuth = FirebaseAuth.getInstance();
            mFirebaseUser = mFirebaseAuth.getCurrentUser();
            // Without a signed-in Firebase user the views stay, but no listener is added, so
            // commentsListener stays null.
            if (mFirebaseUser != null) {
                lerMessagensFirebase();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);
        // Both shared menu items are hidden here; the filter item's icon and click handler are set
        // but never visible.
        final MenuItem itemSearch = menu.findItem(R.id.s_action_search);
        MenuItem itemFilter = menu.findItem(R.id.s_action_filter);
        itemFilter.setIcon(Styles.getInstance().getDrawableBarTintColorEvent(getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_addchat), eventId, mContext));
        itemSearch.setVisible(false);

        itemFilter.setVisible(false);


        setMenuIcon(getSupportActionBar(), this, eventId);
        itemFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public void onMenuClicked() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The live comments listener goes with the screen.
     */
    @Override
    protected void onDestroy() {
        // The null check covers every path where the read never started: missing extras, offline,
        // or no Firebase user.
        if (commentsListener != null) commentsReference.removeEventListener(commentsListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Passes false to saveChatStateReading each time the screen leaves the foreground.
        saveChatStateReading(false);
        super.onPause();
    }



}
