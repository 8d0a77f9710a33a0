package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Room;

import java.util.ArrayList;

/**
 * Rooms of each event, in roomTable (id, name, eventid). Sessions keep only the room id, and the
 * agenda list shows the name through getRoomName.
 */
public class ORMRooms extends ORMbase {

    private static ORMRooms ourInstance = new ORMRooms();

    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    private ORMRooms() {
    }

    /**
     * Each call replaces the shared helper with one built from the given context.
     */
    public static ORMRooms getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    /**
     * Name of the room with this id in the event. The result goes straight to setText, so it is
     * never null: when the room is not stored (rooms not loaded yet, or a meeting whose room is
     * free text) the given roomId itself is returned, and "" for a null roomId.
     */
    public String getRoomName(String roomId, String eventId) {
        String name = roomId == null ? "" : roomId;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  name  FROM roomTable WHERE (id = ? AND eventid = ?)";
            c = database.rawQuery(query, new String[]{String.valueOf(roomId), String.valueOf(eventId)});
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    // If the id is stored more than once, the last row read wins.
                    if (c.getString(0) != null) {
                        name = c.getString(0);
                    }
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open rooms in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return name;
    }

    /**
     * Replaces the rooms of the event. An empty or null list keeps the stored rooms.
     */
    public void insertRoomsList(ArrayList<Room> rooms, String eventId) {
        database = dbHelper.getWritableDatabase();
        if (rooms != null && rooms.size() > 0) {
            database.delete("roomTable", "eventid = ?", new String[]{String.valueOf(eventId)});
        }
        try {
            database.beginTransaction();
            for (Room room : rooms) {
                ContentValues values = new ContentValues();
                values.put("id", room.getId());
                values.put("name", room.getName());
                values.put("eventid", eventId);
                database.insertOrThrow("roomTable", null, values);
            }
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null)
                database.close();
        }
    }
}
