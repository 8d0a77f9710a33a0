package com.jalnono.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalnono.chat.adapter.ChatMessagesAdapter;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMCharGrupal;
import com.jalnono.eccore.database.ORMChat;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.ChatGroup;
import com.jalnono.eccore.model.ChatMessage;
import com.jalnono.eccore.model.MessageToSend;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * One chat room, live from the Realtime Database, with the input row and its emoji keyboard.
 * <p>
 * Rooms live under messages/{eventId}/{room key}: "organizer" for the room with the event's
 * organizer (user "0000", chat id "00000000"), "group_{id}" for a group chat, and
 * "dialog_{userId}_{userId}" (the two user ids in string order) for a conversation between two
 * attendees. Each message is a pushed child {user, message, timeStamp (seconds), read, topic (the
 * room key), topic_id (who it is for: "0000", the group id or the other attendee's user id)}.
 * <p>
 * Extras: "chatId" (the room: "00000000", a group id, or the other attendee's user id), "userChat"
 * (the other side), "eventId", "from" (12 when opened from a chat push: back then goes to the chat
 * list). Without a connection a message is queued in chatToSendTable and sent once the device is
 * online again. Read marks: in a conversation the other attendee's messages are marked read in the
 * database; the organizer and group rooms, which many attendees share, keep the time of the last
 * message seen on this device (the menu compares "timeStampChat" + eventId with the organizer
 * room).
 */
public class ChatActivity extends BaseActivity implements IMenuIconActionBar, IUserRegistrationBack {

    public static final String ORGANIZER_CHAT_ID = "00000000";
    public static final String ORGANIZER_USER = "0000";
    static final String TYPE_ORGANIZER = "organizer";
    static final String TYPE_GROUP = "group";
    static final String TYPE_DIALOG = "dialog";
    static final int FROM_PUSH = 12;

    private String eventId;
    private String chatId;
    private String userChat;
    private int from;
    private User user;
    private String type;
    private String roomKey;
    private String receiver;

    private ListView lvMessages;
    private TextView txtNoMessages;
    private EmojiconEditText edMessage;
    private ChatMessagesAdapter adapter;

    private DatabaseReference roomReference;
    private ChildEventListener roomListener;
    private final LinkedHashMap<String, ChatMessage> messages = new LinkedHashMap<>();

    /**
     * Back online, the queued messages go out.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (user != null && sendQueuedMessages(context, eventId, user.getId())) {
                showMessages();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        chatId = extras.getString("chatId");
        userChat = extras.getString("userChat");
        eventId = extras.getString("eventId");
        from = extras.getInt("from");
        if (eventId == null) {
            eventId = ORMInfo.getInstance(this).getEventActual();
        }

        setActionBarStyle(eventId, this);
        Utils.setStatusBarCustomColor(this, eventId);
        setMenuIcon(getSupportActionBar(), this, eventId);

        lvMessages = (ListView) findViewById(R.id.chat_messages_list);
        txtNoMessages = (TextView) findViewById(R.id.chat_no_messages);
        edMessage = (EmojiconEditText) findViewById(R.id.chat_edit_message);
        ImageView btEmoji = (ImageView) findViewById(R.id.chat_button_emoji);
        new EmojIconActions(this, findViewById(R.id.chat_content_root), edMessage, btEmoji).ShowEmojIcon();
        findViewById(R.id.chat_button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        user = ORMUser.getInstance(this).getUser();
        if (user == null) {
            findViewById(R.id.chat_button_send).setEnabled(false);
            showUserAlertForLogin(this, this);
            return;
        }

        String attendeeId = ORMAttendee.getInstance(this).getAttendeeId(user.getId(), eventId);
        if (ORGANIZER_CHAT_ID.equals(chatId) || ORGANIZER_USER.equals(userChat)) {
            type = TYPE_ORGANIZER;
            chatId = ORGANIZER_CHAT_ID;
            receiver = ORGANIZER_USER;
        } else if (ORMCharGrupal.getInstance(this).getChatIdsGroupByAttendeeIdEventId(attendeeId, eventId).contains(chatId)) {
            type = TYPE_GROUP;
            receiver = chatId;
        } else {
            type = TYPE_DIALOG;
            receiver = userChat != null ? userChat : chatId;
            chatId = receiver;
        }
        if (receiver == null) {
            finish();
            return;
        }
        roomKey = roomKey(type, receiver, user.getId());

        adapter = new ChatMessagesAdapter(this, user.getId(), !TYPE_DIALOG.equals(type));
        lvMessages.setAdapter(adapter);
        showRoomTitle();

        // The room needs a Firebase session, which a chat push skips at launch.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FirebaseManager.getInstance().SignAnonymouslyWithOutUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (roomKey == null) {
            return;
        }
        saveChatStateReading(true);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        sendQueuedMessages(this, eventId, user.getId());

        messages.clear();
        roomReference = FirebaseManager.getInstance().getFirebaseReference().child("messages").child(eventId).child(roomKey);
        roomListener = roomReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                onMessage(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                onMessage(dataSnapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                messages.remove(dataSnapshot.getKey());
                showMessages();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        showMessages();
    }

    @Override
    protected void onPause() {
        if (roomKey != null) {
            saveChatStateReading(false);
            unregisterReceiver(connectivityReceiver);
            roomReference.removeEventListener(roomListener);
        }
        super.onPause();
    }

    private void onMessage(DataSnapshot dataSnapshot) {
        ChatMessage message = readMessage(dataSnapshot);
        messages.put(dataSnapshot.getKey(), message);
        markRead(dataSnapshot, message);
        showMessages();
    }

    /**
     * While the room is on screen its messages count as read.
     */
    private void markRead(DataSnapshot dataSnapshot, ChatMessage message) {
        if (TYPE_DIALOG.equals(type)) {
            if (!message.isRead() && !user.getId().equals(message.getUser())) {
                dataSnapshot.getRef().child("read").setValue(true);
            }
        } else if (message.getTimeStamp() > lastSeen(this, eventId, chatId)) {
            setLastSeen(this, eventId, chatId, message.getTimeStamp());
        }
    }

    private void showMessages() {
        ArrayList<ChatMessage> pending = new ArrayList<>();
        for (MessageToSend queued : ORMChat.getInstance(this).getAllMessagesToSend(eventId)) {
            JsonObject fields = new Gson().toJsonTree(queued).getAsJsonObject();
            if (roomKey.equals(fields.get("topic").getAsString())) {
                pending.add(new ChatMessage(user.getId(), fields.get("body").getAsString(), 0L, false, roomKey, receiver));
            }
        }
        adapter.refresh(new ArrayList<>(messages.values()), pending);
        txtNoMessages.setVisibility(messages.isEmpty() && pending.isEmpty() ? View.VISIBLE : View.GONE);
        lvMessages.setSelection(adapter.getCount() - 1);
    }

    /**
     * Blank text is not sent. Offline, the message waits in chatToSendTable.
     */
    private void send() {
        String text = edMessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (Utils.isOnline(this)) {
            pushMessage(eventId, roomKey, user.getId(), text, receiver);
        } else {
            ORMChat.getInstance(this).insertChatTOSEND(roomKey, text, eventId);
            Toast.makeText(this, R.string.chat_offline_queued, Toast.LENGTH_SHORT).show();
            showMessages();
        }
        edMessage.setText(null);
    }

    private void showRoomTitle() {
        TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(com.jalnono.eccore.R.id.title_text);
        title.setText(roomName(this, type, chatId));
    }

    @Override
    public void onMenuClicked() {
        onBackPressed();
    }

    /**
     * Opened from a chat push, there is no chat list behind: back opens it.
     */
    @Override
    public void onBackPressed() {
        finish();
        if (from == FROM_PUSH) {
            RoutingManager.getInstance().openListChatActivity(this, eventId);
        }
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        finish();
        RoutingManager.getInstance().openMainActivityAndLogin(context, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }

    // The room model, shared with the chat list.

    /**
     * The key of a room under messages/{eventId}: "organizer", "group_{id}" or
     * "dialog_{userId}_{userId}" with the two user ids in string order.
     */
    static String roomKey(String type, String other, String me) {
        if (TYPE_ORGANIZER.equals(type)) {
            return "organizer";
        }
        if (TYPE_GROUP.equals(type)) {
            return "group_" + other;
        }
        return me.compareTo(other) <= 0 ? "dialog_" + me + "_" + other : "dialog_" + other + "_" + me;
    }

    /**
     * Who a message of the room is for: "0000", the group id or the other attendee's user id; null
     * for a key that is no room of this user.
     */
    static String receiverOf(String roomKey, String me) {
        if ("organizer".equals(roomKey)) {
            return ORGANIZER_USER;
        }
        if (roomKey.startsWith("group_")) {
            return roomKey.substring("group_".length());
        }
        if (roomKey.startsWith("dialog_")) {
            String[] users = roomKey.substring("dialog_".length()).split("_");
            if (users.length == 2 && users[0].equals(me)) {
                return users[1];
            }
            if (users.length == 2 && users[1].equals(me)) {
                return users[0];
            }
        }
        return null;
    }

    static ChatMessage readMessage(DataSnapshot snapshot) {
        return new ChatMessage(Utils.checkObjectForNull(snapshot.child("user").getValue()),
                Utils.checkObjectForNull(snapshot.child("message").getValue()),
                Utils.getLongFromObject(snapshot.child("timeStamp").getValue()),
                Boolean.parseBoolean(Utils.checkForNull(String.valueOf(snapshot.child("read").getValue()))),
                Utils.checkObjectForNull(snapshot.child("topic").getValue()),
                Utils.checkObjectForNull(snapshot.child("topic_id").getValue()));
    }

    static void pushMessage(String eventId, String roomKey, String userId, String text, String receiver) {
        Map<String, Object> message = new HashMap<>();
        message.put("user", userId);
        message.put("message", text);
        message.put("timeStamp", Calendar.getInstance().getTime().getTime() / 1000);
        message.put("read", false);
        message.put("topic", roomKey);
        message.put("topic_id", receiver);
        FirebaseManager.getInstance().getFirebaseReference().child("messages").child(eventId).child(roomKey)
                .push().setValue(message);
    }

    /**
     * Sends the messages queued for the event when the device is online, then empties the queue.
     * True when something was sent.
     */
    static boolean sendQueuedMessages(Context context, String eventId, String userId) {
        if (!Utils.isOnline(context)) {
            return false;
        }
        ArrayList<MessageToSend> queued = ORMChat.getInstance(context).getAllMessagesToSend(eventId);
        if (queued.isEmpty()) {
            return false;
        }
        for (MessageToSend message : queued) {
            JsonObject fields = new Gson().toJsonTree(message).getAsJsonObject();
            String roomKey = fields.get("topic").getAsString();
            String receiver = receiverOf(roomKey, userId);
            if (receiver != null) {
                pushMessage(eventId, roomKey, userId, fields.get("body").getAsString(), receiver);
            }
        }
        ORMChat.getInstance(context).deleteAllMessagesSent(eventId);
        return true;
    }

    /**
     * Time (seconds) of the last message of a shared room seen on this device.
     */
    static long lastSeen(Context context, String eventId, String chatId) {
        return Preferences.getLong(lastSeenKey(eventId, chatId), 0L, context);
    }

    private static void setLastSeen(Context context, String eventId, String chatId, long timeStamp) {
        Preferences.put(lastSeenKey(eventId, chatId), timeStamp, context);
        if (ORGANIZER_CHAT_ID.equals(chatId)) {
            // the menu's mark of unread organizer messages
            Preferences.put("false" + eventId, false, context);
        }
    }

    private static String lastSeenKey(String eventId, String chatId) {
        return ORGANIZER_CHAT_ID.equals(chatId) ? "timeStampChat" + eventId : "timeStampChat" + eventId + "_" + chatId;
    }

    /**
     * The organizer, the group's name, or the other attendee's name.
     */
    static String roomName(Context context, String type, String chatId) {
        if (TYPE_ORGANIZER.equals(type)) {
            return context.getString(R.string.chat_organizer);
        }
        if (TYPE_GROUP.equals(type)) {
            ChatGroup group = ORMCharGrupal.getInstance(context).getChatRoomById(chatId);
            return group != null ? group.getName() : "";
        }
        Attendee attendee = ORMAttendee.getInstance(context).getAttendeeInfo(chatId);
        if (attendee == null) {
            return "";
        }
        return AppConfig.SURNAME_FIRST ? attendee.getFullNameLastNameFirst() : attendee.getFullName();
    }
}
