package com.jalnono.attendees;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.attendees.adapter.DetailButtonsAdapter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDetailActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.fragment.NoteFragment;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.Share;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.AttendeesService;
import com.jalnono.eccore.services.ShareService;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

/**
 * Detail of one attendee: photo, name, role, company and bio, and the "detailAttendee" buttons
 * of BaseDetailActivity: follow, note, chat, share and the attendee's social links.
 * <p>
 * Extras: "attendee" (Attendee), "eventID", "AttendeesFrom" (1 when opened from my favourites,
 * 0 from the attendees list; it picks the title).
 * <p>
 * Follows are keyed by the attendee's user id, notes (resource type "user") by the attendee id,
 * as in the attendees list. Online, the attendee's full record is fetched for the bio.
 */
public class AttendeesDetail extends BaseDetailActivity implements IMenuIconActionBar, IUserRegistrationBack, IRefreshBack, VolleyResponseListener, VolleyResponseListenerLike {

    /**
     * Resource type of attendee notes (ORMNotes / NoteFragment).
     */
    private static final String NOTES_TYPE = "user";

    private Attendee mAttendee;
    private int mFrom;

    private TextView mBio;
    private RecyclerView mButtons;
    private DetailButtonsAdapter mButtonsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendees_detail);

        Intent intent = getIntent();
        mAttendee = (Attendee) intent.getSerializableExtra("attendee");
        mEventId = intent.getStringExtra("eventID");
        mFrom = intent.getIntExtra("AttendeesFrom", 0);
        if (mEventId == null || mEventId.equals("")) {
            mEventId = MainApplication.getCurrent().getEventId();
        }
        if (mAttendee == null) {
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            setActionBarStyle(mEventId, this);
            setMenuIcon(actionBar, this, mEventId);
            setTitle(actionBar, ORMMenu.getInstance(this).getItemTitle(mEventId, mFrom == 1 ? "my_favourites" : "attendees"), mEventId);
        }
        setFirebaseAnalitycs(mEventId, mAttendee.getFullName());

        ImageView photo = (ImageView) findViewById(R.id.attendee_detail_image);
        TextView name = (TextView) findViewById(R.id.attendee_detail_name);
        TextView role = (TextView) findViewById(R.id.attendee_detail_role);
        TextView company = (TextView) findViewById(R.id.attendee_detail_company);
        mBio = (TextView) findViewById(R.id.attendee_detail_bio);
        mButtons = (RecyclerView) findViewById(R.id.attendee_detail_buttons);

        name.setText(AppConfig.SURNAME_FIRST ? mAttendee.getFullNameLastNameFirst() : mAttendee.getFullName());
        showText(role, mAttendee.getRoleString());
        showText(company, mAttendee.getCompanyString());
        showText(mBio, mAttendee.getLong_bio());
        Glide.with(this)
                .load("" + mAttendee.getPhoto_url())
                .placeholder(Styles.getInstance().getDrawableColorEvent(getResources().getDrawable(R.drawable.img_user_default), mEventId))
                .bitmapTransform(new CropCircleTransformation(this))
                .into(photo);

        buildButtons();

        // The list's record has no bio; the attendee's own record has it.
        if (Utils.isOnline(this)) {
            VolleyConnector.getInstance(this).addToRequestQueue(AttendeesService.getAttendeeInfoRequest(this, this, mEventId, mAttendee.getId()));
        }
    }

    /**
     * Sets the flags BaseDetailActivity reads for "detailAttendee", then builds the buttons and
     * marks the note button when the attendee has a note.
     */
    private void buildButtons() {
        isFavourite = FavoriteManager.getInstance(this).isFavouriteAttendees(mAttendee.getUser_id());
        hasShare = !getResources().getBoolean(com.jalnono.ecstaticresources.R.bool.hide_share);
        hasChats = ORMMenu.getInstance(this).isItemOnMenu(mEventId, "chat");
        User user = ORMUser.getInstance(this).getUser();
        hasPublicProfile = user != null && ORMAttendee.getInstance(this).isPublicProfile(user.getId(), mEventId);
        hasLinkedin = hasText(mAttendee.getLinkedin());
        hasTwitter = hasText(mAttendee.getAttendeeTwitter());
        hasFacebook = hasText(mAttendee.getAttendeeFacebook());
        hasGoogle = hasText(mAttendee.getAttendeeGoogleplus());

        items = getActivityButtonsArray("detailAttendee");
        // As in the list, an attendee without a user id cannot be followed.
        if (mAttendee.getUser_id() == null) {
            items.remove(1);
        }
        // The second argument is the notes' resource type.
        items = getUpdatedItemsArray(mAttendee.getId(), NOTES_TYPE, mButtons);

        mButtonsAdapter = new DetailButtonsAdapter(this, items, mEventId);
        mButtons.setAdapter(mButtonsAdapter);
        // The adapter has no click hook; each row (and its button image) gets one as it appears.
        mButtons.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mButtonClick);
                ((DetailButtonsAdapter.MyViewHolder) mButtons.getChildViewHolder(view)).customButton.setOnClickListener(mButtonClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private final View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter gives each row's button the id of the detail item it shows.
            View row = mButtons.findContainingItemView(v);
            if (row != null) {
                onDetailButton(((DetailButtonsAdapter.MyViewHolder) mButtons.getChildViewHolder(row)).customButton.getId());
            }
        }
    };

    private void refreshButtons() {
        mButtonsAdapter.refreshlist(items);
        mButtonsAdapter.notifyDataSetChanged();
    }

    private void onDetailButton(int id) {
        if (id == com.jalnono.eccore.R.id.detail_fav) {
            // Follow / unfollow, allowed to attendees of the event only (FavoriteManager shows the
            // login or not-attendee alert otherwise). The button changes at once; the reply
            // settles the local row in onResponse.
            FavoriteManager.getInstance(this).manageFavourites(mEventId, 2, mAttendee.getUser_id(), this, this, getFavItem());
            refreshButtons();
        } else if (id == com.jalnono.eccore.R.id.detail_note) {
            if (isUserAllowed(this, this)) {
                NoteFragment noteFragment = NoteFragment.newInstance(NOTES_TYPE, mAttendee.getId(), mEventId, 0,
                        mNotes != null && mNotes.contains(mAttendee.getId()));
                noteFragment.setListener(this);
                noteFragment.show(getSupportFragmentManager(), "NoteFragment");
            }
        } else if (id == com.jalnono.eccore.R.id.detail_share) {
            if (Utils.isOnline(this)) {
                VolleyConnector.getInstance(this).addToRequestQueue(ShareService.getShareAttendeeRequest(this, this, mEventId, mAttendee.getId()));
            } else {
                // The link stored by an earlier share.
                Share share = ORMShare.getInstance(this).getShare(mAttendee.getId(), "attendee");
                if (share != null) {
                    share(share.getUrl());
                } else {
                    showUserAlert(getString(R.string.error_no_connection), this);
                }
            }
        } else if (id == com.jalnono.eccore.R.id.detail_linkedin) {
            openLink(mAttendee.getLinkedin(), "http://");
        } else if (id == com.jalnono.eccore.R.id.detail_twitter) {
            openLink(mAttendee.getAttendeeTwitter(), "https://twitter.com/");
        } else if (id == com.jalnono.eccore.R.id.detail_facebook) {
            openLink(mAttendee.getAttendeeFacebook(), "http://");
        } else if (id == com.jalnono.eccore.R.id.detail_google) {
            openLink(mAttendee.getAttendeeGoogleplus(), "http://");
        } else if (id == com.jalnono.eccore.R.id.detail_chat) {
            // The conversation with the attendee is named by their user id.
            RoutingManager.getInstance().openChatActivity(this, mAttendee.getUser_id(), mAttendee.getUser_id(), mEventId, StaticResources.STATE_ATTENDEES);
        }
    }

    private void share(String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mAttendee.getFullName());
        send.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(send, getString(R.string.attendee_share_title)));
    }

    /**
     * Attendee record (0) or share link (14).
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        dismissProgress();
        if (requestCode == 14 && response instanceof String) {
            share((String) response);
        } else if (response instanceof Attendee) {
            String bio = ((Attendee) response).getLong_bio();
            if (hasText(bio)) {
                showText(mBio, bio);
            }
        }
    }

    /**
     * Follow (6) or unfollow (7) answered: the local row is settled as the list does it.
     */
    @Override
    public void onResponse(Object response, int requestCode, String itemId) {
        FavoriteManager favoriteManager = FavoriteManager.getInstance(this);
        if (requestCode == 7) {
            favoriteManager.removeAttendeeFromFavorites(itemId);
        } else if (requestCode == 6) {
            favoriteManager.addAttendeeToFavorites(itemId, "0");
        }
    }

    @Override
    public void onError(String error) {
        dismissProgress();
    }

    /**
     * The note dialog closed: the note button shows whether the attendee now has a note.
     */
    @Override
    public void onRefreshRequest() {
        items = getUpdatedItemsArray(mAttendee.getId(), NOTES_TYPE, mButtons);
        refreshButtons();
    }

    @Override
    public void onMenuClicked() {
        finish();
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        RoutingManager.getInstance().openMainActivityAndLogin(context, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }
}
