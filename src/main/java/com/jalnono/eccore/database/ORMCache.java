/*
 * Keeps, per cache id and event id, the time in milliseconds of the last refresh, and decides from
 * it whether cached data is older than 30 seconds. getInstance must run first because it sets the
 * static helper that every method opens the database from. Each method opens its own connection
 * into the shared static field and closes it before returning. inserTimestampActual stamps the
 * current time and deleteCache stamps zero. doRefreshTable compares the clock with the value read
 * by getTimestampActual.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;

import java.util.Date;

/**
 * table that stores the last refresh timestamp of a cached entry for a given event
 *
 * Field id: id of the cached entry.
 * Field timestamp: time of the last refresh, in milliseconds.
 * Field eventId: id of the given event.
 */
public class ORMCache extends ORMbase {

    private static SQLiteDatabase cidatabase;
    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static ORMCache ourInstance = new ORMCache();

    /**
     * Each call builds a new DatabaseHandler and overwrites the static helper, which every user of
     * the single shared instance then works through.
     */
    public static ORMCache getInstance( Context mContext ) {
        dbHelper = new DatabaseHandler( mContext ).getData();
        return ourInstance;
    }

    private ORMCache() {

    }

    /**
     * Replaces the row with one whose timestamp is "0", so doRefreshTable afterwards sees an age
     * equal to the whole epoch time and returns true. The DELETE runs outside the try, so its
     * errors reach the caller.
     */
    public void deleteCache( String id, final String eventId ) {

        cidatabase = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM cacheTable WHERE id = ?";
        // Matches on id alone, so a row with this id under any event is removed before the new one
        // is inserted, leaving at most one row per id.
        cidatabase.execSQL( deleteQuery, new Object[]{ String.valueOf( id ) } );
        String actualState = "" + new Date().getTime();
        try {
            if ( cidatabase != null ) {
                cidatabase.beginTransaction();
                ContentValues initialValues = new ContentValues();
                initialValues.put("id", id );
                initialValues.put("timestamp", "0" );
                initialValues.put("eventId", eventId );
                long result = cidatabase.insertOrThrow( "cacheTable", null, initialValues );
            }
        } catch ( Exception exc ) {
            Utils.printMessage( exc.getMessage() );
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if ( cidatabase != null ) cidatabase.close();
        }
    }

    public boolean doRefreshTable( final String id, final String eventId ) {

        Long actualTime = new Date().getTime();
        Long lastPetition = getTimestampActual( id, eventId );
        Long dif = ( actualTime - lastPetition );

        // Example: a stamp taken 12000 ms ago gives dif 12000 and false, while 30000 ms or more
        // gives true. With no stored row, getTimestampActual returns 29000, so dif is roughly the
        // current epoch time and the result is true.
        return dif	>= 30 * 1000;
    }

    public Long getTimestampActual( final String id, final String eventId ) {
        String result = "";
        String selectquery = "SELECT   timestamp FROM cacheTable WHERE (id = ? AND eventId = ?)";
        Cursor cursor = null;
        try {
            cidatabase = dbHelper.getWritableDatabase();
            cursor = cidatabase.rawQuery( selectquery, new String[]{ String.valueOf( id ), String.valueOf( eventId ) } );
            if ( cursor != null && cursor.moveToFirst() && cursor.getCount() > 0 ) {
                // If several rows match, the loop leaves the last one's value in result.
                do {
                    result = cursor.getString( 0 );
                } while ( cursor.moveToNext() );
            } else {
                Utils.printMessage( " Cursor is null or empty" );
            }
        } catch ( SQLiteException sqleExc ) {
            Utils.printMessageLog( "ContentValues", "Could not open events in database" );
        } catch ( SQLException sqleExc ) {
            Utils.printMessageLog( "ContentValues", "Could not getCategoryName data" );
            Utils.printMessageLog( "ContentValues", "Exception:" + sqleExc.getMessage() );
        } finally {
            if ( cidatabase != null ) cidatabase.close();
            if ( cursor != null ) cursor.close();
        }
        // An empty result, from no row or a caught database error, becomes 29000 ms, an instant
        // near the epoch that doRefreshTable treats as stale. Otherwise the stored text is parsed,
        // so it must be numeric, as both writers in this class make it.
        return result.equals( "" ) ? 29 *1000 : Long.parseLong( result );
    }

    public void inserTimestampActual( String id, final String eventId ) {
        cidatabase = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM cacheTable WHERE id = ?";
        cidatabase.execSQL( deleteQuery, new Object[]{ String.valueOf( id ) } );
        String actualState = "" + new Date().getTime();
        try {
            if ( cidatabase != null ) {
                cidatabase.beginTransaction();
                ContentValues initialValues = new ContentValues();
                initialValues.put("id", id );
                // Stored as text; getTimestampActual turns it back into a number with
                // Long.parseLong.
                initialValues.put("timestamp", actualState );
                initialValues.put("eventId", eventId );
                long result = cidatabase.insertOrThrow( "cacheTable", null, initialValues );
            }
        } catch ( Exception exc ) {
            Utils.printMessage( exc.getMessage() );
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if ( cidatabase != null ) cidatabase.close();
        }

    }
}
