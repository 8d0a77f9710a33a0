package com.jalnono.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.attendees.adapter.DetailButtonsAdapter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDetailActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMMedia;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.fragment.NoteFragment;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.Files;
import com.jalnono.eccore.services.FilesService;
import com.jalnono.eccore.services.ShareService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.sponsors.adapter.SponsorFilesAdapter;

import java.util.ArrayList;

/**
 * Detail of one exhibitor, given as the extra "exhibiotr" (spelt as its callers spell it) with the
 * extra "eventId": logo, name, company and role, stand, description, the "detailExhibitor" buttons
 * (favourite, notes, share, website, mail and social links) and the exhibitor's files.
 *
 * The platform keeps exhibitors as speakers of type "exhibitor": their likes go to the speaker
 * like URL (FavoriteManager) and their share link comes from the speaker share URL, stored under
 * the "speaker" type.
 */
public class ExhibitorDetailActivity extends BaseDetailActivity implements IMenuIconActionBar, IRefreshBack,
        IUserRegistrationBack, VolleyResponseListener, VolleyResponseListenerLike {

    /** Resource type of the exhibitor's notes, as the exhibitors list reads them. */
    private static final String RESOURCE_TYPE = "exhibitor";
    /** Type under which ShareService stores the link. */
    private static final String SHARE_TYPE = "speaker";
    /** FilesService and ORMMedia type of exhibitor files. */
    private static final int FILES_TYPE = 3;

    private Exhibitor mExhibitor;
    private RecyclerView mButtons;
    private DetailButtonsAdapter mButtonsAdapter;
    private SponsorFilesAdapter mFilesAdapter;
    private TextView mFilesTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_detail);

        mExhibitor = (Exhibitor) getIntent().getSerializableExtra("exhibiotr");
        mEventId = getIntent().getStringExtra("eventId");
        if (mExhibitor == null) {
            finish();
            return;
        }

        ActionBar bar = getSupportActionBar();
        setActionBarStyle(mEventId, this);
        Utils.setStatusBarCustomColor(this, mEventId);
        setTitle(bar, ORMMenu.getInstance(this).getItemTitle(mEventId, "exhibitors"), mEventId);
        setMenuIcon(bar, this, mEventId);
        setFirebaseAnalitycs(mEventId, mExhibitor.getId());

        ListView filesList = (ListView) findViewById(R.id.exhibitor_detail_files);
        View header = LayoutInflater.from(this).inflate(R.layout.header_exhibitor_detail, filesList, false);
        filesList.addHeaderView(header, null, false);

        CustomImageView logo = (CustomImageView) header.findViewById(R.id.exhibitor_detail_image);
        TextView name = (TextView) header.findViewById(R.id.exhibitor_detail_name);
        TextView company = (TextView) header.findViewById(R.id.exhibitor_detail_company);
        TextView stand = (TextView) header.findViewById(R.id.exhibitor_detail_stand);
        TextView description = (TextView) header.findViewById(R.id.exhibitor_detail_description);
        mButtons = (RecyclerView) header.findViewById(R.id.exhibitor_detail_buttons);
        mFilesTitle = (TextView) header.findViewById(R.id.exhibitor_detail_files_title);

        Glide.with(this).load("" + mExhibitor.getPhoto_url())
                .placeholder(Styles.getInstance().getDrawableColorEvent(getResources().getDrawable(R.drawable.img_user_default), mEventId))
                .into(logo);
        showText(name, (mExhibitor.getName() + " " + (mExhibitor.getLast_name() == null ? "" : mExhibitor.getLast_name())).trim());
        // Company and role on one line, leaving out whichever is empty.
        String companyRole = mExhibitor.getCompanyString();
        if (hasText(mExhibitor.getRoleString())) {
            companyRole = hasText(companyRole) ? companyRole + " · " + mExhibitor.getRoleString() : mExhibitor.getRoleString();
        }
        showText(company, companyRole);
        showText(stand, hasText(mExhibitor.getStand()) ? getString(R.string.exhibitor_stand, mExhibitor.getStand()) : "");
        showText(description, mExhibitor.getDescription());

        // The flags pick the buttons of the "detailExhibitor" row; favourites and notes follow the
        // event's privileges.
        isFavourite = getFavoriteManager().isFavouriteExhibitors(mExhibitor.getId());
        hasShare = ORMShare.getInstance(this).hasShare(SHARE_TYPE, mExhibitor.getId());
        hasWebsite = hasText(mExhibitor.getLink());
        hasEmail = hasText(mExhibitor.getEmail());
        hasLinkedin = hasText(mExhibitor.getLinkedin());
        hasTwitter = hasText(mExhibitor.getTwitter());
        hasYoutube = hasText(mExhibitor.getYoutube());
        hasInstagram = hasText(mExhibitor.getInstagram());
        items = getActivityButtonsArray("detailExhibitor");
        // Marks the notes button when the user already wrote a note on this exhibitor.
        items = getUpdatedItemsArray(mExhibitor.getId(), RESOURCE_TYPE, mButtons);
        mButtonsAdapter = new DetailButtonsAdapter(this, items, mEventId);
        mButtons.setAdapter(mButtonsAdapter);
        listenToButtons();

        mFilesAdapter = new SponsorFilesAdapter(this, mEventId);
        filesList.setAdapter(mFilesAdapter);
        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Files file = (Files) parent.getItemAtPosition(position);
                if (file != null) {
                    openLink(file.getUrl(), "https://");
                }
            }
        });
        refreshFiles();

        // The files and the share link are stored by the services, then shown from the database.
        if (Utils.isOnline(this)) {
            VolleyConnector.getInstance(this).addToRequestQueue(
                    FilesService.getRequest(this, this, mEventId, mExhibitor.getId(), FILES_TYPE));
            VolleyConnector.getInstance(this).addToRequestQueue(
                    ShareService.getShareSpeakerRequest(this, this, mEventId, mExhibitor.getId()));
        }
    }

    /**
     * A tap anywhere on a button of the row (its image carries the button's detail id) runs that
     * button's action.
     */
    private void listenToButtons() {
        mButtons.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View row) {
                View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mButtons.getChildAdapterPosition(row);
                        if (position != RecyclerView.NO_POSITION) {
                            onDetailButton(mButtonsAdapter.getItem(position).getIdDetail());
                        }
                    }
                };
                row.setOnClickListener(click);
                if (row instanceof ViewGroup) {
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
        if (detailId == R.id.detail_fav) {
            // FavoriteManager checks the user, stores the change, queues the like request and
            // switches the button's icon.
            getFavoriteManager().manageFavourites(mEventId, 5, mExhibitor.getId(), this, this, getFavItem());
            mButtonsAdapter.notifyDataSetChanged();
        } else if (detailId == R.id.detail_note) {
            if (isUserAllowed(this, this)) {
                boolean hasNote = ORMNotes.getInstance(this).getResourcesWithNotes(RESOURCE_TYPE).contains(mExhibitor.getId());
                NoteFragment note = NoteFragment.newInstance(RESOURCE_TYPE, mExhibitor.getId(), mEventId, 0, hasNote);
                note.setListener(this);
                note.show(getSupportFragmentManager(), "NoteFragment");
            }
        } else if (detailId == R.id.detail_share) {
            share(mExhibitor.getId(), SHARE_TYPE, mExhibitor.getName());
        } else if (detailId == R.id.detail_web) {
            openLink(mExhibitor.getLink(), "https://");
        } else if (detailId == R.id.detail_mail) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mExhibitor.getEmail().trim())));
        } else if (detailId == R.id.detail_linkedin) {
            openLink(mExhibitor.getLinkedin(), "https://www.linkedin.com/");
        } else if (detailId == R.id.detail_twitter) {
            openLink(mExhibitor.getTwitter(), "https://twitter.com/");
        } else if (detailId == R.id.detail_youtube) {
            openLink(mExhibitor.getYoutube(), "https://www.youtube.com/");
        } else if (detailId == R.id.detail_instagram) {
            openLink(mExhibitor.getInstagram(), "https://www.instagram.com/");
        }
    }

    private void refreshFiles() {
        ArrayList<Files> files = ORMMedia.getInstance(this).getMediaFromResource(FILES_TYPE, mExhibitor.getId());
        mFilesAdapter.refresh(files);
        mFilesTitle.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void refreshButtons() {
        items = getUpdatedItemsArray(mExhibitor.getId(), RESOURCE_TYPE, mButtons);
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
            hasShare = true;
            refreshButtons();
        }
    }

    /**
     * Like requests: code 9 confirms the added favourite, code 8 the removed one.
     */
    @Override
    public void onResponse(Object response, int requestType, String itemId) {
        if (requestType == 9) {
            getFavoriteManager().addExhibitorToFavorites(itemId, "0");
        } else if (requestType == 8) {
            getFavoriteManager().removeExhibitorFromFavorites(itemId);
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
        refreshButtons();
    }

    @Override
    public void onMenuClicked() {
        RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
        finish();
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        RoutingManager.getInstance().openMainActivityAndLogin(this, 1);
        finish();
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }
}
