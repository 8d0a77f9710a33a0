package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Event;
import com.jalnono.eccore.model.EventCategory;

import java.util.ArrayList;

/**
 * The events catalogue (eventsTable, keyed by id) and the event categories
 * (eventsCategoryTable). Rows are read by position, so the Event constructor follows the
 * eventsTable column order: id, ownerId, title, description, image, startTime, endTime, webSite,
 * closed, timezone, venueAddress, venueName, latitude, longitude, language, url, isprivate,
 * categoriId, twitterTag; and EventCategory follows id, status, name.
 */
public class ORMevents extends ORMbase {

    private static ORMevents ourInstance = new ORMevents();

    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    private ORMevents() {
    }

    /**
     * Each call replaces the shared helper with one built from the given context.
     */
    public static ORMevents getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    private Event eventFromCursor(Cursor c) {
        return new Event(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14),
                c.getString(15), c.getString(16), c.getString(17), c.getString(18));
    }

    /**
     * Returns the stored event with this id, or null when it is not stored or a query error is
     * caught.
     */
    public Event getEventById(String id) {
        Event event = null;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM eventsTable WHERE id = ?";
            c = database.rawQuery(query, new String[]{String.valueOf(id)});
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    // id is the primary key, so at most one row matches.
                    event = eventFromCursor(c);
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            event = null;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            event = null;
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return event;
    }

    /**
     * Every stored event, in the order they were stored. Never null: empty when there are none or
     * a query error is caught.
     */
    public ArrayList<Event> getEventsList() {
        ArrayList<Event> events = new ArrayList<Event>();
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM eventsTable";
            c = database.rawQuery(query, null);
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    events.add(eventFromCursor(c));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                events = new ArrayList<Event>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            events = new ArrayList<Event>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            events = new ArrayList<Event>();
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return events;
    }

    /**
     * Adds the events to the catalogue. An event already stored under the same id is replaced
     * (id is the primary key, so a plain insert would fail); other stored events are kept.
     */
    public void insertEventsList(ArrayList<Event> events) {
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // A null list throws here and is only logged.
            for (Event event : events) {
                ContentValues values = new ContentValues();
                values.put("id", event.getId());
                values.put("ownerId", event.getOwner_id());
                values.put("title", event.getTitle());
                values.put("description", event.getDescription());
                values.put("image", event.getImage());
                values.put("startTime", event.getStart_time());
                values.put("endTime", event.getEnd_time());
                values.put("webSite", event.getWeb_site());
                values.put("closed", event.getClosed());
                values.put("timezone", event.getTimezone());
                values.put("venueAddress", event.getVenue_address());
                values.put("venueName", event.getVenue_name());
                values.put("latitude", event.getLatitude());
                values.put("longitude", event.getLongitude());
                values.put("language", event.getDefault_languaje());
                values.put("url", event.getUrl());
                values.put("isprivate", event.getIsprivate());
                values.put("categoriId", event.getCategory_id());
                values.put("twitterTag", event.getTwitterTag());

                database.delete("eventsTable", "id = ?", new String[]{String.valueOf(event.getId())});
                database.insertOrThrow("eventsTable", null, values);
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

    /**
     * Every stored event category, in stored order. Never null, because callers call size() on it.
     */
    public ArrayList<EventCategory> getEventCategoryList() {
        ArrayList<EventCategory> categories = new ArrayList<EventCategory>();
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM eventsCategoryTable";
            c = database.rawQuery(query, null);
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    categories.add(new EventCategory(c.getString(0), c.getString(1), c.getString(2)));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                categories = new ArrayList<EventCategory>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            categories = new ArrayList<EventCategory>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            categories = new ArrayList<EventCategory>();
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return categories;
    }

    /**
     * Replaces the stored categories with this list. An empty or null list keeps the stored ones.
     */
    public void insertCategoryEventsList(ArrayList<EventCategory> categories) {
        database = dbHelper.getWritableDatabase();
        if (categories != null && categories.size() > 0) {
            database.execSQL("DELETE FROM eventsCategoryTable");
        }
        try {
            database.beginTransaction();
            for (EventCategory category : categories) {
                ContentValues values = new ContentValues();
                values.put("id", category.getId());
                values.put("status", category.getStatus());
                values.put("name", category.getName());
                database.insertOrThrow("eventsCategoryTable", null, values);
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
