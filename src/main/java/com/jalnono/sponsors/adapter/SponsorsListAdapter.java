/*
 * Shows an event's sponsors, grouped under category header rows, with a logo, a title and a
 * favourite toggle on each sponsor row. refresh passes the incoming list through
 * formattedSectionList, which adds a section Sponsor before each run of one category, and then
 * reloads the favourite ids. A favourite click changes FavoriteManager directly when offline. When
 * online it queues a like or unlike request with this adapter as listener, and onResponse stores
 * the result keyed by request type 4 or 5. getView draws the heart from the cached id list
 * mSponsorFavourite, so each path ends by reloading that cache and notifying the list.
 */
package com.jalnono.sponsors.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseEcAdapter;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMsponsors;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class SponsorsListAdapter extends BaseEcAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    ArrayList<Sponsor> mSponsorList = new ArrayList<Sponsor>();
    private String mEventID = "";
    private String currentCat = "";
    private LayoutInflater mInflater;
    private Context mContext;
    private int mWitdhScreenSize;
    private IUserRegistrationBack mListenerUserBack;
    private VolleyResponseListenerLike mListener;
    /**
     * Ids of favourite sponsors as last read from FavoriteManager; getView checks it for every
     * row.
     */
    ArrayList<String> mSponsorFavourite = new ArrayList<String>();
    DatabaseHandler mDatabaseHandler;
    public SponsorsListAdapter(Context context, String eventID, int screenSize, IUserRegistrationBack listenerBack) {

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mEventID = eventID;
        mDatabaseHandler = new DatabaseHandler(mContext);
        refreshFavs();
        mListener = this;
        mListenerUserBack = listenerBack;
        mWitdhScreenSize = screenSize;
    }

    /**
     * A header is added whenever a sponsor's category id differs from the one before, so the input
     * must already be grouped by category. Ids A, A, B, A give header A, s1, s2, header B, s3,
     * header A, s4. A sponsor whose category id is "" meets the currentCat "" test again, so each
     * such sponsor gets its own header.
     */
    public ArrayList<Sponsor> formattedSectionList(ArrayList<Sponsor> list) {
        currentCat = "";
        ArrayList<Sponsor> retList = new ArrayList<Sponsor>();
        if (ORMsponsors.getInstance(mContext).getSponsorCategories(mEventID).size() > 0) {
            for (Sponsor currentSponsor : list) {
                if (currentCat.equals("")) {

                    retList.add(new Sponsor(ORMsponsors.getInstance(mContext).getSponsorCategoriesNameById(currentSponsor.getCategoryId()), true));
                    retList.add(currentSponsor);
                    currentCat = currentSponsor.getCategoryId();
                }
                else
                {
                    if(currentSponsor.getCategoryId().equals(currentCat))
                    {
                        retList.add(currentSponsor);
                    }
                    else
                    {
                        retList.add(new Sponsor(ORMsponsors.getInstance(mContext).getSponsorCategoriesNameById(currentSponsor.getCategoryId()), true));
                        retList.add(currentSponsor);
                        currentCat = currentSponsor.getCategoryId();
                    }
                }
            }
            return retList;
        }
        else
        {
            // With no categories for the event, the caller's own list object is returned
            // unchanged, without headers.
            return list;
        }
    }

    public int getCount() {
        return mSponsorList.size();
    }

    public Sponsor getItem(int pos) {
        return mSponsorList.get(pos);
    }

    public long getItemId(int pos) {
        return mSponsorList.get(pos).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        final Sponsor current = getItem(position);

        View v;

        // Every call inflates a fresh row and binds a new click listener; convertView is never
        // reused.
        v = mInflater.inflate(R.layout.item_sponsor_view, null);
        ImageView sponsor_image = (ImageView) v.findViewById(R.id.sponsor_image);
        TextView title = (TextView) v.findViewById(R.id.sponsor_tittle);
        CustomImageView favouriteImage = (CustomImageView) v.findViewById(R.id.sponsor_favourite);
        RelativeLayout layout_sponsor_title = (RelativeLayout) v.findViewById(R.id.rl_sponsor_title);

        TextView sectionTitle = (TextView) v.findViewById(R.id.sponsor_section_tittle);
        sectionTitle.setBackground(Styles.getInstance().getShapeColorEvent(mEventID));
        sectionTitle.setTextColor(Styles.getInstance().getPrimaryColor(mEventID));
        sectionTitle.setGravity(Gravity.CENTER);

        // Header rows show only the section text and hide the sponsor title block. A header with
        // an empty title hides the section text as well.
        if (current.isSection()) {
            sectionTitle.setVisibility(View.VISIBLE);
                sectionTitle.setText(current.getTitle());
            layout_sponsor_title.setVisibility(View.GONE);
                if(current.getTitle().equals(""))
                {
                    sectionTitle.setVisibility(View.GONE);
                }

        } else {
            sectionTitle.setVisibility(View.GONE);
                    layout_sponsor_title.setVisibility(View.VISIBLE);
        }


        // The icon reflects mSponsorFavourite, which is only as current as the last refreshFavs or
        // refreshFav call.
        if (mSponsorFavourite.contains(current.getId())) {
            favouriteImage.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_favorite_colorprimary_24dp), mEventID);
        } else {
            favouriteImage.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_favorite_border_colorprimary_24dp), mEventID);
        }

        //Sponsor favorite listener.
        //Privilege is checked in order to set visibility of the favorite button.
        favouriteImage.setVisibleByPrivileges(getEventPrivileges(mEventID, mContext).getFavs());
        // The listener reads the sponsor back from the tag, not from the enclosing variable.
        favouriteImage.setTag(current);
        favouriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Sponsor current = (Sponsor) v.getTag();

                boolean isOnline = Utils.isOnline(v.getContext());

                // Anything other than Boolean.TRUE counts as not a favourite.
                if (Boolean.TRUE.equals(FavoriteManager.getInstance(v.getContext()).isFavouriteSponsor(current.getId()))) {
                    if (!isOnline) {
                        // The offline paths pass "2" and "1" while a confirmed add in onResponse
                        // passes "0". Their meaning lives in FavoriteManager.
                        FavoriteManager.getInstance(v.getContext()).removeSponsorFromFavorites(current.getId(), "2");
                        refreshFav();
                    } else {
                        // request type 5: delete favourite sponsor
                        VolleyConnector.getInstance(v.getContext()).addToRequestQueue(LikeService.getDeleteLikeRequest(v.getContext(), mListener, current.getId(), "https://events.example/api/v1/users/%s/like_sponsor/%s", 5));
                    }

                } else {
                    if (!isOnline) {
                        FavoriteManager.getInstance(v.getContext()).addSponsorToFavorites(current.getId(), "1");
                    } else {

                        // request type 4: post favourite sponsor
                        VolleyConnector.getInstance(v.getContext()).addToRequestQueue(LikeService.getPostLikeRequest(mEventID, v.getContext(), mListener, current.getId(), "https://events.example/api/v1/users/%s/like_sponsor/%s", 4, mListenerUserBack));
                    }
                }
                // When online, this runs before the server answers, so the heart changes only when
                // onResponse calls refreshFavs.
                refreshFav();

            }
        });

        title.setText(current.getTitle());
        title.setMaxLines(2);


        // Each row is freshly inflated, so the else branch never has to make the image visible
        // again.
        if (current.getImage() == null || current.getImage().equals("https://events.example")) {

            sponsor_image.setVisibility(View.GONE);
        } else {

            Glide.with(mContext).load("" + (current.getImage())).into(sponsor_image);
        }


        return v;
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Uses the adapter's own context and ignores the one passed in.
        RoutingManager.getInstance().openMainActivityAndLogin(mContext, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventID) {

    }

    public void refresh(ArrayList<Sponsor> sponsorList) {
        // Both halves test the same thing, and mSponsorList is set once and never nulled. So a
        // non-null list replaces the contents with its sectioned form, and null just empties it.
        if((sponsorList != null && mSponsorList != null) || (sponsorList != null && mSponsorList != null))
        {
            mSponsorList.clear();
            mSponsorList.addAll(formattedSectionList(sponsorList));

        }
        else if(mSponsorList != null && sponsorList == null)
        {
            mSponsorList.clear();
        }

        // Also calls notifyDataSetChanged, which redraws the new rows.
        refreshFavs();

    }



    @Override
    public void onResponse(Object response, int type, String idSponsor) {
        FavoriteManager favoriteManager = FavoriteManager.getInstance(mContext);
        // The type is the number passed when the request was queued in onClick: 5 for delete, 4
        // for post.
        if (type == 5) {
            favoriteManager.removeSponsorFromFavorites(idSponsor);
        } else if (type == 4) {
            favoriteManager.addSponsorToFavorites(idSponsor, "0");
        }


        refreshFavs();
    }

    @Override
    public void onError(String error) {

    }

    /**
     * refreshFavs differs from refreshFav only when the list is null: it creates an empty list
     * without loading it, where refreshFav skips that step. Both notify the view.
     */
    public void refreshFavs() {
        if (mSponsorFavourite != null) {
            mSponsorFavourite.clear();
            mSponsorFavourite.addAll(FavoriteManager.getInstance(mContext).getFavouriteSponsorsAsArray());
        } else {
            mSponsorFavourite = new ArrayList<String>();
        }
        notifyDataSetChanged();
    }

    public void refreshFav() {
        if (mSponsorFavourite != null) {
            mSponsorFavourite.clear();
            mSponsorFavourite.addAll(FavoriteManager.getInstance(mContext).getFavouriteSponsorsAsArray());
        }
        notifyDataSetChanged();
    }

}
