/*
 * Reads and writes rows of shareTable through one shared instance. getInstance must run before any
 * other method, because it sets the static helper that every method uses to open the database, and
 * each call replaces that helper for every holder of the instance. Each method opens the database,
 * runs one statement and closes the database and cursor in finally, so no connection outlives a
 * call. Lookups match on shareid, built from the two arguments joined by an underscore. SQL errors
 * are logged and turned into a null or false result instead of being thrown.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Share;

public class ORMShare extends ORMbase {


    // Database fields
    private static DatabaseHandler.DatabaseHelper dbHelper;

    /**
     * Shared by all methods and reassigned on each call, so two calls running at once would share
     * one handle.
     */
    private static SQLiteDatabase database;

    private static ORMShare ourInstance = new ORMShare();

    public static ORMShare getInstance(Context mContext) {
        DatabaseHandler dbHandler = new DatabaseHandler(mContext);
        // Open the database
        dbHelper = dbHandler.getData();
        return ourInstance;
    }

    private ORMShare() { }

    public Share getShare(String resourceId, String primKey) {
        Cursor cursor = null;
        Share share = null;
        try {
            database = dbHelper.getWritableDatabase();
            String query = "SELECT   * FROM shareTable WHERE shareid=?";
            // The key puts primKey first, so primKey "7" and resourceId "42" match shareid "7_42".
            cursor = database.rawQuery(query, new String[] { primKey + "_" + resourceId });

            // A cursor that is null or has no rows leaves share null, which is the result for a
            // missing row.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Utils.printMessage( " Cursor is null or empty");
            } else {
                Share found;
                do {
                    // Columns are read by position 0 to 3, so the Share constructor arguments
                    // follow the table's column order.
                    found = new Share(cursor
                            .getString(0), cursor
                            .getString(1), cursor.getString(2),cursor.getString(3));
                } while (cursor.moveToNext());
                // Only the last row is kept
                share = found;
            }
        } catch (SQLiteException sqle) {
            Utils.printMessageLog("ContentValues",
                    "Could not open share in database");
        } catch (SQLException sql) {
            Utils.printMessageLog("ContentValues", "Could not share data");
            Utils.printMessageLog("ContentValues", "Exception:" + sql.getMessage());

        } finally {
            if (database != null) {
                database.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }
        return share;
    }


    public boolean hasShare(String resourceId, String primKey) {
        boolean found = false;
        Cursor localcursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            String query = "SELECT   * FROM shareTable WHERE shareid=?";
            // Here the key puts resourceId first, so resourceId "42" and primKey "7" match shareid
            // "42_7".
            localcursor = database.rawQuery(query, new String[] { resourceId + "_" + primKey });
            if (localcursor == null || !localcursor.moveToFirst() || localcursor.getCount() <= 0) {
                Utils.printMessage( " Cursor is null or empty");
            } else {
                // The empty loop only walks the cursor to its end; finding a first row is already
                // enough to return true.
                do {} while (localcursor.moveToNext());
                found = true;
            }
        } catch (SQLiteException sqle) {
            Utils.printMessageLog("ContentValues",
                    "Could not open share in database");
        } catch (SQLException sql) {
            Utils.printMessageLog("ContentValues", "Could not share data");
            Utils.printMessageLog("ContentValues", "Exception:" + sql.getMessage());

        } finally {
            if (database != null) {
                database.close();
            }

            if (localcursor != null) {
                localcursor.close();
            }

        }
        return  found;
    }


    // Inserts or replaces a single share
    public void updateShare(Share share) {
        // A null share does nothing and opens no database.
        if (null != share) {
            // Get Writable DB
            database = dbHelper.getWritableDatabase();
            try {

                database.beginTransaction();
                ContentValues values = new ContentValues();
                // The four values bind by position to the table's columns, and a row that
                // conflicts on a unique key is replaced rather than causing an error.
                String query = "INSERT OR REPLACE INTO shareTable VALUES(  ?,?,?,?)";

                database.execSQL(query, new Object[] {
                        String.valueOf(share.getPrimKey()),
                        String.valueOf(share.getUrl()),
                        String.valueOf(share.getResourceId()),
                        String.valueOf(share.getResourceType()) });
            } catch (Exception e) {
                Utils.printMessage(e.getMessage());
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                if (database != null) {
                    database.close();
                }
            }
        }
    }


}
