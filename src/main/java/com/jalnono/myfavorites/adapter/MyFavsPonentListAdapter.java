/*
 * Backs a list of one event's favorite speakers: each row shows a name, role, company and a
 * circular photo, plus a heart that removes the entry. When online, a tap queues a delete request
 * that has this adapter as its listener, so the reply lands in onResponse. onResponse updates
 * FavoriteManager, reloads the list from the database and tells the owning screen to refresh. When
 * offline, the tap removes the favorite locally and reloads at once. The list stays empty until
 * refresh is called.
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
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class MyFavsPonentListAdapter extends BaseAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    /**
     * Starts empty, so getCount returns 0 until the first refresh; refresh is the only method that
     * fills it.
     */
    ArrayList<Ponent> ponentList = new ArrayList<>();

    private IUserRegistrationBack mListenerUserback;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mEventID = "";
    private VolleyResponseListenerLike listener;
    private DatabaseHandler database;
    private IRefreshBack mListenerBack;


    public MyFavsPonentListAdapter(Context mContext, String eventID, IRefreshBack listener) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mEventID = eventID;
        // The adapter registers itself as the Volley listener, so replies to the delete requests
        // queued in getView come back to onResponse below.
        this.listener = this;
        this.mListenerUserback = this;
        this.mListenerBack = listener;
        this.database = new DatabaseHandler(mContext);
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
        // The id comes from the Ponent's hashCode, so two items with equal hashes report the same
        // id.
        return ponentList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Ponent ponent = getItem(position);

        AttendeeHolder holder;

        // A recycled row is reused only if its tag holds an AttendeeHolder; otherwise a new row is
        // inflated and its child views are looked up once and cached in the holder.
        if (convertView != null && convertView.getTag() instanceof AttendeeHolder) {
            holder = (AttendeeHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_user_view, null);
            holder = new AttendeeHolder();
            holder.image = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_image);
            holder.text1 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text1);
            holder.text2 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text2);
            holder.text3 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text3);
            holder.favourite = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_favourite);
            holder.ll = (LinearLayout) convertView.findViewById(com.jalnono.main.R.id.cw_ll);

            convertView.setTag(holder);


        }

        holder.ll.setBackgroundColor(Styles.getInstance().getBackgroundColor(mEventID));


        // The tag holds this position's Ponent, so the shared listener reads the item the row
        // currently shows, even after the row has been recycled for another position.
        holder.favourite.setTag(ponent);
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ponent ponent = (Ponent) v.getTag();

                boolean isOnline = Utils.isOnline(v.getContext());

                // Boolean.TRUE.equals treats a null result the same as false, so the tap does
                // nothing unless the speaker is a favorite.
                if (Boolean.TRUE.equals(FavoriteManager.getInstance(v.getContext()).isFavouritePonents(ponent.getId()))) {
                    if (isOnline) {
                        // Request id 3 is the value onResponse checks before it removes the
                        // speaker locally.
                        VolleyConnector.getInstance(v.getContext()).addToRequestQueue(LikeService.getDeleteLikeRequest(v.getContext(), listener, ponent.getId(), "https://events.example/api/v1/users/%s/like_speaker/%s", 3));
                    } else {
                        // The offline path updates local storage and reloads right away, but it
                        // does not call mListenerBack; only the online reply does that.
                        FavoriteManager.getInstance(v.getContext()).removePonentFromFavorites(ponent.getId(),"2");
                        refresh(database.getMyFavsPonentsList(mEventID));
                    }
                }
            }
        });

        // Every row gets the same favorite drawable, tinted for the event id.
        holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_colorprimary_24dp), mEventID);

        holder.text1.setText(ponent.getFullName());
        holder.text2.setText(ponent.getRoleString());
        holder.text3.setText(ponent.getCompanyString());

        holder.text1.setMaxLines(2);
        holder.text2.setMaxLines(2);
        holder.text3.setMaxLines(2);

        // Prepending "" turns a null photo URL into the text "null", so Glide never gets a null
        // model and shows the event-tinted placeholder when the load fails.
        Glide.with(mContext)
                .load("" + ponent.getPhoto_url())
                .placeholder(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(com.jalnono.main.R.drawable.img_user_default), mEventID))
                .bitmapTransform(new CropCircleTransformation(mContext))
                .into(holder.image);

        return convertView;

    }

    static class AttendeeHolder {

        CustomImageView image;

        TextView text1;
        TextView text2;
        TextView text3;
        LinearLayout ll;

        CustomImageView favourite;


    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Login is opened with the adapter's own context, not the context argument.
        RoutingManager.getInstance().openMainActivityAndLogin(mContext, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventID) {

    }

    /**
     * Replaces the contents in place and redraws; for example, a list of 2 speakers refreshed with
     * null ends up with count 0.
     */
    public void refresh(ArrayList<Ponent> newData) {


        if (newData != null) {
            if (this.ponentList != null) {
                this.ponentList.clear();
            } else {
                this.ponentList = new ArrayList<Ponent>();
            }
            this.ponentList.addAll(newData);

        } else {
            this.ponentList = new ArrayList<Ponent>();
        }

        notifyDataSetChanged();

    }


    @Override
    public void onError(String error) {

    }

    @Override
    public void onResponse(Object response, int idResponse, String itemID) {

        FavoriteManager favoriteManager = FavoriteManager.getInstance(mContext);

        // Only a reply to request id 3 removes the favorite locally; any other id still reloads
        // the list and notifies the owner.
        if (idResponse == 3) {
            favoriteManager.removePonentFromFavorites(itemID);
        }
        refresh(database.getMyFavsPonentsList(mEventID));
        // Runs after the reload, so the owner sees the adapter already refreshed when it reacts.
        mListenerBack.onRefreshRequest();
    }
}
