/*
 * Reads and replaces rows of the leadsTable SQLite table, turning cursor rows into Lead objects. A
 * caller first gets the one shared instance through getInstance, which sets the static database
 * helper that every method here then uses. Each method opens a database from that helper, runs one
 * query or one delete-and-insert transaction, and closes the database in its finally block. Query
 * errors are logged and turned into null or an empty list instead of being thrown.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton: the instance is built eagerly when the class loads, and the private constructor keeps
 * callers on getInstance.
 */
public class ORMleads extends ORMbase {

    /**
     * These fields are static, so every caller shares them; getInstance overwrites the helper and
     * context, and each method reassigns database before using it.
     */
    private static Context mContext = null;
    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    private static ORMleads ourInstance = new ORMleads();

    private ORMleads() {

    }

    /**
     * Builds a new DatabaseHandler on every call and replaces the shared helper, so the context
     * passed most recently decides which helper later queries use; the returned instance never
     * changes.
     */
    public static ORMleads getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        mContext = context;
        return ourInstance;
    }

    /**
     * This method to get lead by attendeeId and event id
     *
     * @param attendeeId
     * @param eventId
     */
    public Lead getLeadByAttendeeIdEventId(String attendeeId, String eventId) {
        // Returns null when no row matches or when the query fails.
        Cursor cursor = null;
        Lead lead = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM leadsTable WHERE (eventId = ?"
                    + " AND attendeeId = ?)";

            cursor = database.rawQuery(query, new String[]{eventId, attendeeId});
            // An empty result fails moveToFirst and goes to the else branch. With several matching
            // rows the loop overwrites lead each time, so the last row read is the one returned.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {

                    // Columns are read by position from SELECT *, so these indices depend on the
                    // column order of leadsTable; index 5 feeds the second constructor argument.
                    lead = new Lead(cursor.getString(0), cursor.getString(5), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3));

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException dbExceptionOpen) {
            // Catches SQLiteException, which extends SQLException and so has to be caught before
            // it; either way the method goes on to return whatever lead holds.
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        } catch (SQLException dbExceptionError) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + dbExceptionError.getMessage());
        } finally {
            // Both the database and the cursor are closed on every path, including after a caught
            // exception.
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        return lead;
    }

    /**
     * This method get Lead By searchWord
     *
     * @param searchWord
     */
    public ArrayList<Lead> getLeadBySearchWord(String searchWord, String eventId, User currentUser) {
        Cursor cursor = null;
        ArrayList<Lead> leadsList = new ArrayList<Lead>();
        Lead lead = null;
        try {
            database = dbHelper.getReadableDatabase();
            // The inner join keeps only leads whose attendee row exists in the same event and
            // whose first or last name matches. SELECT * puts the leadsTable columns first, so
            // indices 0 to 5 still read lead fields.
            String query = "SELECT  *  FROM leadsTable INNER JOIN attendeesTable ON "
                    + " leadsTable.attendeeid = attendeesTable.id  AND "
                    + " leadsTable.eventid    = attendeesTable.eventid  AND "
                    + "   (attendeesTable.first_name LIKE ?"
                    + "   OR attendeesTable.last_name LIKE ? )"
                    + " AND leadsTable.eventId = ?";
            // Wrapping the word in % lets it match anywhere in a name, so "ann" matches "Joanna".
            // A % or _ in the word also acts as a wildcard.
            String pattern = "%" + searchWord + "%";

            // The pattern is bound twice, once for each name column, and eventId fills the last
            // placeholder.
            cursor = database.rawQuery(query, new String[]{pattern, pattern, eventId});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    lead = new Lead(cursor.getString(0), cursor.getString(5), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3));
                    leadsList.add(lead);

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                // A failure and a result with no rows both give an empty list, never null, so
                // callers can iterate over it without a null check.
                leadsList = new ArrayList<Lead>();
            }
        } catch (SQLiteException dbExceptionOpen) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            leadsList = new ArrayList<Lead>();
        } catch (SQLException dbExceptionError) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + dbExceptionError.getMessage());
            leadsList = new ArrayList<Lead>();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }


        return leadsList;
    }

    /**
     * This method to get leads by event id
     *
     * @param eventId
     */
    public ArrayList<Lead> getLeadsByEventId(String eventId) {
        ArrayList<Lead> arrayLeadList = new ArrayList<Lead>();
        Cursor cursor = null;
        Lead lead = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM leadsTable INNER JOIN attendeesTable ON "
                    + " leadsTable.attendeeid = attendeesTable.id  AND "
                    + " attendeesTable.eventId    = ?"
                    + " AND leadsTable.eventId = ?";

            // eventId is bound to both placeholders, so attendees and leads come from the same
            // event. A lead with no attendee row in that event is dropped by the inner join.
            cursor = database.rawQuery(query, new String[]{eventId, eventId});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {

                    lead = new Lead(cursor.getString(0), cursor.getString(5), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3));
                    arrayLeadList.add(lead);

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                arrayLeadList = new ArrayList<Lead>();
            }
        } catch (SQLiteException dbExceptionOpen) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            arrayLeadList = new ArrayList<Lead>();
        } catch (SQLException dbExceptionError) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + dbExceptionError.getMessage());
            arrayLeadList = new ArrayList<Lead>();
        } finally {
            if (database != null)
                database.close();
            if (cursor != null)
                cursor.close();
        }
        return arrayLeadList;
    }

    /**
     * This mothod to insert list of leads
     *
     * @param leads
     * @param eventId
     */
    public void insertLeadsList(List<Lead> leads, String eventId) {
        int insertVal = -1;

        // The writable database is opened outside the try, so a failure to open it reaches the
        // caller instead of being logged.
        database = dbHelper.getWritableDatabase();
        // Removes every stored lead of this event so the given list replaces them.
        String DELETE_LEADS =
                "DELETE FROM leadsTable WHERE eventId=?";
        try {

            database.beginTransaction();
            // The delete runs inside the transaction, so it is undone if a later insert fails.
            if (leads != null)
                database.execSQL(DELETE_LEADS, new Object[]{eventId});

            for (Lead lead : leads) {

                ContentValues values = new ContentValues();

                values.put("id", lead.getId());
                values.put("attendeeId", lead.getAttendeeId());
                values.put("rate", lead.getRate());
                values.put("note", lead.getNote());
                // The eventId argument is stored in every row, so each inserted row belongs to the
                // event whose leads were just deleted.
                values.put("eventId", eventId);
                values.put("userId", lead.getUserId());
                // insertOrThrow throws SQLException instead of returning -1. The catch then stops
                // the loop, and the whole transaction is rolled back.
                long rowId = database.insertOrThrow("leadsTable", null, values);
                insertVal = rowId < 0 ? -1 : rowId == 0 ? 0 : 1;
            }
            // Marked successful only when every lead was inserted.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            // endTransaction commits when setTransactionSuccessful was reached and rolls back
            // otherwise, which leaves the event's previous leads in place.
            database.endTransaction();
            if (database != null) {
                database.close();
            }
        }
    }

}
