/*
 * Reads and replaces the banner rows stored in the local SQLite table bannerTable, which are
 * grouped by event id and type. A single shared instance is handed out by getInstance, which
 * installs a fresh helper from DatabaseHandler on every call, so getInstance must run before any
 * query. Each method opens the database through that helper into a shared static field, does its
 * work, and closes the database and cursor in its own finally block. Lookups return null or zero
 * instead of throwing when no row matches or SQLite fails, and only log the error.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Banner;

import java.util.List;

public class ORMBanner extends ORMbase {
    /**
     * Shared by every method and by every caller of the single instance; each method reassigns it
     * before use and closes it when done.
     */
    private static SQLiteDatabase database;

    /**
     * Replaced on each getInstance call and null until the first one, so a query made before that
     * call throws NullPointerException, which the SQLite catch blocks do not handle.
     */
    private static DatabaseHandler.DatabaseHelper dbHelper;

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static ORMBanner ourInstance = new ORMBanner();

    public static ORMBanner getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    private ORMBanner() {
    }

    /**
     * Looks up a banner by its id through a bound parameter and builds it from the row's columns.
     * If several rows share the id, the loop keeps the last one; no row or a SQLite error gives
     * null.
     */
    @Override
    public Banner getBannerById(String id) {
        //Make sure you close the cursor
        Banner banner = null;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();

            String query = "SELECT * FROM bannerTable WHERE id = ?";
            c = database.rawQuery(query, new String[]{id});

            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    // Columns 0 to 3 are passed in order, then column 5 before column 4, so the
                    // constructor's argument order differs from the table's column order.
                    banner = new Banner(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(5), c.getString(4));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }

        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
            if (c != null) {
                c.close();
            }
        }

        return banner;
    }

    /**
     * Counts the banners of one type for one event. COUNT(*) always yields a single row, so the
     * loop reads one value; for example, three matching rows give the string "3", which is parsed
     * to 3. Zero is returned both when nothing matches and when SQLite fails.
     */
    @Override
    public int getCountBannerWithType(String eventId,String type) {
        //Make sure you close the cursor
        int count = 0;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String queryAllEvent = "SELECT" + " " + " * " + " " + "FROM bannerTable WHERE eventId = " + eventId;
            String query = "SELECT COUNT" + " " + " (*) " + " " + "FROM bannerTable WHERE (eventId = ? AND type = ?) ";
            c = database.rawQuery(query, new String[]{eventId, type});

            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                int value;
                do {
                    value = Integer.parseInt(c.getString(0));
                } while (c.moveToNext());
                count = value;
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }


        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
            if (c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * Picks one banner of the given event and type at random: RANDOM() orders the matching rows
     * randomly and LIMIT 1 keeps the first, so repeated calls can return different banners.
     * Returns null when no row matches or on error.
     */
    @Override
    public Banner getRandomBanner(String eventId, String type) {
        //Make sure you close the cursor
        Banner banner = null;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String queryAllEvent = "SELECT" + " " + " * " + " " + "FROM bannerTable WHERE eventId = " + eventId;

            String query = "SELECT * FROM bannerTable WHERE (eventId = ? AND type = ?) ORDER BY RANDOM() LIMIT 1";
            c = database.rawQuery(query, new String[]{eventId, type});

            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {

                    banner = new Banner(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(5), c.getString(4));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }

        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
            if (c != null) {
                c.close();
            }
        }

        return banner;
    }

    /**
     * Rows are deleted using the eventId argument, but each banner's own getEventId value is
     * written. A banner carrying a different event id is therefore stored under that other event.
     */
    @Override
    public boolean insertBannerList(List<Banner> bannerList, String eventId) {

        // Old rows for the event are deleted inside the transaction, so the delete is undone if
        // a later insert throws.
        database = dbHelper.getReadableDatabase();

        //We remove all the old banners of a specific event ID; an empty list clears them at once
        if (bannerList != null && bannerList.size() == 0) {
            database.delete("bannerTable", "eventId = ?", new String[]{eventId});
        }


        // An empty list still clears the event's banners, then returns false without inserting.
        // A null list changes nothing and returns false.
        if (bannerList != null && bannerList.size() > 0) {
            //Create a transaction
            try {
                database.beginTransaction();
                database.delete("bannerTable", "eventId = ?", new String[]{eventId});
                for (Banner banner : bannerList) {

                    // A new ContentValues is built for each banner, and its keys are bannerTable
                    // column names.
                    ContentValues values = new ContentValues();

                    values.put("eventId", banner.getEventId());
                    values.put("id", banner.getId());
                    values.put("timePreview", banner.getTimePreview());
                    values.put("timeRotation", banner.getTimeRotation());
                    values.put("imagePath", banner.getImagePath());
                    values.put("type", banner.getType());

                    // insertOrThrow signals failure with SQLException rather than a negative id.
                    // The catch below ends the loop at the first failing row and rolls back.
                    long rowId = database.insertOrThrow("bannerTable", null, values);
                    if (rowId < 0) {

                    }
                }
                // Marked successful only once every banner is inserted.
                database.setTransactionSuccessful();


            } catch (Exception e) {
                Utils.printMessage(e.getMessage());
                // The finally block still runs before this return, and because
                // setTransactionSuccessful was skipped, endTransaction undoes both the delete and
                // any rows already inserted.
                return false;

            } finally {
                database.endTransaction();

                if (database != null) {
                    database.close();
                }
            }
            // True once every banner of a non-empty list is stored.
            return true;
        }
        return false;
    }

}
