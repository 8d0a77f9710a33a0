/*
 * Shows feed posts as ListView rows and handles the row actions: opening the image, opening the
 * comments and toggling a like. The adapter starts empty, and refresh replaces its contents and
 * asks the list to redraw. getView builds each row from scratch. It sizes the optional post image
 * to its stored dimensions, takes author details from ORMAttendee, and shows the like and comment
 * counts and a relative time. It tags the like and comment icons with the data their click
 * handlers read back. A like click adds or removes the current ORMUser id in the post's likes and
 * writes the whole list to the "likes" child of the post's comment reference. It then reports the
 * row position through IFirebaseFeedResponse.
 */
package com.jalnono.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IFirebaseBack;
import com.jalnono.eccore.interfaces.IFirebaseFeedResponse;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.FeedMessage;
import com.jalnono.eccore.model.User;
import com.jalnono.ecfirebase.R;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.feed.FullImageActivity;
import com.jalnono.feed.MainCommentsFeedActivity;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

public class FeedFirebaseBasicAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list starts empty and is filled only by refresh; getCount, getItem and getItemId read it
     * directly.
     */
    private ArrayList<FeedMessage> mFeedList = new ArrayList<>();
    private String mEventId;
    SharedPreferences.Editor mEditor;
    private AppCompatActivity mActivity;
    private IFirebaseBack mFirebaseback;
    private IFirebaseFeedResponse mFirebaseResponse;
    boolean likedone = false;

    /**
     * No items are passed in here, so nothing shows until refresh is called. feedResponse receives
     * the row position after every like toggle.
     */
    public FeedFirebaseBasicAdapter(Context context, String eventId, AppCompatActivity activity, IFirebaseBack back, IFirebaseFeedResponse feedResponse) {
        super();
        mContext = context;
        mEventId = eventId;
        mInflater = LayoutInflater.from(mContext);
        mEditor = mContext.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        mActivity = activity;
        mFirebaseback = back;
        mFirebaseResponse = feedResponse;
    }

    /**
     * Seconds are turned into milliseconds (120 becomes 120,000 ms) and then into a phrase
     * relative to now.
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
    public FeedMessage getItem(int position) {
        return mFeedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mFeedList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedMessage feedMessage = getItem(position);
        final int feedPosition = position;
        // Each message records the row index it is currently displayed at.
        feedMessage.setPosition(position);
        // A new row is inflated on every call, and the holder stored as its tag is built fresh
        // with it.
        View vi = mInflater.inflate(R.layout.item_feed, null);
        FeedMessageHolder feedLayout = new FeedMessageHolder();
        feedLayout.tvTimestamp = ((TextView) vi.findViewById(R.id.feed_item_timestamp));
        feedLayout.txtMessage = ((EmojiconTextView) vi.findViewById(R.id.txtMessage));
        feedLayout.txtUserName = ((TextView) vi.findViewById(R.id.feed_item_user_name));
        feedLayout.txtCommentsCount = ((TextView) vi.findViewById(R.id.feed_item_comments_count));
        feedLayout.txtlikeCount = ((TextView) vi.findViewById(R.id.feed_item_like_count));
        feedLayout.txtTitle = ((TextView) vi.findViewById(R.id.feed_item_title));
        feedLayout.ivimagUser = ((CustomImageView) vi.findViewById(R.id.feed_item_image_user));
        feedLayout.ivFeedImage = ((ImageView) vi.findViewById(R.id.feed_item_image));
        feedLayout.ivLike = ((CustomImageView) vi.findViewById(R.id.feed_item_like));
        feedLayout.ivComments = ((CustomImageView) vi.findViewById(R.id.feed_item_comments));
        feedLayout.vdivider = (vi.findViewById(R.id.divider));
        feedLayout.feedItemContainer = (RelativeLayout) vi.findViewById(R.id.feed_item_container);
        // These CustomImageView calls pass the event id along with the drawable. The like icon is
        // set again further down, once the current user's like state is known.
        feedLayout.ivLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp), mEventId);
        feedLayout.ivComments.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chat_primary_24dp), mEventId);
        vi.setTag(feedLayout);
        feedLayout.ivComments.setVisibility(View.VISIBLE);
        // The post image is shown only when the image object and a non-empty URL exist. Otherwise
        // the view keeps whatever visibility the layout gives it.
        if (feedMessage.getImage() != null && feedMessage.getImage().getUrl() != null && !feedMessage.getImage().getUrl().equals("")) {
            feedLayout.ivFeedImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(feedMessage.getImage().getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                    .into(feedLayout.ivFeedImage);
            // LayoutParams sizes are in pixels, so the stored width and height are applied as raw
            // pixel values. An image stored as 640 by 480 gives a 640 px by 480 px view.
            feedLayout.ivFeedImage.getLayoutParams().height = feedMessage.getImage().getHeight();
            feedLayout.ivFeedImage.getLayoutParams().width = feedMessage.getImage().getWidth();
        }
        feedLayout.txtMessage.getAutoLinkMask();
        ORMAttendee ormAttendee = ORMAttendee.getInstance(mContext);
        Attendee attendee = ormAttendee.getAttendeeInfo(feedMessage.getUserId());
        // Any stored attendee record is used, even one with an empty name. Its photo URL is loaded
        // with the tinted default as placeholder and cropped to a circle. When no record exists,
        // only the default picture is shown.
        if (attendee != null) {
            if(AppConfig.SURNAME_FIRST){
                feedLayout.txtUserName.setText(attendee.getFullNameLastNameFirst());
            }else{
                feedLayout.txtUserName.setText(attendee.getFullName());
            }

            Glide.with(mContext).load("" + attendee.getPhoto_url()).placeholder(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(R.drawable.img_user_default), mEventId)).bitmapTransform(new CropCircleTransformation(mContext))
                    .into(feedLayout.ivimagUser);
        } else {
            feedLayout.ivimagUser.setVisibility(View.VISIBLE);
            feedLayout.ivimagUser.setImageDrawable(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(R.drawable.img_user_default), mEventId));
            feedLayout.ivimagUser.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        feedLayout.ivFeedImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((View) view.getParent()).performClick();
                Intent newIntent = new Intent(view.getContext(), FullImageActivity.class);
                // NEW_TASK allows starting from a non-Activity context. NO_HISTORY keeps the
                // full-image screen out of the back stack once the user leaves it.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.putExtra("feedImage", feedMessage.getImage().getUrl());
                // For this putExtra overload to compile, IFirebaseBack must be Serializable or
                // Parcelable.
                newIntent.putExtra("s", mFirebaseback);
                newIntent.putExtra("eventId", mEventId);

                view.getContext().startActivity(newIntent);
            }
        });

        // The count is the size of the likes list, so every entry is counted, duplicates included;
        // a null list shows 0.
        if (feedMessage.getLikes() != null) {
            feedLayout.txtlikeCount.setText(String.valueOf(feedMessage.getLikes().size()));
        } else {
            feedLayout.txtlikeCount.setText("0");
        }
        // An empty or null message or title hides its view entirely, so the row closes up around
        // it.
        if (feedMessage.getMessage() != null && !feedMessage.getMessage().equals("")) {
            feedLayout.txtMessage.setText(feedMessage.getMessage());
        } else {
            feedLayout.txtMessage.setVisibility(View.GONE);
        }
        if (feedMessage.getTitle() != null && !feedMessage.getTitle().equals("")) {
            feedLayout.txtTitle.setText(feedMessage.getTitle());
        } else {
            feedLayout.txtTitle.setVisibility(View.GONE);
        }
        feedLayout.tvTimestamp.setText(converteTimestamp(feedMessage.getTimeStamp()));
        if (feedMessage.getComments() == null) {
            feedLayout.txtCommentsCount.setText("0");
        } else {
            feedLayout.txtCommentsCount.setText(String.valueOf(feedMessage.getComments().size()));
        }

        // The default tag slot holds the comment reference's key and a keyed slot holds the
        // position; the click handler below reads both back. A null comment reference throws here.
        feedLayout.ivComments.setTag(feedMessage.getCommentReference().getKey());
        feedLayout.ivComments.setTag(R.id.tag_feed_comment, position);
        feedLayout.ivComments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String key = (String) view.getTag();
                int position = ((int) view.getTag(R.id.tag_feed_comment));
                Intent newintent = new Intent(mContext, MainCommentsFeedActivity.class);
                newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newintent.putExtra("reference", key);
                newintent.putExtra("position", position);
                newintent.putExtra("eventId", mEventId);
                newintent.putExtra("s", mFirebaseback);

                mContext.startActivity(newintent);
            }
        });
        // The signed-in user comes from ORMUser; if getUser returns null, this line throws.
        User user = ORMUser.getInstance(mContext).getUser();
        String userId = user.getId();
        // The thumb-down icon appears only when the likes list already contains this user's id;
        // otherwise the thumb-up icon is shown.
        if (feedMessage.getLikes() != null && feedMessage.getLikes().contains(userId)) {
            feedLayout.ivLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_down_black_24dp), mEventId);
        } else {
            feedLayout.ivLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp), mEventId);
        }
        if (feedMessage.getLikes() == null) {
            feedLayout.ivLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp), mEventId);
        }
        // The message object and its position are stored on the icon, so the listener acts on the
        // data bound at build time, not on a captured variable.
        feedLayout.ivLike.setTag(feedMessage);
        feedLayout.ivLike.setTag(R.id.tag_feed_like, feedPosition);
        feedLayout.ivLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FeedMessage feed = (FeedMessage) view.getTag();
                int feedPosition = (int) view.getTag(R.id.tag_feed_like);
                // A post with no likes yet starts from an empty list, so the first like writes a
                // one-element list.
                ArrayList<String> likeList = feed.getLikes();
                if (likeList == null) {
                    likeList = new ArrayList<>();
                }
                User user = ORMUser.getInstance(view.getContext()).getUser();
                // If the user already liked the post, their id is removed. With likes [a, b] and
                // user b, the list [a] is written and the icon turns back to thumb-up.
                if (likeList.contains(user.getId())) {
                    // setLikes comes before the change, so the model holds the same list object
                    // that is then mutated and written.
                    feed.setLikes(likeList);
                    likeList.remove(user.getId());
                    // The likes child is cleared and then set to the full list, so the stored
                    // likes end up exactly equal to likeList.
                    feed.getCommentReference().child("likes").removeValue();
                    feed.getCommentReference().child("likes").setValue(likeList);
                    ((CustomImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp), mEventId);

                } else {

                    // Adding leaves the icon as it is here; it changes to thumb-down only when
                    // getView builds this row again.
                    feed.setLikes(likeList);
                    likeList.add(user.getId());
                    feed.getCommentReference().child("likes").removeValue();
                    feed.getCommentReference().child("likes").setValue(likeList);

                }

                // The callback receives the row position after each toggle, in both branches.
                mFirebaseResponse.onFeedResponse(feedPosition);
            }
        });
        return vi;
    }

    /**
     * The elements are copied into the adapter's own list and the ListView is told to rebuild its
     * rows. A null feedList throws NullPointerException at addAll.
     */
    public void refresh(ArrayList<FeedMessage> feedList) {
        if (mFeedList != null) {
            mFeedList.clear();
        } else {
            mFeedList = new ArrayList<>();
        }
        mFeedList.addAll(feedList);
        notifyDataSetChanged();
    }

    /**
     * Static nested holder, so it keeps no reference to the adapter; one is attached to each row
     * as its tag.
     */
    static class FeedMessageHolder {
        TextView txtTitle, tvTimestamp, txtUserName, txtCommentsCount, txtlikeCount;
        EmojiconTextView txtMessage;
        CustomImageView ivimagUser, ivLike, ivComments;
        ImageView ivFeedImage;
        RelativeLayout feedItemContainer;
        View vdivider;
    }
}
