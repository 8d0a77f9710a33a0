/*
 * Adapts a list of Ponent items into rows that show a circular photo, three two-line texts, a
 * favourite toggle and a notes marker. Which rows look favourited comes from mFavPonents, a
 * snapshot of FavoriteManager that refreshFav reloads. When the device is offline, a favourite
 * click writes to FavoriteManager at once. When online, it queues a LikeService request whose
 * result comes back to onResponse, because the adapter is its own listener. refresh swaps the list
 * contents and then reloads the favourite snapshot. refreshNotes replaces the ids that carry
 * notes.
 */
package com.jalnono.ponents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseEcAdapter;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.services.LikeService;

import java.util.ArrayList;

public class PonentsListAdapter extends BaseEcAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    private Context mContext;
    private LayoutInflater mInflater;

    private DatabaseHandler database;
    private int mUserStatus;
    /**
     * Set to this adapter, so the like and unlike requests report back to onResponse below.
     */
    private VolleyResponseListenerLike listener;
    private boolean mWithBackground;

    /**
     * Each list is filled in place by clear and addAll, not replaced, except ponentList in refresh
     * when the argument is null.
     */
    ArrayList<Ponent> ponentList = new ArrayList<>();
    ArrayList<String> hasNotes = new ArrayList<>();
    ArrayList<String> mFavPonents = new ArrayList<>();



    public PonentsListAdapter(Context context, String eventId, final boolean withBackground, final IUserRegistrationBack listenerBack, final ArrayList<String> listNotes) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mEventID = eventId;
        database = new DatabaseHandler(mContext);
        // The adapter listens to its own requests.
        this.listener = this;
        mListenerUserback = listenerBack;
        mWithBackground = withBackground;
        // listNotes must be non-null, because refreshNotes adds it with addAll. The favourite
        // snapshot is not loaded here, so it stays empty until refresh or refreshFav runs.
        refreshNotes(listNotes);


        // The same status is stored twice: once here and once in the inherited status field.
        mUserStatus = ORMUser.getInstance(mContext).statusOfUserForThisEvent(mEventID, mContext);
        this.status = ORMUser.getInstance(mContext).statusOfUserForThisEvent(mEventID, mContext);
    }

    @Override
    public int getCount() {
        return ponentList.size();
    }

    @Override
    public Ponent getItem(int position) {
        return ponentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from Ponent.hashCode.
        return ponentList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        Ponent ponent = getItem(position);
        final PonentsHolder holder;
        // A recycled row is reused only when its tag is a PonentsHolder. Any other view is
        // replaced by a fresh inflation.
        if (rowView != null && rowView.getTag() instanceof PonentsHolder) {
            holder = (PonentsHolder) rowView.getTag();
        } else {
            rowView = mInflater.inflate(R.layout.item_user_view, null);
            holder = new PonentsHolder();
            holder.image = (CustomImageView) rowView.findViewById(com.jalnono.main.R.id.item_image);
            holder.text1 = (TextView) rowView.findViewById(com.jalnono.main.R.id.item_text1);
            holder.text2 = (TextView) rowView.findViewById(com.jalnono.main.R.id.item_text2);
            holder.text3 = (TextView) rowView.findViewById(com.jalnono.main.R.id.item_text3);
            holder.favourite = (CustomImageView) rowView.findViewById(com.jalnono.main.R.id.item_favourite);
            holder.hasNotes = (CustomImageView) rowView.findViewById(com.jalnono.main.R.id.item_has_notes);
            rowView.setTag(holder);
        }

        holder.favourite.setVisibleByPrivileges(getEventPrivileges(mEventID,mContext).getFavs());

        // When the note privilege is off, this code does not change the notes icon's visibility.
        if (getEventPrivileges(mEventID,mContext).getNote())
        {
            if (hasNotes.contains(ponent.getId())) {
                holder.hasNotes.setVisibility(View.VISIBLE);
            } else {
                holder.hasNotes.setVisibility(View.GONE);
            }
        }
        // The click listener reads the item from this tag, so a recycled row acts on its current
        // Ponent.
        holder.favourite.setTag(ponent);
        if (mWithBackground)
            rowView.setBackground(mContext.getResources().getDrawable(com.jalnono.main.R.drawable.bg_default_inverse_third_color_button_unsel));

        holder.hasNotes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_description_black_24dp), mEventID);

        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Ponent ponent = (Ponent) v.getTag();
                CustomImageView imgFav = (CustomImageView) v;
                // When isUserAllowed returns false, the click changes nothing here.
                if (isUserAllowed(v.getContext())) {
                    boolean isOnline = Utils.isOnline(v.getContext());

                    // Boolean.TRUE.equals treats a null answer as not favourite, so that case
                    // takes the add branch.
                    if (Boolean.TRUE.equals(FavoriteManager.getInstance(v.getContext()).isFavouritePonents(ponent.getId()))) {
                        // The icon flips at once, before the local store or the server confirms.
                        imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_border_colorprimary_24dp), mEventID);
                        // Offline, the item is removed locally with flag "2". Online, a delete
                        // request with code 3 is queued, and onResponse removes the item when the
                        // request succeeds.
                        if (!isOnline)
                            FavoriteManager.getInstance(v.getContext()).removePonentFromFavorites(ponent.getId(), "2");
                        else {


                            VolleyConnector instance = VolleyConnector.getInstance(v.getContext());
                            CustomStringRequestContext deleteReq = LikeService.getDeleteLikeRequest(v.getContext(), listener, ponent.getId(), "https://app.example/api/v1/users/%s/like_speaker/%s", 3);
                            instance.addToRequestQueue(deleteReq);
                        }
                    } else {
                        imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_colorprimary_24dp), mEventID);
                        // Offline, the item is added locally with flag "1". Online, a post request
                        // with code 2 is queued. The request also carries the event id and the
                        // registration callback.
                        if (!isOnline)
                            FavoriteManager.getInstance(v.getContext()).addPonentToFavorites(ponent.getId(), "1");
                        else {
                            VolleyConnector instance = VolleyConnector.getInstance(v.getContext());
                            CustomStringRequestContext postReq = LikeService.getPostLikeRequest(mEventID,v.getContext(), listener, ponent.getId(), "https://app.example/api/v1/users/%s/like_speaker/%s", 2, mListenerUserback);
                            instance.addToRequestQueue(postReq);
                        }
                    }
                    // Reloads the snapshot without notifying the list. The clicked row already
                    // shows its new icon.
                    refreshFav();
                }
            }

        });

        // Rows that are not clicked take their heart icon from the snapshot.
        if (mFavPonents.contains(ponent.getId()))
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_colorprimary_24dp), mEventID);
        else
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_border_colorprimary_24dp), mEventID);

        holder.text1.setText(ponent.getFullName());
        holder.text2.setText(ponent.getRoleString());
        holder.text3.setText(ponent.getCompanyString());

        holder.text1.setMaxLines(2);
        holder.text2.setMaxLines(2);
        holder.text3.setMaxLines(2);

        // A photo URL equal to "/img/user2.png" becomes an empty path, so Glide receives ""
        // instead of that path. Any other URL is loaded as is.
        final String photoPath = ponent.getPhoto_url().equals("/img/user2.png") ? "" : ponent.getPhoto_url();
        Glide.with(mContext)
                .load("" + photoPath)
                .placeholder(
                        Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(com.jalnono.main.R.drawable.img_user_default), mEventID))
                .bitmapTransform(new CropCircleTransformation(mContext))
                .into(holder.image);

        return rowView;
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }

    /**
     * Forwarded to the callback given to the constructor.
     */
    @Override
    public void onUserRegistrationRequest(Context context) {
        mListenerUserback.onUserRegistrationRequest(context);

    }

    /**
     * Caches the row's child views on the row's tag, so a recycled row skips the findViewById
     * calls.
     */
    static class PonentsHolder {
        CustomImageView image;
        TextView text1;
        TextView text2;
        TextView text3;
        CustomImageView favourite;
        CustomImageView hasNotes;
    }

    @Override
    public void onResponse(final Object response, final int requestCode, final String id) {
        final FavoriteManager manager = FavoriteManager.getInstance(mContext);
        // Code 3 confirms a delete. Code 2 confirms an add, which is stored with flag "0". Any
        // other code is ignored. The snapshot is then reloaded, so rows drawn later show it.
        if (requestCode == 3) {
            manager.removePonentFromFavorites(id);
        } else if (requestCode == 2) {
            manager.addPonentToFavorites(id, "0");
        }
        refreshFav();
    }

    /**
     * A failed request does not change the favourite store.
     */
    @Override
    public void onError(final String failure) {

    }

    public void refresh(ArrayList<Ponent> list){
        // A non-null list is copied into ponentList. Null leaves an empty list, so getCount
        // returns 0.
        if (list!=null) {
            if(ponentList!=null)
                ponentList.clear();
            else
                ponentList = new ArrayList<>();
            ponentList.addAll(list);
        }
        else {
            ponentList = new ArrayList<>();
        }

        // The list is notified before the favourites reload. refreshFav itself does not notify.
        this.notifyDataSetChanged();
        refreshFav();
    }

    /**
     * Replaces the snapshot with FavoriteManager's current favourite ids.
     */
    public void refreshFav(){
        if (mFavPonents!=null) {
            mFavPonents.clear();
            mFavPonents.addAll(FavoriteManager.getInstance(mContext).getFavouritePonentsAsArray());
        }
    }

    /**
     * Replaces the ids of items that have notes. getView checks each row's Ponent id against them.
     */
    public void refreshNotes(ArrayList<String> notes) {
        if (hasNotes != null) {
            hasNotes.clear();
            hasNotes.addAll(notes);
        }
    }
}
