/*
 * Renders the room list that ListChatActivity passes in through refresh. Each row chooses its name
 * and picture by room kind: a fixed label for the organizer, the group stored in ORMCharGrupal for
 * type "group", and otherwise the attendee who is the receiver. It then shows the last message,
 * its relative time and the unread mark, and a room without message text gets a placeholder text,
 * no time and no mark.
 */
package com.jalnono.chat.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMCharGrupal;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.ChatGroup;
import com.jalnono.eccore.model.ChatMessage;
import com.jalnono.eccore.model.ChatRoom;
import com.jalnono.main.R;

import java.util.ArrayList;

/**
 * Conversations of the chat list: picture and name of the organizer, the group or the other
 * attendee, the last message and its time, and a mark while it is unread.
 */
public class ChatRoomListAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Used to tint the default picture in the event's colors.
     */
    private final String mEventId;
    private final ArrayList<ChatRoom> mRooms = new ArrayList<>();

    public ChatRoomListAdapter(Context context, String eventId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEventId = eventId;
    }

    /**
     * Replaces the whole list; the caller passes the rooms in display order.
     */
    public void refresh(ArrayList<ChatRoom> rooms) {
        mRooms.clear();
        mRooms.addAll(rooms);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRooms.size();
    }

    @Override
    public ChatRoom getItem(int position) {
        return mRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old content, so name, picture, texts and mark are set again for
        // each room.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_chat_room, parent, false);
        ChatRoom room = getItem(position);
        CustomImageView image = (CustomImageView) view.findViewById(R.id.chat_room_image);
        TextView name = (TextView) view.findViewById(R.id.chat_room_name);
        TextView lastMessage = (TextView) view.findViewById(R.id.chat_room_last_message);
        TextView time = (TextView) view.findViewById(R.id.chat_room_time);
        View unread = view.findViewById(R.id.chat_room_unread);

        // Stays null for the organizer room, which therefore always gets the default picture.
        String pictureUrl = null;
        if (room.isOrganizerRoom()) {
            name.setText(R.string.chat_organizer);
        } else if ("group".equals(room.getType())) {
            // An unknown group gets an empty name and the default picture.
            ChatGroup group = ORMCharGrupal.getInstance(mContext).getChatRoomById(room.getId());
            name.setText(group != null ? group.getName() : "");
            pictureUrl = group != null ? group.getImageUrl() : null;
        } else {
            // For a conversation the receiver is the other user's id.
            Attendee attendee = ORMAttendee.getInstance(mContext).getAttendeeInfo(room.getReceiver());
            name.setText(attendee != null ? attendee.getFullName() : "");
            pictureUrl = attendee != null ? attendee.getPhoto_url() : null;
        }
        // A picture URL is loaded as a circle, with the tinted default shown while it loads;
        // without a URL the default is set directly, replacing a recycled row's picture.
        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            Glide.with(mContext).load(pictureUrl)
                    .placeholder(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(R.drawable.img_user_default), mEventId))
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .into(image);
        } else {
            image.setImageDrawable(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(R.drawable.img_user_default), mEventId));
        }

        ChatMessage last = room.getLastMessage();
        // The blank message of an empty room has "" as text and counts as no message.
        boolean hasMessage = last != null && last.getMessage() != null && !last.getMessage().isEmpty();
        lastMessage.setText(hasMessage ? last.getMessage() : mContext.getString(R.string.chat_no_last_message));
        // Times are in seconds.
        time.setText(hasMessage && last.getTimeStamp() > 0
                ? DateUtils.getRelativeTimeSpanString(last.getTimeStamp() * 1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
                : "");
        // The mark shows only for a room with message text whose last message is unread.
        unread.setVisibility(hasMessage && !last.isRead() ? View.VISIBLE : View.GONE);
        return view;
    }
}
