/*
 * Robolectric tests of the chat, driven through an AppHost with helpers imported from FeedTest.
 * Messages live in the db() tree under messages/1/<room>, so a test can seed an organizer message
 * before the app starts and check what a send stored. The tests cover unread markers on the menu
 * and the room list, sending to the organizer room, a message queued offline until a connectivity
 * broadcast, a dialog room with an attendee, and chat pushes delivered as launch intents,
 * including ones whose room cannot be opened. The @After hook deletes every message and restores
 * multi-event mode.
 */
package com.jalnono.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.main.AppHost;
import com.jalnono.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.jalnono.feed.FeedTest.back;
import static com.jalnono.feed.FeedTest.click;
import static com.jalnono.feed.FeedTest.db;
import static com.jalnono.feed.FeedTest.open;
import static com.jalnono.feed.FeedTest.startAsAna;
import static com.jalnono.feed.FeedTest.texts;
import static com.jalnono.feed.FeedTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat from the menu and from a chat push: rooms, messages, the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * One host per test instance, and JUnit makes an instance for each test.
     */
    private final AppHost host = new AppHost();

    @After
    public void reset() {
        // Removing the whole messages node empties every room, so the counts checked by last()
        // start from zero in each test.
        db().child("messages").removeValue();
        host.getBackend().setMultiEvent(true);
    }

    private Activity openList() {
        // open is given the menu click and the expected activity class, and its result is used as
        // that activity.
        return open(host, () -> host.view(R.id.btn_menu_chat).performClick(), ListChatActivity.class);
    }

    private View row(int listId, int position) {
        ListView list = (ListView) host.current().findViewById(listId);
        // getChildAt counts only laid-out children, so this waits for more than position children
        // and position is relative to the first shown row.
        assertTrue(host.runUntil(() -> list.getChildCount() > position));
        return list.getChildAt(position);
    }

    private void clickRow(int listId, int position) {
        ListView list = (ListView) host.current().findViewById(listId);
        // Passes the adapter's item id, as a real tap would.
        list.performItemClick(row(listId, position), position, list.getItemIdAtPosition(position));
    }

    private void send(String text) {
        ((EditText) host.current().findViewById(R.id.chat_edit_message)).setText(text);
        // The condition given is constant true; callers wait on the screen or on the stored
        // message themselves.
        click(host, R.id.chat_button_send, () -> true);
    }

    /** The last message of a room in the database stand-in, which holds count of them. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> last(String room, int count) {
        // The room node is read as a map of messages; its size must equal count.
        Map<String, Object> messages = (Map<String, Object>) value(host, "messages/1/" + room);
        assertEquals(count, messages.size());
        // Takes the value at index count-1 in the map's iteration order as the last message; e.g.
        // count 2 takes index 1.
        return (Map<String, Object>) new ArrayList<>(messages.values()).get(count - 1);
    }

    private String menuRow(int id) {
        List<String> texts = texts(host.current().findViewById(id));
        // The last text inside the menu button is its label, which shows whether the unread marker
        // is there.
        return texts.get(texts.size() - 1);
    }

    @Test
    public void organizerChatFromTheMenu() {
        // Seeded before start, so the app finds an unread message in the organizer room.
        db().child("messages/1/organizer").push().setValue(organizerMessage("Welcome to TechConf"));
        startAsAna(host);
        // The label gains a trailing marker while the seeded message is unread.
        assertTrue(host.runUntil(() -> menuRow(R.id.btn_menu_chat).equals("Chat \u25CF")));
        Activity list = openList();
        assertTrue(host.texts().contains("TechConf general"));
        assertEquals(View.VISIBLE, row(R.id.chat_rooms_list, 0).findViewById(R.id.chat_room_unread).getVisibility());

        Activity room = open(host, () -> clickRow(R.id.chat_rooms_list, 0), ChatActivity.class);
        assertTrue(host.runUntil(() -> host.texts().contains("Welcome to TechConf")));
        send("Where is room B?");
        assertTrue(host.runUntil(() -> host.texts().contains("Where is room B?")));
        // Two messages: the seeded one and the sent one; the sent one has user 1001 and topic_id
        // 0000, the reverse of the seeded organizer message.
        Map<String, Object> message = last("organizer", 2);
        assertEquals("1001", message.get("user"));
        assertEquals("Where is room B?", message.get("message"));
        assertEquals("0000", message.get("topic_id"));

        back(host, list, room);
        // Opening the room has cleared its unread marker.
        assertEquals(View.GONE, row(R.id.chat_rooms_list, 0).findViewById(R.id.chat_room_unread).getVisibility());
        list.onBackPressed();
        // With the room read, the menu label loses its marker.
        assertTrue(host.runUntil(() -> menuRow(R.id.btn_menu_chat).equals("Chat")));
    }

    @Test
    public void offlineMessageIsQueuedAndSentBackOnline() {
        startAsAna(host);
        openList();
        open(host, () -> clickRow(R.id.chat_rooms_list, 0), ChatActivity.class);
        ConnectivityManager cm = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        send("Sent later");
        assertTrue(host.texts().contains(host.current().getString(R.string.chat_pending)));
        // While offline nothing reaches the store; the message only shows as pending.
        assertNull(value(host, "messages/1/organizer"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast is sent explicitly after the network is restored; the pending
        // text disappearing marks the queued send as done.
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> !host.texts().contains(host.current().getString(R.string.chat_pending))));
        assertEquals("Sent later", last("organizer", 1).get("message"));
        assertTrue(host.texts().contains("Sent later"));
    }

    @Test
    public void chatWithAnAttendeeFromTheList() {
        startAsAna(host);
        openList();
        assertTrue(host.texts().contains("David Chen"));
        ListView attendees = (ListView) host.current().findViewById(R.id.chat_attendees_list);
        int david = 0;
        // Searches the laid-out children for the row holding the name.
        while (!texts(attendees.getChildAt(david)).contains("David Chen")) {
            david++;
        }
        // Copied into an effectively final local so the lambda can capture it.
        int position = david;
        open(host, () -> clickRow(R.id.chat_attendees_list, position), ChatActivity.class);
        assertTrue(host.texts().contains("David Chen"));

        send("Demo at four?");
        assertTrue(host.runUntil(() -> host.texts().contains("Demo at four?")));
        // The dialog room is named from the two user ids 1001 and 1004, and the message's topic_id
        // is the other user's id.
        assertEquals("1004", last("dialog_1001_1004", 1).get("topic_id"));
    }

    private static Intent push(String eventId, String id) {
        // Push extras: the event id, the room id and the chat action.
        return new Intent(Intent.ACTION_MAIN).putExtra("EVENTID", eventId).putExtra("id", id).putExtra("action", "chat");
    }

    @Test
    public void chatPushOpensTheRoom() {
        startAsAna(host);
        openList();
        // Leaves the chat list before the push arrives.
        host.current().onBackPressed();
        host.settle();
        db().child("messages/1/organizer").push().setValue(organizerMessage("Doors open at nine"));

        // The push arrives as a new launch of the main activity carrying the extras.
        host.launch(MainEventappActivity.class, push("1", "organizer"));
        assertTrue(host.runUntil(() -> host.current() instanceof ChatActivity));
        assertTrue(host.runUntil(() -> host.texts().contains("Doors open at nine")));
    }

    @Test
    public void chatPushThatCannotOpenItsRoomStillLeavesTheSplash() {
        // Single-event mode and no login: the push cannot open its room, and the app must still
        // reach the menu with its login button.
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, push("1", "organizer"));
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.btn_menu_login) != null));

        startAsAna(host);
        // A room id that is a user id leads to the chat list rather than a room.
        host.launch(MainEventappActivity.class, push("1", "1004"));
        assertTrue(host.runUntil(() -> host.current() instanceof ListChatActivity));
        // A push for event 2 lands on the menu instead.
        host.launch(MainEventappActivity.class, push("2", "organizer"));
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.btn_menu_login) != null));
    }

    private static Map<String, Object> organizerMessage(String text) {
        Map<String, Object> message = new java.util.HashMap<>();
        message.put("user", "0000");
        message.put("message", text);
        // Seconds since the epoch, not milliseconds.
        message.put("timeStamp", System.currentTimeMillis() / 1000);
        message.put("read", false);
        message.put("topic", "organizer");
        message.put("topic_id", "1001");
        return message;
    }
}
