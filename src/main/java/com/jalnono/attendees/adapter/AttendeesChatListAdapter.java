/*
 * Shows attendees in a chat list, reusing the same row layout as the main attendee list but always
 * hiding its favourite and notes icons. The list starts empty and gets its rows only through
 * refresh, which replaces the whole contents and redraws. Each row shows the name, role and
 * company, plus a round photo loaded by Glide with a placeholder tinted for the event. The adapter
 * also implements the registration and network callbacks, and it passes itself in as the network
 * listener.
 */
package com.jalnono.attendees.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.R;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class AttendeesChatListAdapter extends BaseAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list for getCount, getItem and getView; refresh fills it and the constructor leaves
     * it empty.
     */
    ArrayList<Attendee> attendeesList = new ArrayList<>();
    private String mEventID = "";
    private boolean hasPrivilegesFavs = true;
    private DatabaseHandler database;
    private IUserRegistrationBack mListenerUserback;
    private VolleyResponseListenerLike listener;

    public AttendeesChatListAdapter(Context mContext, ArrayList<Attendee> attendees, String eventId, IUserRegistrationBack mListenerUserback) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mEventID = eventId;
        // The adapter is its own network listener, so answers to requests made with this listener
        // come back to onResponse and onError below.
        this.listener = this ;
        this.mListenerUserback = mListenerUserback ;
        database = new DatabaseHandler(mContext) ;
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
        // The id comes from Attendee.hashCode, so it is only as distinct and stable as that method
        // makes it.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attendee attendee = getItem(position);
        final AttendeeHolder holder;
        // A recycled row is reused only if its tag holds an AttendeeHolder, so each findViewById
        // lookup runs once per inflated row rather than on every bind.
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
        // The chat list shows neither favourites nor notes
        holder.favourite.setVisibility(View.GONE);
        holder.hasNotes.setVisibility(View.GONE);
        // AppConfig.SURNAME_FIRST is an app-wide switch that picks between "last, first" and
        // "first last" ordering for the name line.
        if (AppConfig.SURNAME_FIRST) {
            holder.text1.setText(attendee.getFullNameLastNameFirst());
        } else {
            holder.text1.setText(attendee.getFullName());
        }
        holder.text2.setText(attendee.getRoleString());
        holder.text3.setText(attendee.getCompanyString());
        // Each of the three text lines is capped at two lines, so long roles or company names
        // cannot make rows taller than that.
        holder.text1.setMaxLines(2);
        holder.text2.setMaxLines(2);
        holder.text3.setMaxLines(2);
        // Prefixing "" makes load always receive a String, even when the photo URL is null; the
        // placeholder is the default user image tinted with the event's colour, and the result is
        // cropped to a circle.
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
        FavoriteManager.getInstance(mContext);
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
     * Caches the child views of one inflated row; it is stored as the row's tag so that getView
     * can rebind the row without looking the views up again.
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
     * A null newData leaves the current rows in place but still calls notifyDataSetChanged; any
     * other list, even an empty one, replaces every row.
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

        notifyDataSetChanged();
    }
}
