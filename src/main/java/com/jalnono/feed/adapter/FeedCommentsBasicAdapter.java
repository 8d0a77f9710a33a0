/*
 * Shows a fixed list of feed comments as ListView rows, without any live updates. The constructor
 * copies the caller's list into the adapter's own list, and getCount, getItem and getItemId read
 * that copy. getView builds each row from scratch. It looks up the comment's author in the local
 * ORMAttendee store by user id and shows the name in the order set by AppConfig.SURNAME_FIRST. It
 * shows either the author's photo cropped to a circle or the default profile icon, then the
 * message and a relative time.
 */
package com.jalnono.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CircleGlideTransform;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.interfaces.IFirebaseBack;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.FeedComments;
import com.jalnono.ecfirebase.R;
import com.jalnono.ecstaticresources.AppConfig;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

public class FeedCommentsBasicAdapter extends BaseAdapter {

    /**
     * These view fields are reassigned on every getView call, so they refer to the views of the
     * most recently built row, not to any particular position.
     */
    private TextView txtUserName;
    private CustomImageView ivimagUser;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<FeedComments> mFeedList = new ArrayList<>();
    private String mEventId;
    SharedPreferences.Editor mEditor;
    private IFirebaseBack mFirebaseback;
    private EmojiconTextView txtMessage;
    private TextView tvTimestamp;
    boolean likedone = false;
    private Activity mActivity;

    /**
     * The given list's elements are copied into the adapter's own ArrayList. Later adds or removes
     * on the caller's list therefore don't reach the adapter. A null list throws
     * NullPointerException at addAll.
     */
    public FeedCommentsBasicAdapter(Context context, String eventId, Activity activity, IFirebaseBack back, ArrayList<FeedComments> list) {
        super();
        mContext = context;
        mEventId = eventId;
        mInflater = LayoutInflater.from(mContext);
        mEditor = mContext.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        mActivity = activity;
        mFirebaseback = back;
        // The field initializer makes mFeedList non-null here, so the clear branch is the one
        // taken.
        if (mFeedList != null) {
            mFeedList.clear();
        } else {
            mFeedList = new ArrayList<>();
        }
        mFeedList.addAll(list);
    }

    /**
     * Stored timestamps are in seconds, so they are multiplied by 1000 to get milliseconds: 1500
     * becomes 1,500,000 ms. The result is a phrase relative to now at second resolution, such as
     * "5 minutes ago". A null timestamp throws NullPointerException when it is unboxed.
     */
    private CharSequence converteTimestamp(Long timestamp) {
        timestamp = timestamp * 1000;
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public int getCount() {
        return mFeedList.size();
    }

    @Override
    public FeedComments getItem(int position) {
        return mFeedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so it depends on FeedComments.hashCode
        // rather than on the row position.
        return mFeedList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedComments item = getItem(position);
        View vi;

        // A new row is inflated on every call, so nothing from an earlier binding carries over
        // into this one.
        vi = mInflater.inflate(R.layout.item_feed_comment, null);
        tvTimestamp = ((TextView) vi.findViewById(R.id.feed_item_timestamp));
        txtMessage = ((EmojiconTextView) vi.findViewById(R.id.txtMessage));
        txtUserName = ((TextView) vi.findViewById(R.id.feed_item_user_name));
        ivimagUser = ((CustomImageView) vi.findViewById(R.id.feed_item_image_user));
        txtMessage.getAutoLinkMask();
        Attendee attendee = ORMAttendee.getInstance(mContext).getAttendeeInfo(item.getUserId());
        // An attendee found locally but with an empty full name is handled like a missing one:
        // blank name and default icon. If getFullName returns null, this check throws.
        if (attendee != null && !attendee.getFullName().equals("")) {
            if(AppConfig.SURNAME_FIRST){
                txtUserName.setText(attendee.getFullNameLastNameFirst());
            }else{
                txtUserName.setText(attendee.getFullName());
            }
            // A null or empty photo URL falls back to the profile icon, which is passed with the
            // event id through Styles and centred inside the view without being scaled up.
            if (attendee.getPhoto_url() != null && !attendee.getPhoto_url().equals("")) {

                // CircleGlideTransform crops the photo to a circle, and dontAnimate skips Glide's
                // fade-in.
                Glide.with(mContext).load("" + attendee.getPhoto_url()).
                        transform(new CircleGlideTransform(mContext))
                        .dontAnimate()
                        .into(ivimagUser);
            } else {
                ivimagUser.setVisibility(View.VISIBLE);
                ivimagUser.setImageDrawable(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(R.drawable.ic_profile), mEventId));
                ivimagUser.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            }
        } else {
            txtUserName.setText("");
            ivimagUser.setVisibility(View.VISIBLE);
            ivimagUser.setImageDrawable(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(R.drawable.ic_profile), mEventId));
            ivimagUser.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        }
        txtUserName.setVisibility(View.VISIBLE);
        txtMessage.setText(item.getMessage());
        tvTimestamp.setText(converteTimestamp(item.getTimeStamp()));
        return vi;
    }

}
