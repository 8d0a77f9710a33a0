/*
 * Keeps the Firebase topic names the app is subscribed to in a one-column SQLite table, with
 * methods to add a name, remove one, list them all and test for one. getInstance must run first
 * because it sets the static helper every method opens the database from. Each method opens a
 * connection into the shared static field and closes it in finally. SQLite errors are logged
 * rather than thrown; reads fall back to an empty list or false.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;

import java.util.ArrayList;

/**
 * database model for the firebase topic subscription list
 *
 * Field: suscription: name of the firebase subscription
 */
public class ORMFirebaseSuscription extends ORMbase {

    private static ORMFirebaseSuscription ourInstance = new ORMFirebaseSuscription();
    private static SQLiteDatabase cidatabase;
    private static DatabaseHandler.DatabaseHelper dbHelper;

    /**
     * Each call makes a new DatabaseHandler and replaces the static helper shared by all users of
     * the single instance.
     */
    public static ORMFirebaseSuscription getInstance( Context context ) {
        dbHelper = new DatabaseHandler( context ).getData();
        return ourInstance;
    }

    private ORMFirebaseSuscription() {

    }


    /**
     * Removes every row whose name equals topic; a topic with no matching row is not an error.
     */
    public void deleteSubscription( String topic ){

        Cursor cursor = null;
        try {
            cidatabase = dbHelper.getWritableDatabase();
            String query = "DELETE  FROM firebaseSubscribed WHERE suscription = ?";

            // the delete runs when the cursor is first moved
            cursor = cidatabase.rawQuery( query, new String[]{ String.valueOf( topic ) } );
            // A DELETE returns no result rows, so this branch logs the empty message even when a
            // row was removed.
            if ( cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0 ) {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch( SQLiteException sqleExc ) {
            Utils.printMessageLog( "ContentValues", "Could not open chat in database" );
        } catch (SQLException sqleExc) {
            Utils.printMessageLog( "ContentValues", "Could not getCategoryName data" );
            Utils.printMessageLog( "ContentValues", "Exception:" + sqleExc.getMessage() );
        } finally {
            if (cidatabase != null)	cidatabase.close();
            if (cursor != null) cursor.close();
        }

    }


    public ArrayList<String> getSuscriptions() {

        ArrayList<String> result = new ArrayList<>();
        String selectquery = "SELECT   * FROM firebaseSubscribed";

        Cursor cursor = null;
        try {
            cidatabase = dbHelper.getWritableDatabase();
            cursor = cidatabase.rawQuery( selectquery, null );
            if ( cursor != null && cursor.moveToFirst() && cursor.getCount() > 0 ) {
                do {
                    // Column 0 is the first column of SELECT *, the suscription name in this
                    // one-field table. An empty table or a caught error gives an empty list.
                    result.add( cursor.getString( 0 ) );
                } while( cursor.moveToNext() );
            } else{
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch( SQLiteException sqleExc ) {
            Utils.printMessageLog( "ContentValues", "Could not open events in database" );
            result = new ArrayList<>();
        } catch( SQLException sqleExc ) {
            Utils.printMessageLog( "ContentValues", "Could not getCategoryName data" );
            Utils.printMessageLog( "ContentValues", "Exception:" + sqleExc.getMessage() );
            result = new ArrayList<>();
        } finally {
            if( cidatabase != null )	cidatabase.close();
            if( cursor != null ) cursor.close();
        }
        return result;
    }

    /**
     * Adds one row without checking for an existing one; isSuscribedTo can be asked first to avoid
     * duplicates. An insert failure is caught and logged, so nothing reaches the caller.
     */
    public void insertSuscription( String suscription ) {

        cidatabase = dbHelper.getWritableDatabase();
        try {
            if( cidatabase != null ) {
                cidatabase.beginTransaction();
                ContentValues initialValues = new ContentValues();
                initialValues.put("suscription", suscription);
                long result = cidatabase.insertOrThrow("firebaseSubscribed", null, initialValues);
            }
        } catch( Exception exc ) {
            Utils.printMessage( exc.getMessage() );
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if( cidatabase != null ) cidatabase.close();
        }
    }

    public boolean isSuscribedTo( String suscription ) {

        boolean result = false;
        String selectquery = "SELECT  suscription FROM firebaseSubscribed WHERE suscription = ?";

        Cursor cursor = null;
        try {
            cidatabase = dbHelper.getWritableDatabase();
            cursor = cidatabase.rawQuery(selectquery, new String[]{ String.valueOf( suscription ) });
            // Any matching row makes the answer true; no match or a caught database error leaves
            // it false.
            if ( cursor != null && cursor.moveToFirst() && cursor.getCount() > 0 ) {
                result = true;
            }
        }
        catch( SQLiteException sqleExc ) {
            Utils.printMessageLog( "ContentValues", "Could not open chat in database" );
        }
        catch (SQLException sqleExc) {
            Utils.printMessageLog( "ContentValues", "Could not getCategoryName data" );
            Utils.printMessageLog( "ContentValues", "Exception:" + sqleExc.getMessage() );
        } finally {
            if (cidatabase != null)	cidatabase.close();
                if (cursor != null) cursor.close();
        }
        return result;
    }

}
