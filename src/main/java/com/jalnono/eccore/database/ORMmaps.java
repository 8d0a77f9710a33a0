/*
 * Stores and reads map entries in the mapsTable SQLite table, each a Maps object built from id,
 * image and event id. Callers get the eagerly created singleton through getInstance, which
 * replaces the static helper that both methods share. getMapList returns one event's maps, or an
 * empty list when nothing matches or a database error occurs. insertMapsList empties the whole
 * table when given a non-empty list, then inserts the maps inside a transaction that the inherited
 * endTransaction helper finishes.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Maps;

import java.util.ArrayList;

public class ORMmaps extends ORMbase {

    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    private static ORMmaps ourInstance = new ORMmaps();

    private ORMmaps() {

    }

    public static ORMmaps getInstance(Context context) {
        // Every call builds a new DatabaseHandler and replaces the shared helper; the instance
        // returned is always the same one.
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    /***
     * get list of maps from database
     * @param eventId
     */
    public ArrayList<Maps> getMapList(String eventId) {
        Cursor cursor = null;
        ArrayList<Maps> mapsList = new ArrayList<Maps>();
        Maps maps = null;
        try {
            database = dbHelper.getWritableDatabase();
            String query = "SELECT   * FROM mapsTable WHERE eventId=?";

            cursor = database.rawQuery(query, new String[]{eventId});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {

                    // Positions 0, 1 and 2 of SELECT * feed the constructor in that order, so they
                    // depend on the column order of mapsTable.
                    maps = new Maps(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    mapsList.add(maps);

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                // A result with no rows gives an empty list, never null.
                mapsList = new ArrayList<Maps>();
            }
        } catch (SQLiteException dbExceptionOpen) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            mapsList = new ArrayList<Maps>();
        } catch (SQLException dbExceptionError) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + dbExceptionError.getMessage());
            mapsList = new ArrayList<Maps>();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }


        return mapsList;
    }

    /**
     * insert list of maps in database
     *
     * @param maps
     */
    public void insertMapsList(ArrayList<Maps> maps) {
        database = dbHelper.getWritableDatabase();

        // The delete runs before beginTransaction and removes the rows of every event, not only
        // those in the list. A null or empty list skips it and leaves the table unchanged.
        if (maps != null && maps.size() > 0)
            database.execSQL("DELETE FROM mapsTable");
        try {
            database.beginTransaction();
            for (Maps mapItem : maps) {
                ContentValues values = new ContentValues();
                values.put("id", mapItem.getId());
                values.put("image", mapItem.getImage());
                values.put("eventId", mapItem.getEvent_id());
                // A failed insert throws, and the catch logs it; this ends the loop, so later maps
                // are not inserted.
                database.insertOrThrow("mapsTable", null, values);
            }
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            // The transaction is finished through the inherited helper on both success and
            // failure.
            endTransaction(database);
        }
    }
}
