/*
 * Fills a RecyclerView with plain text rows (name and handle, text, UTC date) from a
 * SearchTimeline, while Twitter Kit's adapter shows its own compact tweet views. Older tweets are
 * fetched through previous(maxId), posted to the main-thread handler, once the last row binds
 * after a full page.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for Twitter Kit's RecyclerView adapter of a tweet timeline (not served here): it shows
 * the tweets of its search timeline, one row each (author's name and handle, text, date), coloured
 * by the view style's android:background and android:textColor. It asks the timeline for its first
 * page when built, and for the next, older page when the last row comes on screen after a full
 * page.
 */
public class TweetTimelineRecyclerViewAdapter
        extends RecyclerView.Adapter<TweetTimelineRecyclerViewAdapter.TweetViewHolder> {

    private final Context context;
    private final SearchTimeline timeline;
    private final int styleResId;
    private final List<Tweet> tweets = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean hasOlder;

    TweetTimelineRecyclerViewAdapter(Context context, SearchTimeline timeline, int styleResId) {
        this.context = context;
        this.timeline = timeline;
        this.styleResId = styleResId;
        loadOlder(null);
    }

    private void loadOlder(Long maxId) {
        List<Tweet> page = timeline.previous(maxId);
        hasOlder = page.size() == timeline.getMaxItemsPerRequest();
        int start = tweets.size();
        tweets.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }

    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Attributes in ascending id order, as obtainStyledAttributes wants them.
        TypedArray style = context.obtainStyledAttributes(styleResId,
                new int[]{android.R.attr.textColor, android.R.attr.background});
        int textColor = style.getColor(0, Color.BLACK);
        Drawable background = style.getDrawable(1);
        style.recycle();
        if (background != null) {
            row.setBackground(background);
        }

        TextView author = new TextView(context);
        author.setTypeface(Typeface.DEFAULT_BOLD);
        author.setTextColor(textColor);
        TextView text = new TextView(context);
        text.setTextColor(textColor);
        TextView date = new TextView(context);
        date.setTextColor(textColor);
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.addView(author);
        row.addView(text);
        row.addView(date);
        return new TweetViewHolder(row, author, text, date);
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        Tweet tweet = tweets.get(position);
        String name = tweet.user != null ? tweet.user.name : "";
        String handle = tweet.user != null ? "@" + tweet.user.screenName : "";
        holder.author.setText(name + " " + handle);
        holder.text.setText(tweet.text);
        holder.date.setText(formatDate(tweet.createdAt));

        if (position == tweets.size() - 1 && hasOlder) {
            final long maxId = tweet.id - 1;
            hasOlder = false;
            // Not while the RecyclerView is binding.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadOlder(maxId);
                }
            });
        }
    }

    /** Twitter's "EEE MMM dd HH:mm:ss Z yyyy" date as "d MMM yyyy HH:mm" (UTC); else as given. */
    private static String formatDate(String createdAt) {
        if (createdAt == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
            Date date = in.parse(createdAt);
            SimpleDateFormat out = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.ENGLISH);
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(date);
        } catch (ParseException e) {
            return createdAt;
        }
    }

    public static class TweetViewHolder extends RecyclerView.ViewHolder {

        final TextView author;
        final TextView text;
        final TextView date;

        TweetViewHolder(View itemView, TextView author, TextView text, TextView date) {
            super(itemView);
            this.author = author;
            this.text = text;
            this.date = date;
        }
    }

    public static class Builder {

        private final Context context;
        private SearchTimeline timeline;
        private int styleResId;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only a SearchTimeline is taken here, whereas Twitter Kit's Builder takes any Timeline of
         * tweets.
         */
        public Builder setTimeline(SearchTimeline timeline) {
            this.timeline = timeline;
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            this.styleResId = styleResId;
            return this;
        }

        public TweetTimelineRecyclerViewAdapter build() {
            if (timeline == null) {
                throw new IllegalArgumentException("Timeline must not be null");
            }
            return new TweetTimelineRecyclerViewAdapter(context, timeline, styleResId);
        }
    }
}
