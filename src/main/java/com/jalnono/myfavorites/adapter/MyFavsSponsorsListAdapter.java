/*
 * Backs a list of one event's favorite sponsors, in which some entries are section headers. Each
 * call to getView inflates a new row and fills it with the title and an optional logo. The heart
 * either queues an online delete request, whose reply comes back to onResponse, or, when offline,
 * removes the favorite locally and reloads at once. In both cases the list is reloaded from the
 * database through refresh. The list stays empty until refresh is called.
 */
package com.jalnono.myfavorites.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class MyFavsSponsorsListAdapter extends BaseAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    /**
     * Stays empty until refresh fills it, so getCount returns 0 before that.
     */
    ArrayList<Sponsor> mSponsorList = new ArrayList<>();

    private IUserRegistrationBack mListenerUserback;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mEventID = "";
    private VolleyResponseListenerLike listener;
    private DatabaseHandler database;

    public MyFavsSponsorsListAdapter(Context mContext, String eventID) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mEventID = eventID;
        // The adapter is its own Volley listener, so the delete replies go to onResponse.
        this.listener = this;
        this.mListenerUserback = this;
        database = new DatabaseHandler(mContext);
    }

    @Override
    public int getCount() {
        return mSponsorList.size();
    }

    @Override
    public Sponsor getItem(int position) {
        return mSponsorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mSponsorList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Sponsor sponsor = getItem(position);


        // convertView is never reused: each call inflates and looks up a whole new row, so no
        // state carries over between positions.
        View sponsorLayout = mInflater.inflate(R.layout.item_sponsor_view, null);


        ImageView sponsor_image = (ImageView) sponsorLayout.findViewById(R.id.sponsor_image);

        TextView sponsor_text = (TextView) sponsorLayout.findViewById(R.id.sponsor_tittle);


        CustomImageView becoming_fav = (CustomImageView) sponsorLayout.findViewById(R.id.sponsor_favourite);

        RelativeLayout sponsor_title = (RelativeLayout) sponsorLayout.findViewById(R.id.rl_sponsor_title);
        RelativeLayout cw_ll = (RelativeLayout) sponsorLayout.findViewById(R.id.cw_ll);


        TextView sponsor_section_title = (TextView) sponsorLayout.findViewById(R.id.sponsor_section_tittle);


        // The row background takes the event's colour from the shared Styles singleton.
        cw_ll.setBackgroundColor(Styles.getInstance().getBackgroundColor(mEventID));


        // A section entry shows its title in the section header and hides the normal title block;
        // any other entry does the reverse.
        if (sponsor.isSection()) {
            sponsor_section_title.setVisibility(View.VISIBLE);
            sponsor_section_title.setText(sponsor.getTitle());
            sponsor_title.setVisibility(View.GONE);
        } else {
            sponsor_section_title.setVisibility(View.GONE);
            sponsor_title.setVisibility(View.VISIBLE);
        }

        becoming_fav.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_favorite_colorprimary_24dp), mEventID);
        // The tag carries the Sponsor, so the click handler reads the sponsor from the clicked
        // view instead of capturing it.
        becoming_fav.setTag(sponsor);
        becoming_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sponsor sponsor = (Sponsor) v.getTag();

                boolean isOnline = Utils.isOnline(v.getContext());

                // A null answer from FavoriteManager counts as false, so a sponsor that is not a
                // favorite ignores the tap.
                if (Boolean.TRUE.equals(FavoriteManager.getInstance(v.getContext()).isFavouriteSponsor(sponsor.getId()))) {
                    if (isOnline) {
                        // Request id 5 is the value onResponse checks before it removes the
                        // sponsor from local favorites.
                        VolleyConnector.getInstance(v.getContext()).addToRequestQueue(LikeService.getDeleteLikeRequest  (v.getContext(), listener, sponsor.getId(), "https://events.example/api/v1/users/%s/like_sponsor/%s", 5));
                    } else {
                        // Offline removal updates local storage first, so the reload that follows
                        // no longer contains this sponsor.
                        FavoriteManager.getInstance(v.getContext()).removeSponsorFromFavorites(sponsor.getId(),"2");
                        refresh(database.getMyFavsSponsorsList(mEventID));
                    }
                }
            }
        });

        sponsor_text.setText(sponsor.getTitle());
        sponsor_text.setMaxLines(2);

        // The logo view is hidden when the image is null or equals the bare host address string,
        // which is a path-less value with no image to load.
        if (sponsor.getImage() == null || sponsor.getImage().equals("https://events.example")) {
            sponsor_image.setVisibility(View.GONE);

        } else {
            // The "" prefix turns the image value into a String for Glide's load call.
            Glide.with(mContext).load("" + sponsor.getImage()).into(sponsor_image);

        }


        return sponsorLayout;
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Login is opened with the adapter's stored context, not the context argument.
        RoutingManager.getInstance().openMainActivityAndLogin(mContext, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventID) {

    }

    /**
     * Clears and refills the same list when data is given; null swaps in a new empty list. Either
     * way notifyDataSetChanged redraws the rows.
     */
    public void refresh(ArrayList<Sponsor> newData) {

        if (newData != null) {
            if (this.mSponsorList != null) {
                this.mSponsorList.clear();
            } else {
                this.mSponsorList = new ArrayList<Sponsor>();
            }
            this.mSponsorList.addAll(newData);

        } else {
            this.mSponsorList = new ArrayList<Sponsor>();
        }

        notifyDataSetChanged();

    }


    @Override
    public void onError(String error) {

    }

    @Override
    public void onResponse(Object response, int idResponse, String itemID) {
        FavoriteManager favoriteManager = FavoriteManager.getInstance(mContext);

        // Only id 5 removes the sponsor from local favorites; every reply still reloads the list.
        // No owner callback follows, unlike the speaker adapter.
        if (idResponse == 5) {
            favoriteManager.removeSponsorFromFavorites(itemID);
        }
        refresh(database.getMyFavsSponsorsList(mEventID));
    }
}
