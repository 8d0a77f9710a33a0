/*
 * Shows one speaker passed in the intent and reacts to its detail buttons. onCreate sets the
 * base's button flags, builds the button grid, the rating bar and the session and file rows from
 * stored data, then queues the backend requests when online. Replies arrive in the two-argument
 * onResponse by request code and replace the sessions, files, rating, share state or open the
 * survey. Like replies go to the three-argument onResponse, which updates FavoriteManager. Taps go
 * through onDetailButton, and a changed note or share link comes back through onRefreshRequest,
 * which rebuilds the button items.
 */
package com.jalnono.ponents;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.attendees.adapter.DetailButtonsAdapter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDetailActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMMedia;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.fragment.NoteFragment;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.model.Files;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.SessionPonent;
import com.jalnono.eccore.model.Share;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.FilesService;
import com.jalnono.eccore.services.PonentsService;
import com.jalnono.eccore.services.RateService;
import com.jalnono.eccore.services.ShareService;
import com.jalnono.eccore.services.SurveysService;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.ponents.adapter.SessionListAdapter;
import com.jalnono.ponents.adapter.SpeakerFilesAdapter;
import com.jalnono.schedule.SessionDetailActivity;

import java.util.ArrayList;

/**
 * Detail of one speaker ("detailPonentes" buttons): photo, name, role, company and bio; the
 * buttons for favourite, notes, share, survey, mail and social links; the user's rating; the
 * speaker's sessions and files. Stored data shows first and the backend replies replace it.
 */
public class PonentsDetailActivity extends BaseDetailActivity implements IMenuIconActionBar, IRefreshBack, IUserRegistrationBack, VolleyResponseListener, VolleyResponseListenerLike {

    /** The Ponent (Serializable) to show. */
    public static final String EXTRA_PONENT = "ponent";
    /** Resource type of speakers in notes, shares and surveys. */
    private static final String RESOURCE_TYPE = "speaker";
    /** Number of the speakers' kind in FavoriteManager, FilesService, NoteFragment and SurveyActivity. */
    private static final int TYPE_SPEAKER = 1;

    /**
     * Must be present in the intent, because onCreate reads from it at once.
     */
    private Ponent mPonent;
    private RecyclerView mButtons;
    private DetailButtonsAdapter mButtonsAdapter;
    private SessionListAdapter mSessionsAdapter;
    private SpeakerFilesAdapter mFilesAdapter;
    private RatingBar mRate;
    /**
     * The rating last shown or sent, kept as text so it can be restored when a user without access
     * moves the stars.
     */
    private String mRateValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ponents_detail);

        mPonent = (Ponent) getIntent().getSerializableExtra(EXTRA_PONENT);
        // A speaker without its own event id falls back to the application's current event.
        mEventId = mPonent.getEvent_id();
        if (mEventId == null || mEventId.equals("")) {
            mEventId = MainApplication.getCurrent().getEventId();
        }
        String id = mPonent.getId();

        setActionBarStyle(mEventId, this);
        setFirebaseAnalitycs(mEventId, id);

        // The stock avatar path is not fetched, as in the speakers list.
        final String photoPath = "/img/user2.png".equals(mPonent.getPhoto_url()) ? "" : mPonent.getPhoto_url();
        // Concatenating with "" always gives Glide a string, even for a null photo url.
        Glide.with(this)
                .load("" + photoPath)
                .placeholder(Styles.getInstance().getDrawableColorEvent(getResources().getDrawable(R.drawable.img_user_default), mEventId))
                .bitmapTransform(new CropCircleTransformation(this))
                .into((CustomImageView) findViewById(R.id.ponent_detail_image));
        ((TextView) findViewById(R.id.ponent_detail_name)).setText(mPonent.getFullName());
        ((TextView) findViewById(R.id.ponent_detail_role)).setText(mPonent.getRoleString());
        ((TextView) findViewById(R.id.ponent_detail_company)).setText(mPonent.getCompanyString());
        ((TextView) findViewById(R.id.ponent_detail_description)).setText(mPonent.getDescription());

        // Buttons: the flags are set before the base builds the "detailPonentes" set from them.
        boolean hideRateSurvey = getResources().getBoolean(R.bool.hide_rate_survey_speakers);
        boolean hideShare = getResources().getBoolean(R.bool.hide_share);
        isFavourite = getFavoriteManager().isFavouritePonents(id);
        hasShare = !hideShare && ORMShare.getInstance(this).hasShare(RESOURCE_TYPE, id);
        hasSurveys = !hideRateSurvey && ORMConfig.getInstance(this).getSurveySessionOrSpeaker(mEventId, false);
        hasEmail = isSet(mPonent.getEmail());
        // LinkedIn needs both the event privilege and a non-blank url; the other social links need
        // only the url.
        hasLinkedin = getEventPrivileges(mEventId).getLinkedin() && isSet(mPonent.getLinkedin_url());
        hasTwitter = isSet(mPonent.getTwitter_url());
        hasFacebook = isSet(mPonent.getFacebook_url());
        hasYoutube = isSet(mPonent.getYoutube_url());
        hasInstagram = isSet(mPonent.getInstagram_url());

        mButtons = (RecyclerView) findViewById(R.id.ponent_detail_buttons);
        // The grid sits inside the scrolling page, so it scrolls with the page rather than on its
        // own.
        mButtons.setNestedScrollingEnabled(false);
        items = getActivityButtonsArray("detailPonentes");
        // The base's button list is then passed through getUpdatedItemsArray for this speaker, as
        // onRefreshRequest does again later.
        items = getUpdatedItemsArray(id, RESOURCE_TYPE, mButtons);
        mButtonsAdapter = new DetailButtonsAdapter(this, items, mEventId);
        mButtons.setAdapter(mButtonsAdapter);
        // The adapter has no click callback: each button row dispatches on its item's detail id.
        mButtons.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position on screen, valid also while a redraw is pending.
                        int position = mButtons.getChildLayoutPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            onDetailButton(mButtonsAdapter.getItem(position).getIdDetail());
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // Rating, where the event's privileges allow it.
        hasPrivilegesForRate = !hideRateSurvey && getEventPrivileges(mEventId).getRate();
        // Only the layout is hidden without the privilege; the stored rating is still loaded into
        // the bar.
        findViewById(R.id.ponent_detail_rate_layout).setVisibility(hasPrivilegesForRate ? View.VISIBLE : View.GONE);
        mRate = (RatingBar) findViewById(R.id.ponent_detail_rate);
        showRate(mPonent.getRate());
        mRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // setRating calls from showRate also reach this listener. Skipping them keeps the
                // shown value from being sent back.
                if (!fromUser) {
                    return;
                }
                // A user who is not allowed is sent to login, and the bar returns to the previous
                // value.
                if (isUserAllowed(PonentsDetailActivity.this, PonentsDetailActivity.this)) {
                    // Half stars are rounded to whole ones, so 3.5 becomes "4" and 2.4 becomes
                    // "2".
                    mRateValue = String.valueOf(Math.round(rating));
                    User user = ORMUser.getInstance(PonentsDetailActivity.this).getUser();
                    VolleyConnector.getInstance(PonentsDetailActivity.this).addToRequestQueue(
                            RateService.getPutUpdatePonentRateRequest(PonentsDetailActivity.this, mRateValue, mPonent.getId(), user.getId()));
                } else {
                    showRate(mRateValue);
                }
            }
        });

        // Sessions and files: stored rows first.
        mSessionsAdapter = new SessionListAdapter(this, mEventId);
        // The observer is registered before refresh, so the first change of each adapter already
        // draws its rows.
        showRows(mSessionsAdapter, (LinearLayout) findViewById(R.id.ponent_detail_sessions), findViewById(R.id.ponent_detail_sessions_title), false);
        mSessionsAdapter.refresh(getDatabaseHandler(this).getSessionBySpeaker("", id));

        mFilesAdapter = new SpeakerFilesAdapter(this, mEventId);
        showRows(mFilesAdapter, (LinearLayout) findViewById(R.id.ponent_detail_files), findViewById(R.id.ponent_detail_files_title), true);
        mFilesAdapter.refresh(ORMMedia.getInstance(this).getMediaFromResource(TYPE_SPEAKER, id));

        if (Utils.isOnline(this)) {
            VolleyConnector connector = VolleyConnector.getInstance(this);
            // Replies come back to onResponse and are matched there by request code.
            connector.addToRequestQueue(PonentsService.getSessionOfPonentsRequest(this, this, mEventId, id));
            connector.addToRequestQueue(FilesService.getRequest(this, this, mEventId, id, TYPE_SPEAKER));
            // The share link is asked for only when sharing is not hidden by the resource flag.
            if (!hideShare) {
                connector.addToRequestQueue(ShareService.getShareSpeakerRequest(this, this, mEventId, id));
            }
            User user = ORMUser.getInstance(this).getUser();
            // The user's rating is asked for only with the rate privilege and a stored user.
            if (hasPrivilegesForRate && user != null) {
                connector.addToRequestQueue(RateService.getPonentRateRequest(this, this, user.getId(), id));
            }
        }
    }

    /**
     * Null, empty and whitespace-only values such as "  " count as unset.
     */
    private static boolean isSet(String value) {
        return value != null && !value.trim().equals("");
    }

    /**
     * The raw text is kept even when it does not parse. Null or non-numeric text shows 0 stars,
     * while "4" shows 4.
     */
    private void showRate(String rate) {
        mRateValue = rate;
        float stars = 0;
        try {
            stars = Float.parseFloat(rate);
        } catch (Exception e) {
            // No rating yet.
        }
        mRate.setRating(stars);
    }

    /**
     * Shows the adapter's rows in a plain vertical layout inside the scroll view, again on every
     * change of the adapter; the title shows only when there are rows. File rows open the file,
     * session rows the session's detail.
     */
    private void showRows(final BaseAdapter adapter, final LinearLayout container, final View title, final boolean openFiles) {
        // Each change rebuilds every row from getView with no view to recycle, then attaches a
        // click handler to each.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                container.removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, container);
                    // Captured per row, so each click acts on the item drawn in that row.
                    final Object item = adapter.getItem(i);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (openFiles) {
                                // The files adapter must hold Files items and the sessions adapter
                                // SessionPonent items, or these casts fail.
                                openUrl(((Files) item).getUrl());
                            } else {
                                openSession(((SessionPonent) item).getId());
                            }
                        }
                    });
                    container.addView(row);
                }
                title.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** As an agenda row does: the session read from the database by its id. */
    private void openSession(String sessionId) {
        Intent intent = new Intent(this, SessionDetailActivity.class);
        // Unlike the agenda, the detail is told it was not opened from favourites.
        intent.putExtra("fromfavs", false);
        // Only the SessionPonent's id is used; the full session comes from the database.
        intent.putExtra("client", getDatabaseHandler(this).getSessionsbyId(sessionId));
        startActivity(intent);
    }

    private void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void onDetailButton(int detailId) {
        String id = mPonent.getId();
        if (detailId == R.id.detail_fav) {
            // FavoriteManager checks the user's status itself and sets the button's icon.
            getFavoriteManager().manageFavourites(mEventId, TYPE_SPEAKER, id, this, this, getFavItem());
            // Redraws the grid so the icon set by FavoriteManager shows.
            mButtonsAdapter.notifyDataSetChanged();
        } else if (detailId == R.id.detail_note) {
            if (isUserAllowed(this, this)) {
                // Tells NoteFragment whether this speaker already has a note. The fragment reports
                // changes back through onRefreshRequest.
                boolean hasNote = ORMNotes.getInstance(this).getResourcesWithNotes(RESOURCE_TYPE).contains(id);
                NoteFragment note = NoteFragment.newInstance(RESOURCE_TYPE, id, mEventId, TYPE_SPEAKER, hasNote);
                note.setListener(this);
                note.show(getSupportFragmentManager(), "NoteFragment");
            }
        } else if (detailId == R.id.detail_share) {
            // Without a stored share link the tap does nothing.
            Share share = ORMShare.getInstance(this).getShare(id, RESOURCE_TYPE);
            if (share != null) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, share.getUrl());
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        } else if (detailId == R.id.detail_survey) {
            if (isUserAllowed(this, this)) {
                // The URL comes back at once through onResponse (code 20).
                SurveysService.getEventSpeakerSurveysRequest(this, this, mEventId, id, ORMUser.getInstance(this).getUser().getId());
            }
        } else if (detailId == R.id.detail_mail) {
            // Opens a mail app addressed to the speaker's email.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mPonent.getEmail(), null)));
        } else if (detailId == R.id.detail_linkedin) {
            openUrl(mPonent.getLinkedin_url());
        } else if (detailId == R.id.detail_twitter) {
            openUrl(mPonent.getTwitter_url());
        } else if (detailId == R.id.detail_facebook) {
            openUrl(mPonent.getFacebook_url());
        } else if (detailId == R.id.detail_youtube) {
            openUrl(mPonent.getYoutube_url());
        } else if (detailId == R.id.detail_instagram) {
            openUrl(mPonent.getInstagram_url());
        }
    }

    /**
     * Redraws the buttons after a note or a share link changed them.
     */
    @Override
    public void onRefreshRequest() {
        items = getUpdatedItemsArray(mPonent.getId(), RESOURCE_TYPE, mButtons);
        mButtonsAdapter.refreshlist(items);
        mButtonsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared main menu with search and filter hidden; the title comes from the
        // "speakers" menu entry.
        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);
        menu.findItem(R.id.s_action_search).setVisible(false);
        menu.findItem(R.id.s_action_filter).setVisible(false);
        setMenuIcon(getSupportActionBar(), this, mEventId);
        setTitle(getSupportActionBar(), ORMMenu.getInstance(this).getItemTitle(mEventId, "speakers"), mEventId);
        return true;
    }

    @Override
    public void onMenuClicked() {
        // Goes back to the main activity at the menu state.
        RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Code 1 carries the speaker's sessions, 25 the files, 11 the user's rating, 14 a share
        // link and 20 the survey url.
        if (requestCode == 1) {
            mSessionsAdapter.refresh((ArrayList<SessionPonent>) response);
        } else if (requestCode == 25) {
            mFilesAdapter.refresh((ArrayList<Files>) response);
        } else if (requestCode == 11) {
            showRate((String) response);
        } else if (requestCode == 14) {
            // A share link now exists, so the grid is rebuilt to show the share button.
            hasShare = true;
            onRefreshRequest();
        } else if (requestCode == 20) {
            // Opens the survey url for the speaker kind.
            RoutingManager.getInstance().openSurveyActivity(this, mEventId, (String) response, TYPE_SPEAKER);
        }
    }

    /**
     * Like replies: code 2 confirms the add, code 3 the removal.
     */
    @Override
    public void onResponse(Object response, int requestCode, String itemId) {
        if (requestCode == 2) {
            // The confirmed favourite is stored with the value "0".
            getFavoriteManager().addPonentToFavorites(itemId, "0");
        } else if (requestCode == 3) {
            getFavoriteManager().removePonentFromFavorites(itemId);
        }
    }

    /**
     * A failed request leaves the stored data on screen.
     */
    @Override
    public void onError(String message) {
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Opens the main activity at its login, passing 1.
        RoutingManager.getInstance().openMainActivityAndLogin(this, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }
}
