package com.jalnono.eccore.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.EventPrivileges;

public class ORMPrivileges extends ORMbase {

    private static SQLiteDatabase database;
    private static DatabaseHandler.DatabaseHelper dbHelper;

    private ORMPrivileges() {
    }

    private static ORMPrivileges ourInstance = new ORMPrivileges();

    public static ORMPrivileges getInstance( Context context ) {
        dbHelper = new DatabaseHandler( context ).getData();
        return ourInstance;
    }

    public EventPrivileges getPrivilegesList(String eventId ) {

        EventPrivileges singlePrivileges = null;

        Cursor cursor = null;

        try {
            database = dbHelper.getReadableDatabase();

            String query = "SELECT  *  FROM privilegesTable WHERE eventId = ?";

            cursor = database.rawQuery(query, new String[]{String.valueOf(eventId)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    singlePrivileges = new EventPrivileges(
                            cursor.getString(1).equals( "1" ),
                            cursor.getString(2).equals( "1" ),
                            cursor.getString(3).equals( "1" ),
                            cursor.getString(4).equals( "1" ),
                            cursor.getString(0));
                } while (cursor.moveToNext());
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
            if (cursor != null) {
                cursor.close();
            }
        }

        if( singlePrivileges == null ){
            singlePrivileges = new EventPrivileges(true, true, true, true, eventId );
        }

        return singlePrivileges;
    }
}
