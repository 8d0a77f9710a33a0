/*
 * Shows one sponsor of the current event with a row of action buttons and a list of its files.
 * onCreate looks up the sponsor from the "sponsor" extra among the stored sponsors and closes the
 * screen if none matches. It then fills a header above the files list, sets the base activity's
 * button flags, builds the button row from them, and queues the file and share requests when
 * online. Those requests answer through onResponse(Object, int), which reads the stored files or
 * share state again; favourite toggles answer through the three-argument onResponse. The notes
 * dialog reports back through onRefreshRequest, and menu and login requests hand over to
 * RoutingManager and finish this activity.
 */
package com.jalnono.sponsors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.attendees.adapter.DetailButtonsAdapter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDetailActivity;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMMedia;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.database.ORMsponsors;
import com.jalnono.eccore.fragment.NoteFragment;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.model.Files;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.services.FilesService;
import com.jalnono.eccore.services.ShareService;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.sponsors.adapter.SponsorFilesAdapter;

import java.util.ArrayList;

/**
 * Detail of one sponsor: logo, name, description, the "detailSponsor" buttons (favourite, notes,
 * share, website and social links) and the sponsor's files. It is given only the sponsor id (extra
 * "sponsor") and finds the sponsor among the stored sponsors of the current event.
 */
public class SponsorsDetailActivity extends BaseDetailActivity implements IMenuIconActionBar, IRefreshBack,
        IUserRegistrationBack, VolleyResponseListener, VolleyResponseListenerLike {

    /** Resource type of the sponsor's notes and share link. */
    private static final String RESOURCE_TYPE = "sponsor";
    /** FilesService and ORMMedia type of sponsor files. */
    private static final int FILES_TYPE = 0;

    /**
     * Set once in onCreate; every button action, refresh and service request below uses its id.
     */
    private Sponsor mSponsor;
    private RecyclerView mButtons;
    /**
     * Keeps the items array in use; refreshButtons gives it a rebuilt array.
     */
    private DetailButtonsAdapter mButtonsAdapter;
    private SponsorFilesAdapter mFilesAdapter;
    /**
     * Hidden whenever the sponsor has no stored files, so an empty list shows no heading.
     */
    private TextView mFilesTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_detail);

        // Must be set before findSponsor, since the lookup only searches this event's sponsors.
        mEventId = MainApplication.getCurrent().getEventId();
        mSponsor = findSponsor(getIntent().getStringExtra("sponsor"));
        // The return matters: without it, the rest of onCreate would dereference a null sponsor
        // after finish().
        if (mSponsor == null) {
            finish();
            return;
        }

        ActionBar bar = getSupportActionBar();
        setActionBarStyle(mEventId, this);
        Utils.setStatusBarCustomColor(this, mEventId);
        setTitle(bar, ORMMenu.getInstance(this).getItemTitle(mEventId, "sponsors"), mEventId);
        setMenuIcon(bar, this, mEventId);
        setFirebaseAnalitycs(mEventId, mSponsor.getId());

        ListView filesList = (ListView) findViewById(R.id.sponsor_detail_files);
        // Inflated with the list as parent but not attached, so addHeaderView can add it with the
        // list's layout params.
        View header = LayoutInflater.from(this).inflate(R.layout.header_sponsor_detail, filesList, false);
        // The header is added as not selectable, so taps on it never reach onItemClick. It takes
        // list position 0, which is why the click handler uses parent.getItemAtPosition rather
        // than an adapter index.
        filesList.addHeaderView(header, null, false);

        ImageView logo = (ImageView) header.findViewById(R.id.sponsor_detail_image);
        TextView title = (TextView) header.findViewById(R.id.sponsor_detail_title);
        TextView description = (TextView) header.findViewById(R.id.sponsor_detail_description);
        mButtons = (RecyclerView) header.findViewById(R.id.sponsor_detail_buttons);
        mFilesTitle = (TextView) header.findViewById(R.id.sponsor_detail_files_title);

        // Same test as the sponsors list: the bare site root means the sponsor has no logo.
        if (mSponsor.getImage() == null || mSponsor.getImage().equals("https://events.example")) {
            logo.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(mSponsor.getImage()).into(logo);
        }
        title.setText(mSponsor.getTitle());
        showText(description, mSponsor.getDescription());

        // The flags pick the buttons of the "detailSponsor" row; favourites and notes follow the
        // event's privileges.
        isFavourite = getFavoriteManager().isFavouriteSponsor(mSponsor.getId());
        hasShare = ORMShare.getInstance(this).hasShare(RESOURCE_TYPE, mSponsor.getId());
        hasWebsite = hasText(mSponsor.getLink());
        hasLinkedin = hasText(mSponsor.getLinkedin_url());
        hasTwitter = hasText(mSponsor.getTwitter_url());
        hasFacebook = hasText(mSponsor.getFacebook_url());
        hasYoutube = hasText(mSponsor.getYoutube_url());
        hasInstagram = hasText(mSponsor.getInstagram_url());
        items = getActivityButtonsArray("detailSponsor");
        // Marks the notes button when the user already wrote a note on this sponsor.
        items = getUpdatedItemsArray(mSponsor.getId(), RESOURCE_TYPE, mButtons);
        mButtonsAdapter = new DetailButtonsAdapter(this, items, mEventId);
        mButtons.setAdapter(mButtonsAdapter);
        // Registered during onCreate, before the first layout pass, so the first rows the
        // RecyclerView attaches get their click listeners too.
        listenToButtons();

        mFilesAdapter = new SponsorFilesAdapter(this, mEventId);
        filesList.setAdapter(mFilesAdapter);
        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Files file = (Files) parent.getItemAtPosition(position);
                if (file != null) {
                    // A file row opens its URL through the same openLink the website button uses.
                    openLink(file.getUrl(), "https://");
                }
            }
        });
        // Shows what is already stored at once; the network answers later call refreshFiles again.
        refreshFiles();

        // The files and the share link are stored by the services, then shown from the database.
        if (Utils.isOnline(this)) {
            // The files request answers with code 25 and the share request with code 14 in
            // onResponse(Object, int) below.
            VolleyConnector.getInstance(this).addToRequestQueue(
                    FilesService.getRequest(this, this, mEventId, mSponsor.getId(), FILES_TYPE));
            VolleyConnector.getInstance(this).addToRequestQueue(
                    ShareService.getShareSponsorRequest(this, this, mEventId, mSponsor.getId()));
        }
    }

    /**
     * The stored sponsor of the current event with this id, or null.
     */
    private Sponsor findSponsor(String sponsorId) {
        // A linear scan over the event's sponsors. Ids that are null are skipped, and a null
        // sponsorId matches nothing, because equals(null) is false, so onCreate finishes.
        for (Sponsor sponsor : ORMsponsors.getInstance(this).getSponsors(mEventId)) {
            if (sponsor.getId() != null && sponsor.getId().equals(sponsorId)) {
                return sponsor;
            }
        }
        return null;
    }

    /**
     * A tap anywhere on a button of the row (its image carries the button's detail id) runs that
     * button's action.
     */
    private void listenToButtons() {
        mButtons.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View row) {
                // One listener is shared by the row and its children. A child that handles clicks
                // itself would otherwise swallow the tap.
                View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than when the row attaches, so a
                        // recycled row acts for the item it currently shows. NO_POSITION means the
                        // row is no longer bound, and the tap is ignored.
                        int position = mButtons.getChildAdapterPosition(row);
                        if (position != RecyclerView.NO_POSITION) {
                            onDetailButton(mButtonsAdapter.getItem(position).getIdDetail());
                        }
                    }
                };
                row.setOnClickListener(click);
                if (row instanceof ViewGroup) {
                    // Only direct children get the listener; deeper descendants keep their own
                    // click handling.
                    for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                        ((ViewGroup) row).getChildAt(i).setOnClickListener(click);
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
    }

    private void onDetailButton(int detailId) {
        // Type 4 marks a sponsor for FavoriteManager, as the schedule adapter passes 0 for a
        // session. The server answer comes back as code 4 or 5 to the three-argument onResponse.
        if (detailId == R.id.detail_fav) {
            // FavoriteManager checks the user, stores the change, queues the like request and
            // switches the button's icon.
            getFavoriteManager().manageFavourites(mEventId, 4, mSponsor.getId(), this, this, getFavItem());
            // Redraws the row so the icon switched by FavoriteManager is shown.
            mButtonsAdapter.notifyDataSetChanged();
        } else if (detailId == R.id.detail_note) {
            if (isUserAllowed(this, this)) {
                // Read from the database at tap time, so a note saved in an earlier dialog counts.
                boolean hasNote = ORMNotes.getInstance(this).getResourcesWithNotes(RESOURCE_TYPE).contains(mSponsor.getId());
                NoteFragment note = NoteFragment.newInstance(RESOURCE_TYPE, mSponsor.getId(), mEventId, 0, hasNote);
                // On close, the dialog calls onRefreshRequest, which rebuilds the buttons and
                // their notes mark.
                note.setListener(this);
                note.show(getSupportFragmentManager(), "NoteFragment");
            }
        } else if (detailId == R.id.detail_share) {
            // The share link itself was stored by ShareService; this sends the sponsor's id, type
            // and title.
            share(mSponsor.getId(), RESOURCE_TYPE, mSponsor.getTitle());
        } else if (detailId == R.id.detail_web) {
            openLink(mSponsor.getLink(), "https://");
        } else if (detailId == R.id.detail_linkedin) {
            // Each social button passes openLink its stored value plus its own network's site root
            // as the second argument.
            openLink(mSponsor.getLinkedin_url(), "https://www.linkedin.com/");
        } else if (detailId == R.id.detail_twitter) {
            openLink(mSponsor.getTwitter_url(), "https://twitter.com/");
        } else if (detailId == R.id.detail_facebook) {
            openLink(mSponsor.getFacebook_url(), "https://www.facebook.com/");
        } else if (detailId == R.id.detail_youtube) {
            openLink(mSponsor.getYoutube_url(), "https://www.youtube.com/");
        } else if (detailId == R.id.detail_instagram) {
            openLink(mSponsor.getInstagram_url(), "https://www.instagram.com/");
        }
    }

    private void refreshFiles() {
        // Files are stored by type and owner id, so this reads only this sponsor's files; an empty
        // result hides the heading below.
        ArrayList<Files> files = ORMMedia.getInstance(this).getMediaFromResource(FILES_TYPE, mSponsor.getId());
        mFilesAdapter.refresh(files);
        mFilesTitle.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void refreshButtons() {
        // Recomputes the items from the current flags and stored notes; refreshlist then hands
        // them to the adapter before the redraw.
        items = getUpdatedItemsArray(mSponsor.getId(), RESOURCE_TYPE, mButtons);
        mButtonsAdapter.refreshlist(items);
        mButtonsAdapter.notifyDataSetChanged();
    }

    /**
     * Files (code 25) and the share link (code 14) arrive here once stored.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        if (requestType == 25) {
            refreshFiles();
        } else if (requestType == 14) {
            // Set before the rebuild because the service has just stored the link;
            // getUpdatedItemsArray then includes the share button.
            hasShare = true;
            refreshButtons();
        }
    }

    /**
     * Like requests: code 4 confirms the added favourite, code 5 the removed one.
     */
    @Override
    public void onResponse(Object response, int requestType, String itemId) {
        if (requestType == 4) {
            // Stored with "0", as the schedule adapter does when a session addition is confirmed.
            getFavoriteManager().addSponsorToFavorites(itemId, "0");
        } else if (requestType == 5) {
            // Code 5 is the sponsor counterpart of the removal answer; the local favourite is
            // dropped only once the server confirms.
            getFavoriteManager().removeSponsorFromFavorites(itemId);
        }
    }

    @Override
    public void onError(String message) {
    }

    /**
     * The notes dialog closed: the notes button shows whether a note is stored now.
     */
    @Override
    public void onRefreshRequest() {
        // Rebuilds the row so the notes button shows whether a note is stored now.
        refreshButtons();
    }

    @Override
    public void onMenuClicked() {
        RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
        // Finishing keeps this detail screen from staying underneath the main activity with its
        // menu open.
        finish();
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Called when a favourite or a note needs a logged-in user; the main activity shows the
        // login and this screen closes.
        RoutingManager.getInstance().openMainActivityAndLogin(this, 1);
        finish();
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }
}
