/*
 * Renders a room's messages as bubbles from one list holding the sent messages followed by the
 * pending ones, with mPendingCount marking where the pending tail begins. refresh replaces both
 * parts, and getView decides each row from its position and sender: side and color, author line,
 * and a status that is either the pending text or a relative time with an optional read mark.
 * Author names are looked up in ORMAttendee once per user id and then cached.
 */
package com.jalnono.chat.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.ChatMessage;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.R;

import java.util.ArrayList;
import java.util.HashMap;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

/**
 * Messages of a chat room as bubbles: the user's own at the end, the others at the start with
 * their author when the room has several people. The messages still waiting for a connection come
 * last. Own messages in a conversation show when the other attendee has read them.
 */
public class ChatMessagesAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Compared with each message's sender to tell own messages from the others.
     */
    private final String mUserId;
    /**
     * When set, the others' messages show their author and own messages never show the read mark.
     */
    private final boolean mShowAuthors;
    private final ArrayList<ChatMessage> mMessages = new ArrayList<>();
    /**
     * Number of items at the end of mMessages that are still pending.
     */
    private int mPendingCount = 0;
    /**
     * Also caches "" for unknown attendees, so they are not looked up again.
     */
    private final HashMap<String, String> mAuthorNames = new HashMap<>();

    public ChatMessagesAdapter(Context context, String userId, boolean showAuthors) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUserId = userId;
        mShowAuthors = showAuthors;
    }

    /**
     * Pending messages must be appended after the sent ones, because getView finds them by
     * position from the end.
     */
    public void refresh(ArrayList<ChatMessage> messages, ArrayList<ChatMessage> pending) {
        mMessages.clear();
        mMessages.addAll(messages);
        mMessages.addAll(pending);
        mPendingCount = pending.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old state, so every visibility, gravity, color and text below
        // is set on each call.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_chat_message, parent, false);
        ChatMessage message = getItem(position);
        boolean own = mUserId.equals(message.getUser());
        // Example: 5 sent and 2 pending give a size of 7, so positions 5 and 6 count as pending.
        boolean pending = position >= mMessages.size() - mPendingCount;

        LinearLayout container = (LinearLayout) view.findViewById(R.id.chat_message_container);
        LinearLayout bubble = (LinearLayout) view.findViewById(R.id.chat_message_bubble);
        TextView author = (TextView) view.findViewById(R.id.chat_message_author);
        EmojiconTextView text = (EmojiconTextView) view.findViewById(R.id.chat_message_text);
        TextView status = (TextView) view.findViewById(R.id.chat_message_status);

        container.setGravity(own ? Gravity.END : Gravity.START);
        bubble.setBackgroundColor(mContext.getResources().getColor(own ? R.color.chat_own_bubble : R.color.chat_other_bubble));
        // Only the others' messages get an author line, and only when authors are shown.
        if (!own && mShowAuthors) {
            author.setVisibility(View.VISIBLE);
            author.setText(authorName(message.getUser()));
        } else {
            author.setVisibility(View.GONE);
        }
        text.setText(message.getMessage());

        String statusText;
        if (pending) {
            statusText = mContext.getString(R.string.chat_pending);
        } else {
            // Times are in seconds.
            statusText = DateUtils.getRelativeTimeSpanString(message.getTimeStamp() * 1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
            // The read mark shows only on own messages already sent in a room without authors,
            // once the message is read.
            if (own && !mShowAuthors && message.isRead()) {
                statusText = statusText + " · " + mContext.getString(R.string.chat_read);
            }
        }
        status.setText(statusText);
        return view;
    }

    private String authorName(String userId) {
        // The organizer has a fixed label and is not looked up.
        if (com.jalnono.chat.ChatActivity.ORGANIZER_USER.equals(userId)) {
            return mContext.getString(R.string.chat_organizer);
        }
        if (!mAuthorNames.containsKey(userId)) {
            Attendee attendee = ORMAttendee.getInstance(mContext).getAttendeeInfo(userId);
            String name = "";
            if (attendee != null) {
                // AppConfig.SURNAME_FIRST chooses the order of the names.
                name = AppConfig.SURNAME_FIRST ? attendee.getFullNameLastNameFirst() : attendee.getFullName();
            }
            mAuthorNames.put(userId, name);
        }
        return mAuthorNames.get(userId);
    }
}
