/*
 * Binds feed comments delivered by FirebaseUI to RecyclerView rows. FirebaseRecyclerAdapter
 * supplies each parsed FeedComments to onBindViewHolder. That method looks up the author in
 * ORMAttendee and pushes message, timestamp, photo URL and name into the holder through its
 * setters. Each setter does nothing when its view is absent from the layout. The holder loads the
 * photo with Glide as a bitmap and shows it as a circular drawable, with the tinted default
 * picture as placeholder.
 */
package com.jalnono.feed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.FeedComments;
import com.jalnono.ecfirebase.R;
import com.jalnono.ecstaticresources.AppConfig;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class FeedCommentsFirebaseAdapter extends FirebaseRecyclerAdapter<FeedComments,
        FeedCommentsFirebaseAdapter.MyFeedViewHolder> {


    private Context context;
    private String eventId;

    /**
     * The constructor is protected, so instances come from this package or from a subclass. The
     * options carry the query and the FeedComments parsing that FirebaseRecyclerAdapter observes.
     */
    protected FeedCommentsFirebaseAdapter(FirebaseRecyclerOptions<FeedComments> options, Context context, String eventId) {
        super(options);
        this.context = context;
        this.eventId = eventId;
    }


    /**
     * Same seconds-to-milliseconds conversion as the other feed adapters: 90 becomes 90,000 ms,
     * which is then phrased relative to the current time at second resolution.
     */
    private CharSequence converteTimestamp(Long timestamp) {
        timestamp = timestamp * 1000;
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Every row reports view type 0, so one layout and one kind of holder serve all comments.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * The attendee is looked up locally by the comment's user id. Name order follows
     * AppConfig.SURNAME_FIRST; an author not stored shows a blank name and the default picture.
     */
    @Override
    protected void onBindViewHolder(MyFeedViewHolder holder, int position, FeedComments feed) {
        ORMAttendee ormAttendee = ORMAttendee.getInstance(context);

        Attendee attendee = ormAttendee.getAttendeeInfo(feed.getUserId());

        holder.setTxtMessage(feed.getMessage());
        holder.setTvTimestamp(feed.getTimeStamp());
        // When no attendee is stored, null is passed instead of a URL. setIvUser still issues the
        // Glide request, with the tinted default picture as its placeholder.
        holder.setIvUser(attendee != null ? attendee.getPhoto_url() : null);
        if(attendee == null){
            holder.setTxtUserName("");
        }else if(AppConfig.SURNAME_FIRST){
            holder.setTxtUserName(attendee.getFullNameLastNameFirst());
        }else{
            holder.setTxtUserName(attendee.getFullName());
        }
    }


    @Override
    public FeedCommentsFirebaseAdapter.MyFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout's own layout
        // params and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_comment, parent, false);
        return new MyFeedViewHolder(view);
    }

    /**
     * This is an inner, non-static class, so its setters can use the adapter's context, eventId
     * and converteTimestamp directly.
     */
    public class MyFeedViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView txtTitle, tvTimestamp, txtUserName;
        EmojiconTextView txtMessage;
        CustomImageView ivimagUser;

        /**
         * Views are looked up once per holder and reused across binds. An id absent from the
         * layout leaves its field null, which the setters below check.
         */
        public MyFeedViewHolder(View view) {
            super(view);
            tvTimestamp = ((TextView) view.findViewById(R.id.feed_item_timestamp));
            txtMessage = (EmojiconTextView) view.findViewById(R.id.txtMessage);
            txtTitle = ((TextView) view.findViewById(R.id.feed_item_title));
            txtUserName = ((TextView) view.findViewById(R.id.feed_item_user_name));
            ivimagUser = ((CustomImageView) view.findViewById(R.id.feed_item_image_user));

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            final FeedComments post = getItem(position);

        }

        /**
         * Glide is asked for a Bitmap so it can be wrapped in a RoundedBitmapDrawable. centerCrop
         * fills the view's bounds first, and setCircular then clips the result to a circle.
         * Overriding setResource replaces the default bitmap display with that circular drawable.
         */
        public void setIvUser(String url) {
            if (ivimagUser == null) {
                return;
            }
            Glide.with(context)
                    .load("" + url)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(Styles.getInstance().getDrawableColorEvent(context.getResources().getDrawable(R.drawable.img_user_default), eventId)).into(new BitmapImageViewTarget(ivimagUser) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    ivimagUser.setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        /**
         * Delegates to the adapter's converter; a null timestamp throws when it is unboxed there.
         */
        public void setTvTimestamp(Long timestamp) {
            if (tvTimestamp == null) {
                return;
            }
            tvTimestamp.setText(converteTimestamp(timestamp));
        }

        public void setTxtMessage(String message) {
            if (txtMessage == null) {
                return;
            }
            txtMessage.setText(message);
        }

        public void setTxtUserName(String userName) {
            if (txtUserName == null) {
                return;
            }
            txtUserName.setText(userName);
        }


    }


}
