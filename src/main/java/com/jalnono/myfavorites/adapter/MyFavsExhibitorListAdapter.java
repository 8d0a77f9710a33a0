/*
 * Backs a list of one event's favourite exhibitors: getView draws each row from exhibitorList,
 * which only refresh replaces, and the favourite icon on a row starts that exhibitor's removal.
 * Online, the removal is queued as a delete-like request whose reply comes back to this adapter's
 * onResponse, which removes the local favourite, reloads the list from DatabaseHandler and calls
 * the owner's IRefreshBack. Offline, the same reload and callback happen at once in the click
 * handler. The list starts empty, so nothing shows until the owner calls refresh.
 */
package com.jalnono.myfavorites.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.ecstaticresources.BrandingResources;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

/**
 * Lists the favourite exhibitors of one event and lets the user unfavourite them. The rows show
 * what the exhibitors list shows (company and role, or name and stand with an exhibitor area).
 * Exhibitor likes go to the speaker-like URL with codes 9 (like) and 8 (unlike), as
 * FavoriteManager sends them.
 */
public class MyFavsExhibitorListAdapter extends BaseAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    /**
     * Backing list read by getCount, getItem and getItemId. refresh clears and refills it in
     * place, or swaps in a new empty list when given null.
     */
    ArrayList<Exhibitor> exhibitorList = new ArrayList<>();

    private IUserRegistrationBack mListenerUserback;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Event id used for the row background, the icon and placeholder tint, and the favourites
     * query on every reload.
     */
    private String mEventID = "";
    private VolleyResponseListenerLike listener;
    private DatabaseHandler database;
    /**
     * Owner's callback, called after every reload so it can update its own views.
     */
    private IRefreshBack mListenerBack;

    public MyFavsExhibitorListAdapter(Context mContext, String eventID, IRefreshBack listener) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mEventID = eventID;
        // Both listener fields point at this adapter, so the delete-like reply arrives in this
        // class's onResponse.
        this.listener = this;
        this.mListenerUserback = this;
        this.mListenerBack = listener;
        // Reads the event's favourite exhibitors again after each removal.
        this.database = new DatabaseHandler(mContext);
    }

    @Override
    public int getCount() {
        return exhibitorList.size();
    }

    @Override
    public Exhibitor getItem(int position) {
        return exhibitorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the exhibitor object's hashCode, so it follows the item rather than its
        // position in the list.
        return exhibitorList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Exhibitor exhibitor = getItem(position);

        ExhibitorHolder holder;

        // A recycled view is reused only when its tag is this holder type. Any other view is
        // replaced by a freshly inflated row.
        if (convertView != null && convertView.getTag() instanceof ExhibitorHolder) {
            holder = (ExhibitorHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_user_view, null);
            holder = new ExhibitorHolder();
            holder.image = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_image);
            holder.text1 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text1);
            holder.text2 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text2);
            holder.text3 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text3);
            holder.favourite = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_favourite);
            holder.ll = (LinearLayout) convertView.findViewById(com.jalnono.main.R.id.cw_ll);

            convertView.setTag(holder);
        }

        holder.ll.setBackgroundColor(Styles.getInstance().getBackgroundColor(mEventID));

        // The exhibitor travels on the icon's tag, so a recycled row acts on the one it shows.
        holder.favourite.setTag(exhibitor);
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exhibitor exhibitorTemp = (Exhibitor) v.getTag();

                boolean isOnline = Utils.isOnline(v.getContext());

                // Boolean.TRUE.equals treats a null answer as "not a favourite", so a tap on such
                // a row does nothing.
                if (Boolean.TRUE.equals(FavoriteManager.getInstance(v.getContext()).isFavouriteExhibitors(exhibitorTemp.getId()))) {
                    // Online, the local removal waits for the reply tagged 8 in onResponse.
                    // Offline, the favourite is marked "2" at once and the list is reloaded.
                    if (isOnline) {
                        VolleyConnector.getInstance(v.getContext()).addToRequestQueue(LikeService.getDeleteLikeRequest(v.getContext(), listener, exhibitorTemp.getId(), "https://events.example/api/v1/users/%s/like_speaker/%s", 8));
                    } else {
                        FavoriteManager.getInstance(v.getContext()).removeExhibitorFromFavorites(exhibitorTemp.getId(), "2");
                        // The rows are rebuilt from the database before the owner is told, so both
                        // show the same state.
                        refresh(database.getMyFavsExhibitorList(mEventID));
                        mListenerBack.onRefreshRequest();
                    }
                }
            }
        });

        // Every row shows the filled favourite icon because this list only holds favourites.
        holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_colorprimary_24dp), mEventID);

        String text1S = exhibitor.getCompanyString();
        String text2S = exhibitor.getRoleString();
        if (BrandingResources.HAS_EXHIBITOR_AREA) {
            text1S = exhibitor.getName();
            text2S = exhibitor.getStand();
        }
        holder.text1.setText(text1S);
        // A text is hidden when it is empty, so a missing company or stand leaves no blank line.
        // Both strings must be non-null because equals is called on them.
        holder.text1.setVisibility(text1S.equals("") ? View.GONE : View.VISIBLE);
        holder.text2.setText(text2S);
        holder.text2.setVisibility(text2S.equals("") ? View.GONE : View.VISIBLE);
        // The third text line is never used in this list.
        holder.text3.setVisibility(View.GONE);

        holder.text1.setMaxLines(2);
        holder.text2.setMaxLines(2);

        // Concatenating with "" always hands Glide a string, even when the photo url is null. The
        // event-tinted default avatar shows while the photo loads.
        Glide.with(mContext)
                .load("" + exhibitor.getPhoto_url())
                .placeholder(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(com.jalnono.main.R.drawable.img_user_default), mEventID))
                .into(holder.image);

        return convertView;
    }

    /**
     * Caches the row's views, found once at inflation, so recycled rows skip the lookups.
     */
    static class ExhibitorHolder {

        CustomImageView image;

        TextView text1;
        TextView text2;
        TextView text3;
        LinearLayout ll;

        CustomImageView favourite;
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // A login request from the like service opens the main activity at its login, passing 1.
        RoutingManager.getInstance().openMainActivityAndLogin(mContext, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventID) {

    }

    /**
     * A null argument leaves the list empty. Otherwise the contents are replaced in place. The
     * view is always notified.
     */
    public void refresh(ArrayList<Exhibitor> newData) {
        if (newData != null) {
            if (this.exhibitorList != null) {
                this.exhibitorList.clear();
            } else {
                this.exhibitorList = new ArrayList<Exhibitor>();
            }
            this.exhibitorList.addAll(newData);
        } else {
            this.exhibitorList = new ArrayList<Exhibitor>();
        }

        notifyDataSetChanged();
    }

    /**
     * A failed like request changes nothing, so the row stays in the list.
     */
    @Override
    public void onError(String error) {

    }

    @Override
    public void onResponse(Object response, int idResponse, String itemID) {
        FavoriteManager favoriteManager = FavoriteManager.getInstance(mContext);

        // Only the exhibitor unlike reply (8) removes the local favourite. Any reply reloads the
        // list and asks the owner to refresh.
        if (idResponse == 8) {
            // Reached only through the online path; the offline path already removed the favourite
            // in the click handler.
            favoriteManager.removeExhibitorFromFavorites(itemID);
        }
        refresh(database.getMyFavsExhibitorList(mEventID));
        mListenerBack.onRefreshRequest();
    }
}
