/*
 * Shows one agenda session, passed as a serialized Session in the intent. The screen covers its
 * header fields, stream colour, description, action buttons, speakers, documents and, when
 * allowed, a rating bar. onCreate binds the views and fills each section from local storage. When
 * online, it also queues requests for the session's speakers and documents, and when those answer,
 * onResponse fills the sections again from storage. The same method uses the request id to route
 * share links, the survey page and the user's stored rating. Favourite answers come back through
 * the three-argument onResponse instead. The banner receiver and banner service are active only
 * between onResume and onPause.
 */
package com.jalnono.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.attendees.adapter.DetailButtonsAdapter;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDetailActivity;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.DetailItem;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMMedia;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMRooms;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.fragment.NoteFragment;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.BannerManager;
import com.jalnono.eccore.manager.CalendarManager;
import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.eccore.model.Banner;
import com.jalnono.eccore.model.Files;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Share;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.FilesService;
import com.jalnono.eccore.services.PonentsService;
import com.jalnono.eccore.services.RateService;
import com.jalnono.eccore.services.ShareService;
import com.jalnono.eccore.services.SurveysService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.ponents.adapter.PonentsListAdapter;
import com.jalnono.ponents.adapter.SpeakerFilesAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Detail of one agenda session ("client" extra): title, stream, date and hours, room, description,
 * its speakers and documents, and the buttons BaseDetailActivity builds for "detailSession":
 * favourite, note, share, add to calendar and survey, plus the rating when the event rates
 * sessions. The banner strip rotates at the bottom.
 */
public class SessionDetailActivity extends BaseDetailActivity implements IMenuIconActionBar, IRefreshBack, IUserRegistrationBack, VolleyResponseListener, VolleyResponseListenerLike {

    /** Banner */
    private ImageView bannerImage;
    /**
     * Banner views handed to BannerManager on each resume; bannerImage is the view the broadcast
     * receiver loads new images into.
     */
    private RelativeLayout bannerLayout;
    private LinearLayout bannerMarginLayout;

    /**
     * Set from the "fromfavs" extra; it only decides where onBackPressed routes.
     */
    private boolean isfromFavs = false;

    /**
     * Read from the "client" extra; onCreate takes its event id at once, so the extra must be
     * present.
     */
    private Session mSession;
    private TextView mTitle;
    private TextView mSchedule;
    private TextView mRoom;
    private TextView mDescription;
    private RecyclerView mButtons;
    private DetailButtonsAdapter mButtonsAdapter;
    private LinearLayout mRateLayout;
    private RatingBar mRate;
    private TextView mSpeakersLabel;
    private LinearLayout mSpeakers;
    private TextView mFilesLabel;
    private LinearLayout mFiles;
    /** True while the rating bar is set from the backend, so that is not sent back. */
    private boolean settingRate = false;

    private void updateUI(Intent action) {
        // The broadcast names a banner by its "banner" extra; an id with no stored banner leaves
        // the current image in place.
        Banner banner = ORMBanner.getInstance(this).getBannerById(action.getStringExtra("banner"));
        if (banner != null) {
            Picasso.with(getApplicationContext()).load(banner.getImagePath()).into(bannerImage);
        }
    }

    /**
     * Receives the rotation of the banner service between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSession = (Session) bundle.getSerializable("client");
            isfromFavs = bundle.getBoolean("fromfavs", false);
        }
        // The buttons and every request below are for the session's event.
        mEventId = mSession.getEventId();

        setFirebaseAnalitycs(mEventId, mSession.getId());
        setGenerailFirebaseAnalitycs(FirebaseAnalyticsManager.getInstance(this).AGENDA_GENERAL_DETAIL, mEventId, mSession.getId());

        bannerImage = (ImageView) findViewById(R.id.content_banner);
        bannerLayout = (RelativeLayout) findViewById(R.id.view_banner);
        bannerMarginLayout = (LinearLayout) findViewById(R.id.margin_layout);
        mTitle = (TextView) findViewById(R.id.session_detail_title_text);
        mSchedule = (TextView) findViewById(R.id.session_detail_schedule);
        mRoom = (TextView) findViewById(R.id.session_detail_room);
        mDescription = (TextView) findViewById(R.id.session_detail_description);
        mButtons = (RecyclerView) findViewById(R.id.session_detail_buttons);
        mRateLayout = (LinearLayout) findViewById(R.id.session_detail_rate_layout);
        mRate = (RatingBar) findViewById(R.id.session_detail_rate);
        mSpeakersLabel = (TextView) findViewById(R.id.session_detail_speakers_label);
        mSpeakers = (LinearLayout) findViewById(R.id.session_detail_speakers);
        mFilesLabel = (TextView) findViewById(R.id.session_detail_files_label);
        mFiles = (LinearLayout) findViewById(R.id.session_detail_files);

        // The sections are filled only from local data. The two requests queued after them answer
        // as ids 1 and 25 in onResponse, which fills the speakers and documents again.
        setActionBarStyle(mEventId, this);
        showSession();
        buildButtons();
        showSpeakers();
        showFiles();
        setUpRate();

        if (Utils.isOnline(this)) {
            VolleyConnector.getInstance(this).addToRequestQueue(PonentsService.getPonentsOfSession(getApplicationContext(), this, mEventId, mSession.getId()));
            // Type 2 matches the resource type showFiles passes to ORMMedia for this session's
            // documents.
            VolleyConnector.getInstance(this).addToRequestQueue(FilesService.getRequest(getApplicationContext(), this, mEventId, mSession.getId(), 2));
        }
    }

    private void showSession() {
        String language = Utils.getISOLanguage(this);
        mTitle.setText(mSession.getTitle());

        String date = mSession.getFormattedDate();
        String hours = mSession.getFormattedOpeningCLose(language);
        // Both parts empty hides the line. One empty part leaves a leading or trailing space that
        // trim removes, so an empty date with hours "10:00 - 11:00" shows just the hours.
        if (date.equals("") && hours.equals("")) {
            mSchedule.setVisibility(View.GONE);
        } else {
            mSchedule.setText((date + " " + hours).trim());
        }

        if (mSession.getRoom().equals("")) {
            mRoom.setVisibility(View.GONE);
        } else {
            mRoom.setText(ORMRooms.getInstance(this).getRoomName(mSession.getRoom(), mEventId));
        }

        TextView streamText = (TextView) findViewById(R.id.session_detail_stream_text);
        View streamView = findViewById(R.id.session_detail_stream_view);
        Stream stream = null;
        // A null or empty stream id, or an id with no stored stream, hides both the stream name
        // and the colour bar.
        if (mSession.getEvent_stream_id() != null && !mSession.getEvent_stream_id().equals(""))
            stream = getDatabaseHandler(this).getStreamsbyStreamId(mSession.getEvent_stream_id());
        if (stream == null) {
            streamText.setVisibility(View.GONE);
            streamView.setVisibility(View.GONE);
        } else {
            streamText.setText(stream.getName());
            try {
                // Color.parseColor throws on a colour string it cannot read, and on a null one; in
                // either case only the colour bar is hidden and the stream name stays.
                streamView.setBackgroundColor(Color.parseColor(stream.getColor()));
            } catch (RuntimeException e) {
                streamView.setVisibility(View.GONE);
            }
        }

        // The short description is used only when the full one is null; an empty full description
        // is shown as empty, with no fallback.
        String description = mSession.getDescription() != null ? mSession.getDescription() : mSession.getShort_description();
        mDescription.setText(description != null ? description : "");
    }

    /**
     * The session's buttons. What BaseDetailActivity reads itself (favourite and note privileges,
     * the calendar switch) it reads; the rest is set here first.
     */
    private void buildButtons() {
        // These flags are fields inherited from BaseDetailActivity and are set before items is
        // built from the "detailSession" buttons.
        isFavourite = getFavoriteManager().isFavouriteSession(mSession.getId());
        // A link is fetched when online; offline one stored earlier can still be shared.
        hasShare = Utils.isOnline(this) || ORMShare.getInstance(this).hasShare("session", mSession.getId());
        hasSurveys = ORMConfig.getInstance(this).getSurveySessionOrSpeaker(mEventId, true);
        items = getActivityButtonsArray("detailSession");
        // Must run after items exists, since it replaces the entry under key 2 in that map.
        refreshNoteItem();

        mButtonsAdapter = new DetailButtonsAdapter(this, items, mEventId);
        // GridLayoutManager rejects a span count below 1, so a zero or negative numColums falls
        // back to one column.
        mButtons.setLayoutManager(new GridLayoutManager(this, numColums > 0 ? numColums : 1));
        mButtons.setAdapter(mButtonsAdapter);
        // Each button, and the label under it, opens what its DetailItem id names; the id of the
        // image is that DetailItem id (DetailButtonsAdapter sets it).
        final View.OnClickListener onButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findContainingItemView climbs from the tapped row or child to its row. A view no
                // longer in the list gives NO_POSITION, so a tap during a refresh is ignored
                // instead of opening the wrong button.
                View item = mButtons.findContainingItemView(v);
                int position = item == null ? RecyclerView.NO_POSITION : mButtons.getChildAdapterPosition(item);
                if (position != RecyclerView.NO_POSITION) {
                    onButtonClicked(mButtonsAdapter.getItem(position).getIdDetail());
                }
            }
        };
        // Listeners are attached as rows attach to the window, so recycled rows keep working. Only
        // the row and its direct children get one, not views nested deeper.
        mButtons.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onButton);
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        ((ViewGroup) view).getChildAt(i).setOnClickListener(onButton);
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * The note button (key 2) shows whether this session has a note of the user.
     */
    private void refreshNoteItem() {
        // Nothing happens when the button set has no key 2, so no note button is ever added here.
        if (items.containsKey(2)) {
            if (hasNote()) {
                items.put(2, new DetailItem(getString(R.string.notes_read), R.drawable.ic_detail_note_added, R.id.detail_note));
            } else {
                items.put(2, new DetailItem(getString(R.string.notes), R.drawable.ic_detail_note, R.id.detail_note));
            }
        }
    }

    /**
     * Reloads the ids of all sessions with a note into the inherited mNotes on each call, so a
     * note saved in the dialog is seen on the next refresh.
     */
    private boolean hasNote() {
        mNotes = ORMNotes.getInstance(getApplicationContext()).getResourcesWithNotes("session");
        return mNotes.contains(mSession.getId());
    }

    private void redrawButtons() {
        // The adapter gets the same map and is told to draw all rows again, which picks up the
        // replaced note item or the changed favourite icon.
        mButtonsAdapter.refreshlist(items);
        mButtonsAdapter.notifyDataSetChanged();
    }

    private void onButtonClicked(int id) {
        if (id == R.id.detail_fav) {
            // Type 0 is a session. The button's icon is switched by the manager, which stores the
            // pending state and answers in onResponse(Object, int, String).
            getFavoriteManager().manageFavourites(mEventId, 0, mSession.getId(), this, this, getFavItem());
            redrawButtons();
        } else if (id == R.id.detail_note) {
            // This activity is passed as the registration callback, whose
            // onUserRegistrationRequest below opens the login screen.
            if (isUserAllowed(this, this)) {
                // hasNote tells the dialog whether a note already exists; the listener set next
                // makes onRefreshRequest run when the dialog closes.
                NoteFragment note = NoteFragment.newInstance("session", mSession.getId(), mEventId, 0, hasNote());
                note.setListener(this);
                note.show(getSupportFragmentManager(), "NoteFragment");
            }
        } else if (id == R.id.detail_share) {
            // Online, a fresh link is asked for and returns as request 14. Offline, a stored link
            // is shared if there is one, and otherwise the no-connection alert shows.
            if (Utils.isOnline(this)) {
                VolleyConnector.getInstance(this).addToRequestQueue(ShareService.getShareSessionRequest(getApplicationContext(), this, mEventId, mSession.getId()));
            } else {
                Share share = ORMShare.getInstance(this).getShare(mSession.getId(), "session");
                if (share != null) {
                    shareLink(share.getUrl());
                } else {
                    showUserAlert(getString(R.string.error_no_connection), this);
                }
            }
        } else if (id == R.id.detail_calendar) {
            CalendarManager.addToCalendar(this, mSession, mEventId, this, this);
        } else if (id == R.id.detail_survey) {
            if (isUserAllowed(this, this)) {
                // The survey page is named by the user, as the post-event survey is; the URL comes
                // back at once with code 24.
                User user = ORMUser.getInstance(this).getUser();
                SurveysService.getEventSessionSurveysRequest(this, this, mEventId, mSession.getId(), user.getId());
            }
        }
    }

    private void shareLink(String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mSession.getTitle());
        // The title goes both in the subject and before the URL in the text, so apps that ignore
        // EXTRA_SUBJECT still show it; the chooser asks for the target app every time.
        send.putExtra(Intent.EXTRA_TEXT, mSession.getTitle() + " " + url);
        startActivity(Intent.createChooser(send, getString(R.string.session_detail_share)));
    }

    /**
     * The session's speakers as stored, drawn by the speakers list's rows.
     */
    private void showSpeakers() {
        ArrayList<Ponent> ponents = getDatabaseHandler(this).getPonentsSessionList(mSession.getId());
        // Old rows are removed before the empty check, so a refresh that finds no speakers also
        // clears the rows drawn earlier.
        mSpeakers.removeAllViews();
        if (ponents == null || ponents.isEmpty()) {
            mSpeakersLabel.setVisibility(View.GONE);
            return;
        }
        mSpeakersLabel.setVisibility(View.VISIBLE);
        // The adapter only builds rows here: each getView call with no view to reuse makes a fresh
        // row, added to a plain LinearLayout so no scrolling list is nested in the screen.
        PonentsListAdapter adapter = new PonentsListAdapter(this, mEventId, true, this,
                ORMNotes.getInstance(getApplicationContext()).getResourcesWithNotes("speaker"));
        adapter.refresh(ponents);
        for (int i = 0; i < adapter.getCount(); i++) {
            mSpeakers.addView(adapter.getView(i, null, mSpeakers));
        }
    }

    /**
     * The session's documents as stored; a tap opens the document.
     */
    private void showFiles() {
        ArrayList<Files> files = ORMMedia.getInstance(this).getMediaFromResource(2, mSession.getId());
        // Cleared before the empty check for the same reason as the speakers, so a refresh with no
        // documents leaves no stale rows.
        mFiles.removeAllViews();
        if (files == null || files.isEmpty()) {
            mFilesLabel.setVisibility(View.GONE);
            return;
        }
        mFilesLabel.setVisibility(View.VISIBLE);
        SpeakerFilesAdapter adapter = new SpeakerFilesAdapter(this, mEventId);
        adapter.refresh(files);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, mFiles);
            // A final copy per row, so each listener keeps its own file; a null or empty URL makes
            // the tap do nothing.
            final Files file = adapter.getItem(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.getUrl() != null && !file.getUrl().equals("")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getUrl())));
                    }
                }
            });
            mFiles.addView(row);
        }
    }

    /**
     * The rating shows when the event rates sessions and the user attends it; the user's rating is
     * read from the backend and a change is sent back.
     */
    private void setUpRate() {
        // hasPrivilegesForRate and status are inherited fields. The rating needs the privilege,
        // attendee status and a stored user; otherwise the layout stays hidden, and no listener or
        // request is set up.
        hasPrivilegesForRate = getEventPrivileges(mEventId).getRate();
        final User user = ORMUser.getInstance(this).getUser();
        if (!hasPrivilegesForRate || status != ORMUser.STATUS_ATTENDEE || user == null) {
            mRateLayout.setVisibility(View.GONE);
            return;
        }
        mRateLayout.setVisibility(View.VISIBLE);
        mRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is false when setRating is called from code, so the value loaded in
                // onResponse is not sent back as a new rating.
                if (!fromUser || settingRate) {
                    return;
                }
                if (Utils.isOnline(SessionDetailActivity.this)) {
                    VolleyConnector.getInstance(SessionDetailActivity.this).addToRequestQueue(
                            RateService.getPutUpdateSessionRateRequest(getApplicationContext(), String.valueOf((int) rating), mSession.getId(), user.getId()));
                } else {
                    showUserAlert(getString(R.string.error_no_connection), SessionDetailActivity.this);
                }
            }
        });
        if (Utils.isOnline(this)) {
            // The answer is request 11 in onResponse, which puts the user's stored rating on the
            // bar.
            VolleyConnector.getInstance(this).addToRequestQueue(RateService.getSessionRateRequest(getApplicationContext(), this, user.getId(), mSession.getId()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.s_action_search);
        MenuItem filterItem = menu.findItem(R.id.s_action_filter);
        // The shared main menu is reused with search and filter hidden, as the screen has neither.
        menuItem.setVisible(false);
        filterItem.setVisible(false);

        setMenuIcon(getSupportActionBar(), this, mEventId);
        // The title is the menu's "agenda" entry for this event, so it matches the agenda screen's
        // name.
        setTitle(getSupportActionBar(), ORMMenu.getInstance(this).getItemTitle(mEventId, "agenda"), mEventId);
        return true;
    }

    @Override
    public void onMenuClicked() {
        RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
    }

    /**
     * The note dialog closed: the note button follows.
     */
    @Override
    public void onRefreshRequest() {
        // The note item is replaced before the adapter redraws, so the button shows the note state
        // after the dialog.
        refreshNoteItem();
        redrawButtons();
    }

    @Override
    public void onResponse(Object response, int requestId) {
        // 1 speakers of the session, 25 its documents, 14 the share link, 24 the survey page,
        // 11 the user's rating.
        if (requestId == 1) {
            showSpeakers();
        } else if (requestId == 25) {
            showFiles();
        } else if (requestId == 14) {
            shareLink((String) response);
        } else if (requestId == 24) {
            RoutingManager.getInstance().openSurveyActivity(this, mEventId, (String) response, 0);
        } else if (requestId == 11) {
            // settingRate is raised before setRating and lowered in finally, so even an answer
            // that cannot be parsed leaves it false; an answer of "4" shows 4.0 stars.
            try {
                settingRate = true;
                mRate.setRating(Float.parseFloat(String.valueOf(response)));
            } catch (RuntimeException e) {
                Utils.printMessage(e.getMessage());
            } finally {
                settingRate = false;
            }
        }
    }

    /**
     * The answer to a favourite: 1 confirms a removal, 0 an addition, stored as synced ("0").
     */
    @Override
    public void onResponse(Object response, int requestId, String itemId) {
        if (requestId == 1) getFavoriteManager().removeSessionFromFavorites(itemId);
        else if (requestId == 0) getFavoriteManager().addSessionToFavorites(itemId, "0");
    }

    @Override
    public void onError(String error) {
        Utils.printMessage(error);
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        RoutingManager.getInstance().openMainActivityAndLogin(this, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the banner service and registers the receiver. onPause undoes both,
        // so a paused activity gets no banner broadcasts and the receiver is never registered
        // twice.
        BannerManager.getInstance(this).startService(bannerLayout, bannerMarginLayout, null);
        registerReceiver(broadcastReceiver, new IntentFilter("com.jalnono.banner"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(broadcastReceiver);
        BannerManager.getInstance(this).stopService();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // As the meeting detail: back to my agenda when opened from it, else to the agenda.
        if (isfromFavs) RoutingManager.getInstance().openMainActivityAndMenu(this, 16);
        else RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_AGENDA);
        // After the main activity has been opened, the default back handling finishes this
        // activity.
        super.onBackPressed();
    }
}
