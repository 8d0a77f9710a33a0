/*
 * Shows an event's chat rooms and, for a public profile, the attendees the user can open a
 * conversation with. onCreate resolves the event, user and attendee, wires both lists and may
 * queue a group-chat request. onResume subscribes to messages/{eventId}; each change is turned
 * into rooms by buildRooms, written through ORMChat and shown again from that store by showRooms,
 * and onPause removes the listener and the connectivity receiver. Queued messages are pushed
 * through ChatActivity on each resume and each connectivity broadcast. Without a logged-in user,
 * onCreate stops after the login alert and onResume and onPause skip all listening.
 */
package com.jalnono.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.jalnono.attendees.adapter.AttendeesChatListAdapter;
import com.jalnono.chat.adapter.ChatRoomListAdapter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMCharGrupal;
import com.jalnono.eccore.database.ORMChat;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.ChatMessage;
import com.jalnono.eccore.model.ChatRoom;
import com.jalnono.eccore.model.User;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

/**
 * The chats of an event (extra "eventId"): the organizer room first, then the attendee's group
 * chats and conversations, newest first, with a mark on the unread ones; below, the attendees one
 * can write to, with a search in the action bar.
 * <p>
 * The rooms are read live from messages/{eventId} (see ChatActivity for the layout of the data),
 * stored in chatTable and shown from there, so the list also shows offline. As ORMChat reads them,
 * an attendee without a public profile has only the organizer room and no attendee list. The group
 * chats come from ChatService.
 */
public class ListChatActivity extends BaseActivity implements IMenuIconActionBar, IUserRegistrationBack, VolleyResponseListener {

    /**
     * Taken from the "eventId" extra or, when that is absent, from the current event stored in
     * ORMInfo.
     */
    private String eventId;
    /**
     * Null when nobody is logged in; the room listener and the receiver use it unchecked, so they
     * are only registered when it is set.
     */
    private User user;
    /**
     * Attendee id of the user in this event; an empty value skips the group-chat request in
     * onCreate.
     */
    private String attendeeId;
    private boolean isPublic;
    /**
     * Trimmed search text; empty shows the plain attendee chat list, anything else runs the
     * full-text search.
     */
    private String searchWord = "";

    private ChatRoomListAdapter roomsAdapter;
    private AttendeesChatListAdapter attendeesAdapter;
    private TextView txtAttendeesNoResults;

    /**
     * Assigned on every onResume, so it stays null until the first resume; onResponse checks for
     * that before reading.
     */
    private DatabaseReference messagesReference;

    /**
     * Rebuilds the rooms from the event's messages.
     */
    private final ValueEventListener roomsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Rooms are written first and then read back, so the list shown is the stored one, the
            // same source used when offline.
            ORMChat.getInstance(ListChatActivity.this).insertChatList(buildRooms(dataSnapshot), eventId, user.getId());
            showRooms();
        }

        // On a cancelled read the list keeps what chatTable last held.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Back online, the queued messages go out.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is also broadcast when the connection drops; sending is left to
            // ChatActivity.sendQueuedMessages.
            ChatActivity.sendQueuedMessages(context, eventId, user.getId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chat);

        eventId = getIntent().getStringExtra("eventId");
        if (eventId == null) {
            eventId = ORMInfo.getInstance(this).getEventActual();
        }
        // Action bar and status bar take their colors from the event.
        setActionBarStyle(eventId, this);
        Utils.setStatusBarCustomColor(this, eventId);

        user = ORMUser.getInstance(this).getUser();
        // Without a user the adapters stay null; onResume returns before showRooms, so
        // roomsAdapter is never touched.
        if (user == null) {
            showUserAlertForLogin(this, this);
            return;
        }
        attendeeId = ORMAttendee.getInstance(this).getAttendeeId(user.getId(), eventId);
        // Decides whether the attendee list and the search item exist at all.
        isPublic = ORMAttendee.getInstance(this).isPublicProfile(user.getId(), eventId);

        ListView roomsList = (ListView) findViewById(R.id.chat_rooms_list);
        roomsAdapter = new ChatRoomListAdapter(this, eventId);
        roomsList.setAdapter(roomsAdapter);
        roomsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatRoom room = roomsAdapter.getItem(position);
                // The second argument is the chat partner: ORGANIZER_USER for the organizer room,
                // the group id for a group, and for a conversation its receiver, which buildRooms
                // sets to the other user; a conversation with "u2" opens with room id "u2" and
                // partner "u2".
                String userChat = room.isOrganizerRoom() ? ChatActivity.ORGANIZER_USER
                        : ChatActivity.TYPE_GROUP.equals(room.getType()) ? room.getId() : room.getReceiver();
                RoutingManager.getInstance().openChatActivity(ListChatActivity.this, room.getId(), userChat, eventId, StaticResources.STATE_CHAT);
            }
        });

        ListView attendeesList = (ListView) findViewById(R.id.chat_attendees_list);
        txtAttendeesNoResults = (TextView) findViewById(R.id.chat_attendees_noresults);
        if (isPublic) {
            // Created empty; refreshAttendees fills it on each resume and search.
            attendeesAdapter = new AttendeesChatListAdapter(this, null, eventId, this);
            attendeesList.setAdapter(attendeesAdapter);
            attendeesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Attendee attendee = attendeesAdapter.getItem(position);
                    // A conversation is keyed by the other user's id, so that id is both room id
                    // and partner, matching the dialog rooms that buildRooms creates.
                    RoutingManager.getInstance().openChatActivity(ListChatActivity.this, attendee.getUser_id(), attendee.getUser_id(), eventId, StaticResources.STATE_CHAT);
                }
            });
        } else {
            // attendeesAdapter stays null here, which hides the search item and turns
            // refreshAttendees into a no-op.
            findViewById(R.id.chat_attendees_header).setVisibility(View.GONE);
            findViewById(R.id.chat_attendees_layout).setVisibility(View.GONE);
        }

        // getCachedRequest may return null, and then nothing is queued; an answer arrives in
        // onResponse.
        if (Utils.isOnline(this) && !attendeeId.equals("")) {
            CustomStringRequestContext groupsRequest = com.jalnono.eccore.services.ChatService.getCachedRequest(this, this, eventId, attendeeId);
            if (groupsRequest != null) {
                VolleyConnector.getInstance(this).addToRequestQueue(groupsRequest);
            }
        }

        // The rooms need a Firebase session, which a chat push skips at launch.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FirebaseManager.getInstance().SignAnonymouslyWithOutUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set even when no user is logged in.
        setTitle("chat", eventId);
        if (user == null) {
            return;
        }
        // Shows the stored rooms at once, before Firebase answers.
        showRooms();
        refreshAttendees();
        // Paired with unregisterReceiver in onPause; both sit behind the same user check.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ChatActivity.sendQueuedMessages(this, eventId, user.getId());
        // addValueEventListener delivers the current data once and then every change below
        // messages/{eventId}.
        messagesReference = FirebaseManager.getInstance().getFirebaseReference().child("messages").child(eventId);
        messagesReference.addValueEventListener(roomsListener);
    }

    @Override
    protected void onPause() {
        if (user != null) {
            // Removes the same listener instance that onResume added; the user check mirrors
            // onResume, since unregistering a receiver that was never registered throws.
            messagesReference.removeEventListener(roomsListener);
            unregisterReceiver(connectivityReceiver);
        }
        super.onPause();
    }

    /**
     * The organizer room, each group room of the attendee, and each conversation of the user that
     * has messages. Every room carries its last message; an empty room an empty one.
     */
    private ArrayList<ChatRoom> buildRooms(DataSnapshot messages) {
        // The organizer room is added first in every case; with no messages it carries the blank
        // message from lastMessage.
        String me = user.getId();
        ArrayList<ChatRoom> rooms = new ArrayList<>();
        rooms.add(new ChatRoom(ChatActivity.ORGANIZER_CHAT_ID, ChatActivity.ORGANIZER_USER, me,
                lastMessage(messages.child("organizer"), ChatActivity.ORGANIZER_CHAT_ID, true), ChatActivity.TYPE_ORGANIZER));

        // Each group room's key comes from ChatActivity.roomKey with the user's id, and the room
        // is kept only when checkForValidRoom accepts it.
        ArrayList<String> groupIds = ORMCharGrupal.getInstance(this).getChatIdsGroupByAttendeeIdEventId(attendeeId, eventId);
        for (String groupId : groupIds) {
            ChatRoom room = new ChatRoom(groupId, groupId, me,
                    lastMessage(messages.child(ChatActivity.roomKey(ChatActivity.TYPE_GROUP, groupId, me)), groupId, true), ChatActivity.TYPE_GROUP);
            if (ORMCharGrupal.checkForValidRoom(room, groupIds)) {
                rooms.add(room);
            }
        }

        // Only keys starting with "dialog_" for which receiverOf gives a partner become
        // conversations; the rest are skipped.
        for (DataSnapshot room : messages.getChildren()) {
            String other = room.getKey().startsWith("dialog_") ? ChatActivity.receiverOf(room.getKey(), me) : null;
            if (other != null) {
                rooms.add(new ChatRoom(other, me, other, lastMessage(room, other, false), ChatActivity.TYPE_DIALOG));
            }
        }
        return rooms;
    }

    /**
     * In a shared room (organizer, group) a message is read once this device has shown it; in a
     * conversation, once the other attendee has.
     */
    private ChatMessage lastMessage(DataSnapshot room, String chatId, boolean shared) {
        // Keeps the last child in the snapshot's order as the last message.
        ChatMessage last = null;
        for (DataSnapshot message : room.getChildren()) {
            last = ChatActivity.readMessage(message);
        }
        if (last == null) {
            // An empty room gets a blank message with time 0 marked read, so the row shows the
            // no-message text and no unread mark.
            return new ChatMessage("", "", 0L, true, room.getKey(), chatId);
        }
        if (shared) {
            // Example: last message at 1000 and lastSeen 1200 gives read; lastSeen 900 gives
            // unread.
            boolean read = last.getTimeStamp() <= ChatActivity.lastSeen(this, eventId, chatId);
            return new ChatMessage(last.getUser(), last.getMessage(), last.getTimeStamp(), read, last.getTopic(), last.getTopicId());
        }
        // In a conversation the read flag stays as stored with the message.
        return last;
    }

    /**
     * The rooms as chatTable holds them for the event.
     */
    private void showRooms() {
        // Built from chatTable rather than Firebase, so it also works offline.
        ArrayList<ChatRoom> rooms = new ArrayList<>();
        for (ChatRoom room : ORMChat.getInstance(this).getAllChatRooms(eventId)) {
            // ORMChat puts a blank room first when it has no organizer room.
            if (room.getId() != null) {
                rooms.add(room);
            }
        }
        roomsAdapter.refresh(rooms);
    }

    private void refreshAttendees() {
        // Null for a profile that is not public.
        if (attendeesAdapter == null) {
            return;
        }
        ArrayList<Attendee> attendees = searchWord.isEmpty()
                ? ORMAttendee.getInstance(this).getAttendeesChatList(eventId, attendeeId)
                : ORMAttendee.getInstance(this).getAttendeesChatListFTSBySearchWord(searchWord, eventId, 0, attendeeId);
        // A null result counts as empty, so the no-results text shows.
        if (attendees == null) {
            attendees = new ArrayList<>();
        }
        attendeesAdapter.refresh(attendees, searchWord.isEmpty());
        txtAttendeesNoResults.setVisibility(attendees.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);
        MenuItem itemSearch = menu.findItem(R.id.s_action_search);
        // The filter item is not used here.
        menu.findItem(R.id.s_action_filter).setVisible(false);
        setMenuIcon(getSupportActionBar(), this, eventId);
        itemSearch.setVisible(attendeesAdapter != null);
        if (attendeesAdapter != null) {
            SearchView searchView = (SearchView) itemSearch.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting is handled like any text change.
                    return onQueryTextChange(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Null or only spaces becomes "", which brings back the full list.
                    searchWord = newText == null ? "" : newText.trim();
                    refreshAttendees();
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // New group chats: the rooms are built again.
        if (requestCode == 35 && messagesReference != null) {
            // The single read goes through roomsListener, so the rooms are rebuilt and stored with
            // the group ids ORMCharGrupal now holds; other request codes are ignored.
            messagesReference.addListenerForSingleValueEvent(roomsListener);
        }
    }

    @Override
    public void onError(String message) {
        Utils.printMessage(message);
    }

    @Override
    public void onMenuClicked() {
        onBackPressed();
    }

    /**
     * Back to the event's menu, also when the list was opened from a chat push.
     */
    @Override
    public void onBackPressed() {
        // Finishes before opening the main menu, so this list is not left under it.
        finish();
        RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Leaves this screen and opens the login in the main activity.
        finish();
        RoutingManager.getInstance().openMainActivityAndLogin(context, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }
}
