/*
 * Stores and reads the beacon rows of the local SQLite table beaconTable, which are keyed by event
 * id. A single instance is returned by getInstance, which installs a new DatabaseHandler helper
 * each time and must be called before any other method. Each method fetches the database into a
 * shared static field before use. Reads answer with an empty list or false when nothing matches or
 * SQLite fails.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Beacon;

import java.util.ArrayList;

public class ORMBeacon extends ORMbase {
    private static SQLiteDatabase database;

    private static DatabaseHandler.DatabaseHelper dbHelper;

    private static ORMBeacon ourInstance = new ORMBeacon();

    public static ORMBeacon getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    private ORMBeacon() {
    }

    @Override
    public boolean deleteBeacons(String eventId) {
        // An empty eventId skips the delete, yet true is returned either way, whether or not any
        // row matched. A null eventId throws NullPointerException at the equals check.
        database = dbHelper.getWritableDatabase();
        if (!eventId.equals("")) {
            database.execSQL("DELETE FROM beaconTable WHERE eventId = ?", new Object[]{eventId});
        }
        return true;
    }

    /**
     * Collects the uuidmm column of every beacon of the event, in cursor order. The result is
     * never null: no rows or a SQLite error give an empty list.
     */
    @Override
    public ArrayList<String> getBeaconsFromEventAsString(String eventId) {
        //Make sure you close the cursor
        ArrayList<String> stringUUIDs = new ArrayList<String>();
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();

            String query = "SELECT uuidmm FROM beaconTable WHERE eventId = ?";
            c = database.rawQuery(query, new String[]{eventId});

            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    stringUUIDs.add(c.getString(0));
                } while (c.moveToNext());
            } else {
                System.out.println(" Cursor is null or empty");
                stringUUIDs = new ArrayList<String>();
            }

        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open beacons in database");
            stringUUIDs = new ArrayList<String>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            stringUUIDs = new ArrayList<String>();
        } finally {
            if (database != null) {
                database.close();
            }
            if (c != null) {
                c.close();
            }
        }

        return stringUUIDs;
    }

    /**
     * Checks only whether at least one beacon row is stored for the event, by reading COUNT(*).
     * For example, a count of 2 returns true, while a count of zero or a SQLite error returns
     * false.
     */
    @Override
    public boolean hasBeaconsNearby(String eventId) {
        //Make sure you close the cursor
        ArrayList<String> stringUUIDs = new ArrayList<String>();
        Cursor c = null;
        int count = 0;
        boolean hasBeaconNearby = false;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT COUNT"+" "+" (*) "+ "FROM beaconTable WHERE eventId = ?";
            c = database.rawQuery(query, new String[]{eventId});

            if (c != null && c.moveToFirst() && c.getCount() >0) {
                count = Integer.parseInt(c.getString(0));
            } else {
                System.out.println(" Cursor is null or empty");
            }

        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open beacons in database");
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

        if (count>0){
            return true;
        }
        return hasBeaconNearby;
    }

    /**
     * A non-null list first empties beaconTable for every event, not just eventId. Each beacon is
     * then inserted in one transaction under its own event id. Errors are printed rather than
     * rethrown, and true is returned whenever the method completes.
     */
    public boolean insertBeacons(ArrayList<Beacon> beaconArrayList, String eventId) {
        database = dbHelper.getWritableDatabase();
        if (beaconArrayList != null) {
            database.execSQL("DELETE FROM beaconTable");
        }
        //Create a transaction
        try {
            database.beginTransaction();
            for (Beacon beacon : beaconArrayList) {

                ContentValues values = new ContentValues();

                values.put("uuid", beacon.getUuid());
                values.put("id", beacon.getId());
                values.put("major", beacon.getMajor());
                values.put("minor", beacon.getMinor());
                values.put("eventId", beacon.getEventId());
                values.put("uuidmm", beacon.getUuidmm());

                long rowId = database.insertOrThrow("beaconTable", null, values);
                if (rowId < 0) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();

            if (database != null) {
                database.close();
            }
        }
        return true;
    }

}
