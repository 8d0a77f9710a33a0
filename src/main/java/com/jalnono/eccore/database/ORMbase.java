package com.jalnono.eccore.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Banner;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Superclass of every ORM singleton in this package. It holds the helpers the subclasses share
 * (reading the stored user through a handle they already opened, closing a write transaction) and
 * the default bodies of the banner and beacon methods that ORMBanner and ORMBeacon override.
 */
public class ORMbase {

    public ORMbase() {
    }

    /**
     * Reads the stored user through the handle the caller opened. The handle is left open, because
     * the caller keeps using it; only the cursor is closed here. Columns are read by position, so
     * userTable's column order must match the User constructor. If several rows are stored, the
     * last one read wins. Returns null when there is no user or a query error is caught.
     */
    protected User getUser(SQLiteDatabase db) {
        User user = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT  *  FROM userTable", null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    user = new User(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getString(6), cursor.getString(7), cursor.getString(8),
                            cursor.getString(9), cursor.getString(10), cursor.getString(11),
                            cursor.getString(12), cursor.getString(13), cursor.getString(14),
                            cursor.getString(15), cursor.getString(16), cursor.getString(17),
                            cursor.getString(18), cursor.getString(19), cursor.getString(20),
                            cursor.getString(21), cursor.getString(22), cursor.getString(23),
                            cursor.getString(24), cursor.getString(25), cursor.getString(26),
                            cursor.getString(27), cursor.getString(28), cursor.getString(29),
                            cursor.getString(30), cursor.getString(31));
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open userTable in database");
            user = null;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            user = null;
        } finally {
            // The database belongs to the caller and stays open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * The common end of a write: the transaction is marked successful (so rows written before a
     * failure are kept, as in every other finally block of this package), ended, and the database
     * closed.
     */
    protected void endTransaction(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    // ------------------------------------------------------------------------------------------
    // Banner methods, overridden by ORMBanner. The defaults find nothing and store nothing.
    // ------------------------------------------------------------------------------------------

    public Banner getBannerById(String id) {
        return null;
    }

    public int getCountBannerWithType(String eventId, String type) {
        return 0;
    }

    public Banner getRandomBanner(String eventId, String type) {
        return null;
    }

    public boolean insertBannerList(List<Banner> bannerList, String eventId) {
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Beacon methods, overridden by ORMBeacon. The defaults find nothing and delete nothing.
    // ------------------------------------------------------------------------------------------

    public boolean deleteBeacons(String eventId) {
        return false;
    }

    public ArrayList<String> getBeaconsFromEventAsString(String eventId) {
        return new ArrayList<String>();
    }

    public boolean hasBeaconsNearby(String eventId) {
        return false;
    }
}
