package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Registration;

import java.util.ArrayList;

/**
 * Registration questionnaire answers of an attendee, in registrationTable (id, question, type,
 * language, response, attendeId). Rows are keyed by attendee id only, and are read by position
 * into Registration(id, question, type, language, response, attendeId).
 */
public class ORMRegistration extends ORMbase {

    private static ORMRegistration ourInstance = new ORMRegistration();

    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    private ORMRegistration() {
    }

    /**
     * Each call replaces the shared helper with one built from the given context.
     */
    public static ORMRegistration getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    /**
     * Answers stored for this attendee, in stored order. Never null, because callers call size() on
     * it: empty when there are none or a query error is caught.
     */
    public ArrayList<Registration> getRegistrationList(String attendeeId) {
        ArrayList<Registration> registrations = new ArrayList<Registration>();
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM registrationTable WHERE attendeId = ?";
            c = database.rawQuery(query, new String[]{String.valueOf(attendeeId)});
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    registrations.add(new Registration(c.getString(0), c.getString(1), c.getString(2),
                            c.getString(3), c.getString(4), c.getString(5)));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                registrations = new ArrayList<Registration>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open registration in database");
            registrations = new ArrayList<Registration>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            registrations = new ArrayList<Registration>();
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return registrations;
    }

    /**
     * Replaces the answers stored for this attendee. A null list keeps them; an empty list clears
     * them, because it is a successful reply saying there are no answers.
     */
    public void insertRegistrationList(ArrayList<Registration> registrations, String attendeeId) {
        database = dbHelper.getWritableDatabase();
        if (registrations != null) {
            database.delete("registrationTable", "attendeId = ?", new String[]{String.valueOf(attendeeId)});
        }
        try {
            database.beginTransaction();
            for (Registration registration : registrations) {
                ContentValues values = new ContentValues();
                values.put("id", registration.getId());
                values.put("question", registration.getQuestion());
                values.put("type", registration.getType());
                values.put("language", registration.getLanguage());
                values.put("response", registration.getResponse());
                values.put("attendeId", attendeeId);
                database.insertOrThrow("registrationTable", null, values);
            }
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null)
                database.close();
        }
    }
}
