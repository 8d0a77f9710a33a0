/*
 * Keeps the app's chat state in the local SQLite database through one shared instance: chatTable
 * holds one row per chat room with its last message, and chatToSendTable queues outgoing messages
 * per event. getInstance must run first, since it sets the static context and dbHelper that the
 * database methods read. Each query or write opens a database from dbHelper into the static
 * cidatabase and closes it in finally. Read methods turn SQL errors and empty results into an
 * empty list, false, zero, null or a blank ChatRoom. The unread checks read profile and attendee
 * state through ORMUser and ORMAttendee for the same context.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.ChatMessage;
import com.jalnono.eccore.model.ChatRoom;
import com.jalnono.eccore.model.MessageToSend;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;

public class ORMChat extends ORMbase {
    /**
     * Reassigned by each database method and closed in that method's finally block; no method
     * keeps it open between calls.
     */
    private static SQLiteDatabase cidatabase;
    private static Context context;
    private static DatabaseHandler.DatabaseHelper dbHelper;
    /**
     * Built when the class loads; getInstance returns this same object every time and only
     * refreshes the static fields.
     */
    private static ORMChat ourInstance = new ORMChat();

    /**
     * Each call replaces the stored context and builds a fresh helper from a new DatabaseHandler,
     * so the last caller's context is the one later queries use, including the ORMUser and
     * ORMAttendee lookups.
     */
    public static ORMChat getInstance(Context context) {
        ORMChat.context = context;
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    private ORMChat() {
    }

    /**
     * Returns the queued rows of chatToSendTable for one event, each built into a MessageToSend
     * from columns 0, 1 and 2; no rows or an SQL error give an empty list.
     */
    public ArrayList<MessageToSend> getAllMessagesToSend(String eventId) {
        Cursor cursor = null;
        ArrayList<MessageToSend> messagesToSend = new ArrayList<>();
        try {
            cidatabase = dbHelper.getReadableDatabase();
            // String.valueOf turns a null eventId into the text "null", which is then what gets
            // matched.
            cursor = cidatabase.rawQuery("SELECT  *  FROM chatToSendTable WHERE (eventId = ? )",
                    new String[]{String.valueOf(eventId)});
            // moveToFirst both tests for a first row and positions the cursor there, so the
            // do-while below reads that row before advancing.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
                messagesToSend = new ArrayList<>();
            } else {
                do {
                    messagesToSend.add(new MessageToSend(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            messagesToSend = new ArrayList<>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            messagesToSend = new ArrayList<>();
        } finally {
            // Both handles are released whether the query succeeded or failed.
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return messagesToSend;
    }

    /**
     * Lists this event's chat rooms, newest last message first, with the organizer room moved to
     * index 0. Which rows qualify depends on whether the local user has a public profile for the
     * event; with no stored user the profile is treated as not public.
     */
    public ArrayList<ChatRoom> getAllChatRooms(String eventId) {
        User localUser = ORMUser.getInstance(context).getUser();
        Cursor cursor = null;
        ArrayList<ChatRoom> result = new ArrayList<>();
        boolean ispublic = false;
        if (localUser != null)
            ispublic = ORMAttendee.getInstance(context).isPublicProfile(localUser.getId(), eventId);

        String query = null;
        // SQLite applies compound operators left to right, so this reads as ((event rows INTERSECT
        // rows whose receiver is in attendeesTable) UNION receiver '0000' UNION sender '0000'),
        // each part limited to this event. UNION drops duplicate rows, so a room matching several
        // parts appears once. The three placeholders take the eventId three times.
        query = " SELECT  *  FROM chatTable WHERE (eventId = ? )"
                + " INTERSECT  SELECT * FROM chatTable WHERE "
                + "( chatTable.receiver IN (SELECT attendeesTable.user_id from  attendeesTable ))"
                + "  UNION  SELECT  * FROM chatTable   where (chatTable.receiver = \'0000\' AND eventId = ?)"
                + "  UNION  SELECT  * FROM chatTable   where (chatTable.sender = \'0000\' AND eventId = ?)  ORDER BY lmtimestamp DESC";
        String[] queryArgs = new String[]{String.valueOf(eventId), String.valueOf(eventId), String.valueOf(eventId)};
        // Without a public profile, only this event's rooms sent to or from '0000' are returned.
        // This query has two placeholders, both filled with the eventId.
        if (!ispublic) {
            query = " SELECT  * FROM chatTable   where (chatTable.receiver = \'0000\' AND eventId = ?"
                    + ")  UNION  SELECT  * FROM chatTable   where (chatTable.sender = \'0000\' AND eventId = ?)  ORDER BY lmtimestamp DESC";
            queryArgs = new String[]{String.valueOf(eventId), String.valueOf(eventId)};
        }

        try {
            cidatabase = dbHelper.getReadableDatabase();
            cursor = cidatabase.rawQuery(query, queryArgs);
            // If no row is an organizer room, this blank ChatRoom is what gets inserted at index
            // 0.
            ChatRoom organizerChat = new ChatRoom();
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
                result = new ArrayList<>();
            } else {
                do {
                    // Columns are read by position: 0, 1, 2 and 10 fill the room, and 6, 3, 5, 4,
                    // 8 and 9 its last message. Column 5 is parsed with Long.valueOf and column 4
                    // counts as read only when its text is "1", the form a true flag put through
                    // ContentValues takes. A null in either throws an exception the SQL catches do
                    // not handle.
                    ChatRoom chatRoom = new ChatRoom(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2),
                            new ChatMessage(cursor.getString(6),
                                    cursor.getString(3),
                                    Long.valueOf(cursor.getString(5)), cursor.getString(4).equals("1"), cursor.getString(8),
                                    cursor.getString(9))
                            , cursor.getString(10));

                    // When several rows report an organizer room, the last one read replaces the
                    // earlier ones, which are dropped from the result.
                    if (chatRoom.isOrganizerRoom()) {
                        organizerChat = chatRoom;
                    } else
                        result.add(chatRoom);
                } while (cursor.moveToNext());
                // the organizer room always goes first
                result.add(0, organizerChat);
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            result = new ArrayList<>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            result = new ArrayList<>();
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * True when at least one unread row for the event has sender '0000' and a topic containing
     * public_event; the LIKE pattern matches that text anywhere, and SQLite's LIKE ignores ASCII
     * case. Errors count as false.
     */
    public boolean isAnyChatPublicNotRead(String eventId) {
        Boolean result = false;
        Cursor cursor = null;
        ArrayList<ChatRoom> allRooms = new ArrayList<>();
        try {
            cidatabase = dbHelper.getReadableDatabase();
            String query = "SELECT * FROM chatTable WHERE (sender = \'0000\' AND lmread =  0 AND eventId = ? AND topic LIKE '%public_event%' )";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(eventId)});
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
                result = false;
            } else {
                result = true;
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not chat chat in database");
            result = false;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            result = false;
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Tells whether any room for the event has an unread last message (lmread 0, the stored form
     * of false) among the rooms the local user's profile allows.
     */
    public boolean isAnyChatNotRead(String eventId) {
        User localUser = ORMUser.getInstance(context).getUser();

        boolean isPublic = false;
        if (localUser != null)
            isPublic = ORMAttendee.getInstance(context).isPublicProfile(localUser.getId(), eventId);


        ArrayList<ChatRoom> result = new ArrayList<>();

        Cursor cursor = null;
        Boolean resp = false;
        String query = " ";

        // Evaluated left to right: unread event rows intersected with rows whose receiver is an
        // attendee or a stored user, then united with unread rows to or from '0000' in this event.
        // Only whether a row exists matters, not the count.
        query = "SELECT * FROM chatTable WHERE lmread =  0 AND eventId = ?"
                + " intersect  SELECT * FROM chatTable WHERE  (" +
                " chatTable.receiver IN (SELECT attendeesTable.user_id from  attendeesTable UNION SELECT userTable.id from userTable ))" +
                " UNION  SELECT  * FROM chatTable   where (lmread =  0  AND chatTable.receiver = \'0000\' AND eventId = ?" +
                ")  UNION  SELECT  * FROM chatTable   where (lmread =  0  AND chatTable.sender = \'0000\' AND eventId = ?) "
        ;
        String[] queryArgs = new String[]{String.valueOf(eventId), String.valueOf(eventId), String.valueOf(eventId)};

        // Without a public profile, only unread rows from '0000' for this event count. This query
        // has one placeholder, so it gets a single-argument array.
        if (!isPublic) {

            query = "SELECT * FROM chatTable WHERE (sender = \'0000\' AND lmread =  0 AND eventId = ?)";
            queryArgs = new String[]{String.valueOf(eventId)};
        }

        try {
            cidatabase = dbHelper.getReadableDatabase();
            cursor = cidatabase.rawQuery(query, queryArgs);
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
                resp = false;
            } else {
                resp = true;
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not chat chat in database");
            resp = false;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            resp = false;
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return resp;
    }

    /**
     * The given user only decides attendee status; isAnyChatNotRead still judges visibility from
     * the user stored through ORMUser. Example: an attendee with an unread room gets true at once;
     * a null user or a non-attendee falls through to the public unread check, so an unread
     * public_event room from '0000' still yields true.
     */
    public boolean isAnyChatNotReadWithOrWithoutUser(String eventId, User user) {

        boolean isUserAttendee = false;
        if (user != null) {
            Boolean isattendee = ORMAttendee.getInstance(context).isUserAttendee(user.getId(), eventId);
            // Boolean.TRUE.equals treats a null answer from isUserAttendee as false instead of
            // failing on unboxing.
            isUserAttendee = Boolean.TRUE.equals(isattendee);
        }

        boolean isAny = isAnyChatNotRead(eventId);
        if (isAny && isUserAttendee) {
            return true;
        } else {
            // getInstance returns this same object but first rebuilds dbHelper from the stored
            // context.
            return ORMChat.getInstance(context).isAnyChatPublicNotRead(eventId);
        }
    }


    /**
     * Reports whether chatTable holds any row with lmread 0, across all events.
     */
    public boolean isAnyChatNotSent() {
        Boolean resp = false;
        Cursor cursor = null;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            cursor = cidatabase.rawQuery("SELECT COUNT (*) FROM chatTable WHERE lmread =  0 ", null);
            // COUNT(*) yields one row even when nothing matches, so the value in column 0 decides:
            // 0 gives false, 3 gives true.
            if (cursor == null || !cursor.moveToFirst() || cursor.getInt(0) <= 0) {
                Utils.printMessage(" Cursor is null or empty");
                resp = false;
            } else {
                resp = true;
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not open chat in database");
            resp = false;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            resp = false;
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return resp;
    }

    /**
     * Returns how many rows chatToSendTable holds over all events; a failed query also returns
     * zero, since errors leave total untouched.
     */
    public int getCountChatNotRead() {
        int total = 0;
        Cursor cursor = null;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            cursor = cidatabase.rawQuery("SELECT COUNT (*)  FROM chatToSendTable", null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                total = cursor.getInt(0);
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not open chat in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return total;
    }

    /**
     * Replaces the stored rooms of one event with the given list inside one transaction, so the
     * delete and all inserts take effect together or not at all.
     */
    public void insertChatList(ArrayList<ChatRoom> chatRooms, String eventId, String userId) {
        // Opened outside the try, so a failure to open the database propagates to the caller
        // instead of being logged.
        cidatabase = dbHelper.getWritableDatabase();

        Utils.printMessage("MESSAGES eventId " + eventId);

        try {
            cidatabase.beginTransaction();
            // Old rows for the event are cleared only when the new list is non-empty, so an empty
            // list leaves the stored rooms in place. The delete is undone if an insert fails.
            if (chatRooms != null && chatRooms.size() > 0) {
                cidatabase.delete("chatTable", "eventId = ?", new String[]{eventId});
            }
            // A null list makes this loop throw; like any insert failure, the exception is caught
            // before setTransactionSuccessful, so endTransaction rolls back and nothing changes.
            for (ChatRoom chatRoom : chatRooms) {
                ContentValues values = new ContentValues();
                values.put("chatid", chatRoom.getId());
                values.put("sender", chatRoom.getSender());
                values.put("receiver", chatRoom.getReceiver());
                values.put("lmmessage", chatRoom.getLastMessage().getMessage());
                values.put("lmread", chatRoom.getLastMessage().isRead());
                // A last message written by the given user is stored as read whatever the server
                // flag says, so the user's own messages do not raise the unread checks.
                if (chatRoom.getLastMessage().getUser().equals(userId)) {
                    // ContentValues keeps one value per key, so this replaces the flag put above;
                    // a last message with no user would throw on the equals call before this line
                    // and abort the whole batch.
                    values.put("lmread", true);
                }
                values.put("lmtimestamp", chatRoom.getLastMessage().getTimeStamp());
                values.put("topic", chatRoom.getLastMessage().getTopic());
                values.put("topicId", chatRoom.getLastMessage().getTopicId());
                values.put("lmuser", chatRoom.getLastMessage().getUser());
                values.put("eventId", eventId);
                values.put("type", chatRoom.getType());
                // insertOrThrow raises SQLException on a constraint failure, which sends control
                // to the catch and rolls back the batch, including the delete.
                long ret = cidatabase.insertOrThrow("chatTable", null, values);
            }
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the delete and any
            // inserts are rolled back.
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Adds a single room row for the event without deleting earlier rows; unlike insertChatList it
     * does not force the read flag for the user's own messages.
     */
    public void insertChat(ChatRoom chatRoom, String eventId) {
        cidatabase = dbHelper.getWritableDatabase();

        try {
            cidatabase.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("chatid", chatRoom.getId());
            values.put("sender", chatRoom.getSender());
            values.put("receiver", chatRoom.getReceiver());
            values.put("lmmessage", chatRoom.getLastMessage().getMessage());
            values.put("lmread", chatRoom.getLastMessage().isRead());
            values.put("lmtimestamp", chatRoom.getLastMessage().getTimeStamp());
            values.put("lmuser", chatRoom.getLastMessage().getUser());
            values.put("eventId", eventId);
            values.put("type", chatRoom.getType());
            values.put("topic", chatRoom.getLastMessage().getTopic());
            long ret = cidatabase.insertOrThrow("chatTable", null, values);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            // Marking success in finally commits on both paths; when insertOrThrow threw, the
            // transaction simply holds no new row.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Empties chatToSendTable for one event.
     */
    public void deleteAllMessagesSent(String eventId) {
        Cursor cursor = null;

        try {
            cidatabase = dbHelper.getWritableDatabase();
            String qDeleteChatMessages = "DELETE  FROM chatToSendTable WHERE eventId = ?";
            // rawQuery compiles the DELETE but runs it only when the cursor is first moved, so the
            // moveToFirst call below is what removes the rows.
            cursor = cidatabase.rawQuery(qDeleteChatMessages, new String[]{String.valueOf(eventId)});
            // A DELETE yields no result rows, so this branch is taken and the message logged on
            // every successful call.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not open chat in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Queues one outgoing message for an event; rows added here are returned by
     * getAllMessagesToSend, counted by getCountChatNotRead and cleared by deleteAllMessagesSent.
     * Example: insertChatTOSEND("t", "hi", "e1") followed by getAllMessagesToSend("e1") yields a
     * list of one.
     */
    public void insertChatTOSEND(String topic, String body, String eventId) {
        cidatabase = dbHelper.getWritableDatabase();

        try {
            cidatabase.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("topic", topic);
            values.put("body", body);
            values.put("eventId", eventId);
            long ret = cidatabase.insertOrThrow("chatToSendTable", null, values);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Looks up a room by chatid and returns null when no row matches or the query fails; if
     * several rows share the chatid, the last one read is returned.
     */
    public ChatRoom getRoomById(String chatid) {

        ChatRoom result = null;


        Cursor cursor = null;


        String query = "SELECT  *  FROM chatTable WHERE (" +
                "chatid = ? " +
                ") "
        ;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(chatid)});
            ChatRoom chatRoom = new ChatRoom();
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
            } else {
                do {
                    chatRoom = new ChatRoom(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2),
                            new ChatMessage(
                                    cursor.getString(6),
                                    cursor.getString(3),
                                    Long.valueOf(cursor.getString(5)), cursor.getString(4).equals("1"), cursor.getString(8),
                                    cursor.getString(9))
                            , cursor.getString(10));
                } while (cursor.moveToNext());
                // only set once every row has been read
                result = chatRoom;
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same lookup as getRoomById, except that a miss or error returns a blank ChatRoom rather than
     * null, so callers need no null check but must recognise the blank room.
     */
    public ChatRoom getChatRoomById(String chatId) {

        ChatRoom result = new ChatRoom();

        Cursor cursor = null;

        String query = "SELECT  *  FROM chatTable WHERE (" +
                "chatid = ? " +
                ")"
        ;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(chatId)});
            ChatRoom chatRoom = new ChatRoom();
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
            } else {
                do {
                    chatRoom = new ChatRoom(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2),
                            new ChatMessage(
                                    cursor.getString(6),
                                    cursor.getString(3),
                                    Long.valueOf(cursor.getString(5)), cursor.getString(4).equals("1"), cursor.getString(8),
                                    cursor.getString(9))
                            , cursor.getString(10));
                    // Updated on every row, so with duplicate chatids the last row read wins.
                    result = chatRoom;
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException sLE) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
