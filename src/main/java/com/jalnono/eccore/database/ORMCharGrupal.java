/*
 * Stores group chat rows (id, image url, name, event id, attendee id) in a local SQLite table and
 * reads them back, and adds a static rule deciding whether a chat room passes.
 * insertChatsGroupList replaces every row of an event with a new list.
 * getChatIdsGroupByAttendeeIdEventId lists the group ids for one attendee in one event, and
 * getChatRoomById loads one group. getInstance sets the static database helper and must be called
 * before the instance methods, each of which opens a connection into the shared static field and
 * closes it in its finally block.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.ChatGroup;
import com.jalnono.eccore.model.ChatRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * database table for the group chats
 *
 * Fields:
 * id: group id.
 * imageurl: group icon url.
 * name: group name.
 * eventId: id of the given event.
 * attendeeId: id of the given attendee.
 *
 */
public class ORMCharGrupal extends ORMbase {

    private static ORMCharGrupal ourInstance = new ORMCharGrupal();
    private static SQLiteDatabase cidatabase;
    /**
     * database helper instance
     */
    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static Context mContext;

    public static ORMCharGrupal getInstance(Context context) {
        dbHelper = new com.jalnono.eccore.database.DatabaseHandler(context).getData();
        mContext = context;
        return ourInstance;
    }

    private ORMCharGrupal() {
    }

    /**
     * Rooms of type "", "dialog" or "organizer" pass, a "group" room passes only when its id is in
     * validIds, and every other type fails. For example, a group room with id "g7" passes with
     * validIds ["g7"] and fails with an empty list. getType must not return null, since equals is
     * called on it.
     */
    public static boolean checkForValidRoom(ChatRoom chatRoom, ArrayList<String> validIds){

        if(chatRoom.getType().equals("") ||
                chatRoom.getType().equals("dialog")
                ) {
            return true;
        }

        if(chatRoom.getType().equals("organizer")) {
            return true;
        }

        if(chatRoom.getType().equals("group") && validIds.contains( chatRoom.getId())) {
            return true;
        }

        return false;
    }
    /**
     * Returns the group chat ids of the given attendee in the given event; empty on database errors.
     */
    public ArrayList<String> getChatIdsGroupByAttendeeIdEventId(final String idattendee, final String eventId) {

        ArrayList<String> result	=	new ArrayList<String>();
        String selectquery = "SELECT  id  FROM chatGrupalTable WHERE (eventId = ? AND attendeeId = ?) ";
        Cursor cursor = null;
        try {
            cidatabase = dbHelper.getReadableDatabase();
            // Arguments follow the placeholder order: event id first, then attendee id, the
            // reverse of the method's parameter order.
            cursor = cidatabase.rawQuery(selectquery, new String[]{ String.valueOf(eventId), String.valueOf(idattendee) });

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException sqleExc) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            result = new ArrayList<String>();
        } catch (SQLException sqleExc) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + sqleExc.getMessage());
            result = new ArrayList<String>();
        } finally {
            if (cidatabase != null) cidatabase.close();
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public ChatGroup getChatRoomById( final String chatId ){
            // Stays null when no row matches or a database error is caught.
            ChatGroup result	=	 null;
            String selectquery	=	"SELECT  *  FROM chatGrupalTable WHERE (id = ?) ";
            Cursor cursor = null;
            try {
                cidatabase = dbHelper.getReadableDatabase();
                cursor = cidatabase.rawQuery(selectquery, new String[]{ String.valueOf(chatId) });
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    ChatGroup lastGroup;
                    do {
                        // Reads columns by position from SELECT *, so the table's column order
                        // must match the ChatGroup constructor's argument order. If several rows
                        // share the id, the last one wins.
                        lastGroup = new ChatGroup(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4) );
                    } while (cursor.moveToNext());
                    result = lastGroup;
                } else{
                    Utils.printMessage(" Cursor is null or empty");
                }
            } catch( SQLiteException sqleExc ) {
                Utils.printMessageLog( "ContentValues", "Could not open events in database" );
            } catch (SQLException sqleExc) {
                Utils.printMessageLog( "ContentValues", "Could not getCategoryName data" );
                Utils.printMessageLog( "ContentValues", "Exception:" + sqleExc.getMessage() );
            } finally {
                if (cidatabase != null)	cidatabase.close();
                if (cursor != null) cursor.close();
            }
        return result;
    }

    /**
     * Replaces all rows of the event, for every attendee, with data tagged with idattendee. If
     * data is null the delete is skipped and the loop throws a NullPointerException that the catch
     * logs, leaving the table unchanged.
     */
    public void insertChatsGroupList(final List<ChatGroup> data, final String eventIdNumber, final  String idattendee) {

        cidatabase = dbHelper.getWritableDatabase();

        if( data != null )  {

            String deleteQuery = "DELETE FROM chatGrupalTable WHERE eventId = ?";
            cidatabase.execSQL( deleteQuery, new Object[]{ String.valueOf( eventIdNumber ) } );
        }

        try {
            if( cidatabase != null ) {
                cidatabase.beginTransaction();
                for( ChatGroup d : data ) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("eventId", eventIdNumber);
                    initialValues.put("id", d.getId());
                    initialValues.put("imageurl", d.getImageUrl());
                    initialValues.put("name", d.getName());
                    initialValues.put("attendeeId", idattendee);
                    // If one insert throws, the loop stops and the exception is logged. The
                    // finally block still marks the transaction successful, so rows inserted
                    // before the failure are kept, while the old rows were already deleted outside
                    // the transaction.
                    long result = cidatabase.insertOrThrow("chatGrupalTable", null, initialValues);
                }
            }
        } catch( Exception exc ) {
            Utils.printMessage( exc.getMessage() );
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if( cidatabase != null ) cidatabase.close();
        }
    }
}
