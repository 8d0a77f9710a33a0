/*
 * Keeps one feed status row in statusTable and reads it back for an event. insertFeedStatus
 * empties the table before inserting, so after a successful insert only that event's row remains.
 * isAnyFeedNotRead looks up the stored status for an event and reports true only when the text is
 * exactly "true". getInstance must run first, since it sets the static helper both methods use to
 * open the database.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;

public class ORMStatus extends ORMbase {

    // Database fields
    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    private static ORMStatus ourInstance = new ORMStatus();

    public static ORMStatus getInstance(Context mContext) {
        DatabaseHandler dbHandler = new DatabaseHandler(mContext);
        // Open the database
        dbHelper = dbHandler.getData();
        return ourInstance;
    }

    private ORMStatus() { }

    public void insertFeedStatus(String eventId,String status) {

        database = dbHelper.getWritableDatabase();
        // The delete runs before the transaction begins, so the table stays empty if the insert
        // that follows fails.
        database.execSQL("DELETE FROM statusTable");
        try {
            long row;
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("eventId", eventId);
            values.put("feedStatus", status);
            // insertOrThrow throws on a failed insert instead of returning -1; the catch below
            // logs it.
            row = database.insertOrThrow("statusTable", null, values);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (null != database) {
                database.close();
            }

        }
    }


    public Boolean isAnyFeedNotRead(String eventId) {
        Cursor cursor = null;String feedStatus ="";
        try {
            database = dbHelper.getWritableDatabase();
            String query = "SELECT feedStatus FROM statusTable WHERE eventId = ?";
            cursor = database.rawQuery(query, new String[] { String.valueOf(eventId) });

            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage( " Cursor is null or empty");
            } else {
                // If several rows match, the last one read decides the result.
                do {
                    feedStatus = cursor.getString(0);
                } while (cursor
                        .moveToNext());
            }
        } catch (SQLiteException sqle) {
            Utils.printMessageLog("ContentValues",
                    "Could not open events in database");
            // Resetting to "" makes a failed query return false, the same as a missing row.
            feedStatus = "";
        } catch (SQLException sql) {

            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + sql.getMessage());
            feedStatus = "";
        } finally {
            if (database != null) {
                database.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        // The comparison is case-sensitive: "true" gives true, while "TRUE", "false", a missing
        // row or an error all give false.
        return feedStatus.equals("true");
    }




}
