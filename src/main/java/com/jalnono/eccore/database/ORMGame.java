package com.jalnono.eccore.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;

import java.util.ArrayList;

/**
 * Access to get information from Game Pieces Table
 */
public class ORMGame extends ORMbase {
    /**
     * Eagerly created single instance; each getInstance call swaps the static helper beneath it.
     */
    private static ORMGame ourInstance = new ORMGame();
    private static DatabaseHandler.DatabaseHelper dbHelper = null;
    private static SQLiteDatabase cidatabase = null;

    /**
     * Singleton
     */
    private ORMGame() {
    }

    /**
     * Instance this class
     *
     * @param context Context
     * @return Instance of the class
     */
    public static ORMGame getInstance(Context context) {
        // Replaces the shared helper on every call, so all later queries use the context passed
        // last.
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }


    /**
     * Get the ids of all game pieces of an event
     *
     * @param idEvent Using only the event id
     * @return Ids of the pieces
     */
    public ArrayList<String> getPiecesFromEvent(String idEvent) {
        ArrayList<String> pieceIds = new ArrayList<>();
        String query = null;
        Cursor cursor = null;
        try {
            cidatabase = this.dbHelper.getReadableDatabase();
            query = "SELECT  uuidmm FROM gamePiecesTable WHERE eventId = ?";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(idEvent)});
            // Each matching row adds its uuidmm string in cursor order; repeated values are kept.
            if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
                do {
                    pieceIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                // No matching rows yields an empty list, never null.
                System.out.println(" Cursor is null or empty");
                pieceIds = new ArrayList<>();
            }
        } catch (SQLiteException sqError) {
            // Problems with database, could be used to send a report.
            Utils.printMessageLog("ContentValues", "Could not open beacons in database");
            // Database errors also yield an empty list, so callers cannot tell a failure from an
            // event without pieces.
            pieceIds = new ArrayList<>();
        } catch (SQLException sqlError) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + sqlError.getMessage());
            pieceIds = new ArrayList<>();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return pieceIds;
    }


}
