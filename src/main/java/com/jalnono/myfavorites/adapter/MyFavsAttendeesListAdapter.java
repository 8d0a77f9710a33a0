/*
 * Fills the rows of one event's followed-attendees list from whatever refresh receives, usually
 * the database read in refreshFav. A tap on a row's heart icon acts only when the attendee is
 * still followed. Online, it queues a delete request whose reply reaches onResponse; offline, it
 * changes the follow locally. Both paths then reload from the database and call the owner's
 * IRefreshBack. attendeesList is the state that getCount, getItem, getView and refresh share.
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
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

/**
 * Lists the attendees the user follows in one event and lets the user unfollow them. Follows are
 * keyed by the attendee's user id, as in AttendeesListAdapter. The adapter is its own listener
 * for the unfollow request, so the reply comes back to onResponse below.
 */
public class MyFavsAttendeesListAdapter extends BaseAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    /**
     * Backs getCount, getItem and getView; refresh empties and refills this object rather than
     * keeping the caller's list.
     */
    ArrayList<Attendee> attendeesList = new ArrayList<>();

    private IUserRegistrationBack mListenerUserback;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mEventID = "";
    /**
     * Set to this adapter in the constructor and passed to LikeService, so the unfollow reply
     * arrives in onResponse; mListenerBack is the owner asked to refresh afterwards.
     */
    private VolleyResponseListenerLike listener;
    private IRefreshBack mListenerBack;

    public MyFavsAttendeesListAdapter(Context mContext, String eventID, IRefreshBack listener) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mEventID = eventID;
        this.listener = this;
        this.mListenerUserback = this;
        this.mListenerBack = listener;
    }

    @Override
    public int getCount() {
        return attendeesList.size();
    }

    @Override
    public Attendee getItem(int position) {
        return attendeesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return attendeesList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Attendee attendee = getItem(position);

        AttendeeHolder holder;

        // A recycled row is reused only when its tag is an AttendeeHolder; otherwise a new row is
        // inflated and its child views are looked up once and cached in a holder on the tag.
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

        // Set on every bind, reused rows included, in the event's background colour.
        holder.ll.setBackgroundColor(Styles.getInstance().getBackgroundColor(mEventID));

        // The attendee travels on the icon's tag, so a recycled row acts on the attendee it shows.
        holder.favourite.setTag(attendee);
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Attendee att = (Attendee) v.getTag();

                boolean isOnline = Utils.isOnline(v.getContext());

                // isFavouriteAttendees gives a Boolean; Boolean.TRUE.equals treats null like
                // false, so a tap on an attendee no longer followed does nothing.
                if (Boolean.TRUE.equals(FavoriteManager.getInstance(v.getContext()).isFavouriteAttendees(att.getUser_id()))) {
                    // Online, the local removal waits for the reply tagged 7 in onResponse.
                    // Offline, the follow is marked "2" (to remove at the next sincro) and the
                    // list is reloaded.
                    if (isOnline) {
                        VolleyConnector.getInstance(v.getContext()).addToRequestQueue(LikeService.getDeleteLikeRequest(v.getContext(), listener, att.getUser_id(), "https://api.example/api/v1/users/%s/follow_user/%s", 7));
                    } else {
                        // Both offline steps run together: first the local change, then a database
                        // reload for this adapter, then the owner's refresh.
                        FavoriteManager.getInstance(v.getContext()).removeAttendeeFromFavorites(att.getUser_id(), "2");
                        refreshFav();
                        mListenerBack.onRefreshRequest();
                    }
                }
            }
        });

        // Always the filled heart, since every row here is an attendee the user follows.
        holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_colorprimary_24dp), mEventID);

        // AppConfig.SURNAME_FIRST picks the name order, for example the last name before the
        // first.
        if (AppConfig.SURNAME_FIRST) {
            holder.text1.setText(attendee.getFullNameLastNameFirst());
        } else {
            holder.text1.setText(attendee.getFullName());
        }
        holder.text2.setText(attendee.getRoleString());
        holder.text3.setText(attendee.getCompanyString());

        // All three lines are capped at two lines so long roles or company names do not stretch
        // the row.
        holder.text1.setMaxLines(2);
        holder.text2.setMaxLines(2);
        holder.text3.setMaxLines(2);

        // Concatenating with an empty string always hands Glide a non-null String; the
        // event-coloured default user image shows while loading, and the photo is cropped to a
        // circle.
        Glide.with(mContext)
                .load("" + attendee.getPhoto_url())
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
        // A login request opens the main activity with code 1; the event-specific variant below
        // does nothing.
        RoutingManager.getInstance().openMainActivityAndLogin(mContext, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventID) {

    }

    /**
     * A null argument leaves an empty list; otherwise the list is cleared and refilled with
     * newData's elements. Either way the view is told to redraw.
     */
    public void refresh(ArrayList<Attendee> newData) {
        if (newData != null) {
            if (this.attendeesList != null) {
                this.attendeesList.clear();
            } else {
                this.attendeesList = new ArrayList<Attendee>();
            }
            this.attendeesList.addAll(newData);
        } else {
            this.attendeesList = new ArrayList<Attendee>();
        }

        notifyDataSetChanged();
    }

    /**
     * Reloads the event's followed attendees from the database.
     */
    public void refreshFav() {
        // The query is scoped to mEventID, so only this event's follows are shown.
        refresh(ORMAttendee.getInstance(mContext).getMyFavsAttendeesList(mEventID));
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onResponse(Object response, int idResponse, String itemID) {
        FavoriteManager favoriteManager = FavoriteManager.getInstance(mContext);

        // Only the unfollow reply (7) removes the local follow. Any reply reloads the list and
        // asks the owner to refresh.
        if (idResponse == 7) {
            // This call has no "2" state argument, unlike the offline path, and it uses the itemID
            // passed back with the reply.
            favoriteManager.removeAttendeeFromFavorites(itemID);
        }
        refreshFav();
        mListenerBack.onRefreshRequest();
    }
}
