/*
 * Shows attendee rows with a favourite toggle and a notes marker. Favourite user ids are cached
 * from FavoriteManager in mFavAttendee, and attendee ids that have notes are cached from ORMNotes
 * in hasNotes; getView reads only these caches. refreshFav reloads both caches, and the
 * constructor, refresh, the favourite click and onResponse all call it. A tap on the favourite
 * icon writes to local storage at once when offline; when online it queues a follow or unfollow
 * request through Volley, and the local store changes only when the answer reaches onResponse. The
 * favourite icon appears only if the event grants favourite privileges and the attendee has a user
 * id.
 */
package com.jalnono.attendees.adapter;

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
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class AttendeesListAdapter extends BaseEcAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<Attendee> attendeesList = new ArrayList<>();
    /**
     * User ids of favourite attendees, rebuilt by refreshFav and checked in getView to pick the
     * filled or outlined heart.
     */
    ArrayList<String> mFavAttendee = new ArrayList<>();
    /**
     * Attendee ids (not user ids) that have notes of type "user", rebuilt by refreshFav.
     */
    ArrayList<String> hasNotes = new ArrayList<>();

    private String mEventID = "";
    private boolean hasPrivilegesFavs;

    private DatabaseHandler database;
    private IUserRegistrationBack mListenerUserback;
    private VolleyResponseListenerLike listener;

    public AttendeesListAdapter(Context mContext, ArrayList<Attendee> attendees, String eventId, IUserRegistrationBack mListenerUserback) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mEventID = eventId;
        this.listener = this ;
        this.mListenerUserback = mListenerUserback ;
        database = new DatabaseHandler(mContext) ;
        // refreshFav runs before the first bind, so the heart icons and note markers are correct
        // from the start; the list itself stays empty until refresh is called.
        refreshFav();
        // Reads the event's favourite privilege once, here; a later change of privileges shows up
        // only in a new adapter.
        hasPrivilegesFavs = getEventPrivileges(mEventID,mContext).getFavs();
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
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attendee attendee = getItem(position);
        final AttendeeHolder holder;
        if ((convertView != null) && (convertView.getTag() instanceof AttendeeHolder)) {
            holder = (AttendeeHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_user_view, null);
            holder = new AttendeeHolder();
            holder.image = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_image);
            holder.text1 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text1);
            holder.text2 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text2);
            holder.text3 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text3);
            holder.favourite = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_favourite);
            holder.hasNotes = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_has_notes);
            convertView.setTag(holder);
        }
        // Every row property is set on each bind in both branches, so a recycled row never keeps
        // the notes or favourite state of the attendee it showed before.
        holder.hasNotes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_description_black_24dp), mEventID);
        // Notes are matched by getId while favourites are matched by getUser_id, so an attendee
        // can show a notes marker even when it has no user id.
        if(hasNotes.contains(attendee.getId())){
            holder.hasNotes.setVisibility(View.VISIBLE);
        }else{
            holder.hasNotes.setVisibility(View.GONE);
        }

        if(attendee.getUser_id()!= null && hasPrivilegesFavs){
            holder.favourite.setVisibility(View.VISIBLE);
        }else{
            holder.favourite.setVisibility(View.GONE);
        }
        // The click listener reads the attendee from the tag, which is updated on each bind, so a
        // recycled row toggles the attendee it currently shows.
        holder.favourite.setTag(attendee);
        holder.favourite.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {
                    // Online status is checked at click time and decides between the local write
                    // and the network request for this tap.
                    boolean isOnline = Utils.isOnline(v.getContext());
                Attendee att = (Attendee) v.getTag();
                VolleyConnector instance;
                // Offline changes are stored locally with a pending-sync state ("2" remove, "1" add)
                if (Boolean.TRUE.equals(FavoriteManager.getInstance(v.getContext()).isFavouriteAttendees(att.getUser_id()))) {
                    if (!isOnline) {
                        FavoriteManager.getInstance(v.getContext()).removeAttendeeFromFavorites(att.getUser_id(), "2");
                    } else {
                        instance = VolleyConnector.getInstance(v.getContext());
                        instance.addToRequestQueue(LikeService.getDeleteLikeRequest(v.getContext(), listener, att.getUser_id(), "https://api.example/api/v1/users/%s/follow_user/%s", 7));
                    }
                } else {
                    if (!isOnline) {
                        FavoriteManager.getInstance(v.getContext()).addAttendeeToFavorites(att.getUser_id(), "1");
                    } else {
                        instance = VolleyConnector.getInstance(v.getContext());
                        instance.addToRequestQueue(LikeService.getPostLikeRequest(mEventID, v.getContext(), listener, att.getUser_id(), "https://api.example/api/v1/users/%s/follow_user/%s", 6, mListenerUserback));
                    }
                }
                    // After an offline tap the caches already reflect the change here; after an
                    // online tap nothing has changed yet, and the icon flips only when onResponse
                    // updates FavoriteManager and calls refreshFav again.
                    refreshFav();
            }
        });
        // Filled heart for a cached favourite, outlined heart otherwise; setImageDrawable also
        // takes the event id, so the drawable is given per event.
        if (mFavAttendee.contains(attendee.getUser_id())) {
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_colorprimary_24dp), mEventID);
        } else {
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_border_colorprimary_24dp), mEventID);
        }

        if (AppConfig.SURNAME_FIRST) {
            holder.text1.setText(attendee.getFullNameLastNameFirst());
        } else {
            holder.text1.setText(attendee.getFullName());
        }
        holder.text2.setText(attendee.getRoleString());
        holder.text3.setText(attendee.getCompanyString());
        holder.text1.setMaxLines(2);
        holder.text2.setMaxLines(2);
        holder.text3.setMaxLines(2);
        // Prefixing "" makes load always receive a String, even when the photo URL is null; the
        // placeholder is tinted with the event's colour, and the image is cropped to a circle.
        Glide
                .with(mContext)
                .load("" + attendee.getPhoto_url())
                .placeholder(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(com.jalnono.main.R.drawable.img_user_default), mEventID))
                .bitmapTransform(new CropCircleTransformation(mContext))
                .into(holder.image);

        return convertView;
    }

    @Override
    public void onResponse(Object response, int code, String itemId) {
        // itemId is the user id the request was made for; codes other than 6 and 7 change nothing
        // but still refresh the caches.
        FavoriteManager instance = FavoriteManager.getInstance(mContext);
        // 7: unfollow request answered, 6: follow request answered
        if (code == 7) {
            instance.removeAttendeeFromFavorites(itemId);
        } else if (code == 6) {
            // A confirmed add is stored with "0", unlike the "1" used for a pending offline add.
            instance.addAttendeeToFavorites(itemId, "0");
        }
        refreshFav();
    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Sends the user to the main activity's login flow through RoutingManager.
        RoutingManager.getInstance().openMainActivityAndLogin(context, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }

    /**
     * Caches the child views of one inflated row as its tag, which lets getView rebind the row
     * without repeated lookups.
     */
    static class AttendeeHolder {
        CustomImageView image;

        TextView text1;
        TextView text2;
        TextView text3;

        CustomImageView favourite;
        CustomImageView hasNotes;
    }

    /**
     * A null newData keeps the current rows but still reloads the favourite and notes caches and
     * redraws; any other list, even an empty one, replaces every row.
     */
    public void refresh(ArrayList<Attendee> newData, boolean isCompleteList) {
        if (newData != null) {
            if (attendeesList != null) {
                attendeesList.clear();
            } else {
                attendeesList = new ArrayList<>();
            }
            attendeesList.addAll(newData);
        }
        refreshFav();
        notifyDataSetChanged();
    }

    /**
     * Both caches are cleared and refilled in place instead of replaced, so the list objects stay
     * the same; notifyDataSetChanged then rebinds the visible rows with the new state.
     */
    public void refreshFav() {
        if (mFavAttendee != null) {
            mFavAttendee.clear();
            mFavAttendee.addAll(FavoriteManager.getInstance(mContext).getFavouriteAttendeesArray());
        }
        if (hasNotes != null) {
            hasNotes.clear();
            hasNotes.addAll(ORMNotes.getInstance(mContext).getResourcesWithNotes("user"));
        }
        notifyDataSetChanged();
    }
}
