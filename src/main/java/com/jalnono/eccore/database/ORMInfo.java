/*
 * Keeps one current event id in the SQLite table "info". inserEventActual clears the table and
 * inserts the given id, and getEventActual reads it back, returning an empty string when nothing
 * is stored or the query fails. getInstance must run before either method, since it sets the
 * static helper both use. Each method opens its own database handle in the shared static field and
 * closes it before returning.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;

/**
 * Access to get information from Info Event Actual Table
 */
public class ORMInfo extends ORMbase {
    private static ORMInfo ourInstance = new ORMInfo();
    /**
     * Stays null until getInstance runs, so that call has to come before any query method.
     */
    private static DatabaseHandler.DatabaseHelper dbHelper = null;
    private static SQLiteDatabase cidatabase = null;

    /**
     * Singleton
     */
    private ORMInfo() {
    }

    /**
     * Instance this class
     *
     * @param context Context
     * @return Instance of the class
     */
    public static ORMInfo getInstance(Context context) {
        // Rebuilt on every call, so later queries use a helper made from the most recent context.
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    /**
     * Get Actual Event inserted on database
     *
     * @return Event id
     */
    public String getEventActual() {
        String eventContent = "";
        String query = null;
        Cursor cursor = null;
        try {
            cidatabase = this.dbHelper.getWritableDatabase();
            query = "SELECT   * FROM info";

            cursor = cidatabase.rawQuery(query, null);
            // An empty table makes moveToFirst false, which leads to the empty-string result.
            if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
                do {
                    // Each row overwrites the value, so the first column of the last row wins.
                    // After inserEventActual the table holds only the row it inserted.
                    eventContent = cursor.getString(0);
                } while (cursor.moveToNext());

            } else {
                Utils.printMessage(" Cursor is null or empty");
                eventContent = "";
            }
        } catch (SQLiteException sqError) {
            // Problems with database, could be used to send a report.
            eventContent = "";
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        } catch (SQLException sqlError) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + sqlError.getMessage());
            eventContent = "";
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventContent;
    }

    /**
     * Insert EventActual to database
     *
     * @param evento Event actual
     */
    public void inserEventActual(String evento) {
        cidatabase = this.dbHelper.getWritableDatabase();
        // Removing every row first keeps at most one event id in the table, which getEventActual
        // depends on.
        cidatabase.execSQL("DELETE FROM info");
        try {
            cidatabase.beginTransaction();
            ContentValues infoValues = new ContentValues();
            infoValues.put("eventId", evento);
            long row = cidatabase.insertOrThrow("info", null, infoValues);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }

    }

}
