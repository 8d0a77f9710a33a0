package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;

import java.util.ArrayList;

/**
 * The sponsors catalogue. sponsorTable keeps its id in the column ig (not id), and
 * sponsorCatTable names its columns id, event_id, ame (the category name), translateof. Sponsors
 * are stored by DatabaseHandler.insertSponsorList; the categories are stored here.
 *
 * Sponsor rows are read by position into the 14-argument Sponsor constructor, in sponsorTable
 * order: ig, eventId, title, image, link, facebook_url, youtube_url, instagram_url, twitter_url,
 * linkedin_url, priority, categoryId, priorityType, description.
 */
public class ORMsponsors extends ORMbase {

    private static ORMsponsors ourInstance = new ORMsponsors();

    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    /**
     * Sponsor lists come grouped by category, because SponsorsListAdapter adds a header before
     * each run of equal category ids. Categories follow the order they were stored in (the order
     * the server sent them), then the category id for sponsors whose category is not stored;
     * inside a category, sponsors are sorted by numeric priority and then title.
     */
    private static final String SPONSOR_SELECT = "SELECT  sponsorTable.*  FROM sponsorTable"
            + " LEFT JOIN sponsorCatTable ON (sponsorCatTable.id = sponsorTable.categoryId"
            + " AND sponsorCatTable.event_id = sponsorTable.eventId)";
    private static final String SPONSOR_ORDER = " ORDER BY sponsorCatTable.rowid, sponsorTable.categoryId,"
            + " CAST(sponsorTable.priority AS INTEGER), sponsorTable.title COLLATE NOCASE";

    private ORMsponsors() {
    }

    /**
     * Each call replaces the shared helper with one built from the given context.
     */
    public static ORMsponsors getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    /**
     * Categories of the event, in stored order. Never null: empty when there are none or a query
     * error is caught.
     */
    public ArrayList<SponsorCategory> getSponsorCategories(String eventId) {
        ArrayList<SponsorCategory> categories = new ArrayList<SponsorCategory>();
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM sponsorCatTable WHERE event_id = ?";
            c = database.rawQuery(query, new String[]{String.valueOf(eventId)});
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    categories.add(new SponsorCategory(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                categories = new ArrayList<SponsorCategory>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open sponsor categories in database");
            categories = new ArrayList<SponsorCategory>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            categories = new ArrayList<SponsorCategory>();
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return categories;
    }

    /**
     * Name (column ame) of the category with this id, or "" when it is not stored, so the result
     * can be shown directly as a section title.
     */
    public String getSponsorCategoriesNameById(String categoryId) {
        String name = "";
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  ame  FROM sponsorCatTable WHERE id = ?";
            c = database.rawQuery(query, new String[]{String.valueOf(categoryId)});
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    // If the id is stored more than once, the last row read wins.
                    name = c.getString(0) == null ? "" : c.getString(0);
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open sponsor categories in database");
            name = "";
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            name = "";
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return name;
    }

    /**
     * All sponsors of the event, grouped by category. Never null.
     */
    public ArrayList<Sponsor> getSponsors(String eventId) {
        String query = SPONSOR_SELECT + " WHERE sponsorTable.eventId = ?" + SPONSOR_ORDER;
        return getSponsorList(query, new String[]{String.valueOf(eventId)});
    }

    /**
     * Sponsors of the event in one category. Never null.
     */
    public ArrayList<Sponsor> getSponsorsByCategory(String eventId, String categoryId) {
        String query = SPONSOR_SELECT + " WHERE (sponsorTable.eventId = ? AND sponsorTable.categoryId = ?)"
                + SPONSOR_ORDER;
        return getSponsorList(query, new String[]{String.valueOf(eventId), String.valueOf(categoryId)});
    }

    /**
     * Sponsors of the event whose title contains the word (case-insensitive for ASCII letters),
     * grouped by category. An empty word returns every sponsor of the event. Never null.
     */
    public ArrayList<Sponsor> getSponsorListBySearchWord(String word, String eventId) {
        String query = SPONSOR_SELECT + " WHERE (sponsorTable.eventId = ? AND sponsorTable.title LIKE ?)"
                + SPONSOR_ORDER;
        String pattern = "%" + (word == null ? "" : word) + "%";
        return getSponsorList(query, new String[]{String.valueOf(eventId), pattern});
    }

    private ArrayList<Sponsor> getSponsorList(String query, String[] args) {
        ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            c = database.rawQuery(query, args);
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    sponsors.add(new Sponsor(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                            c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                            c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13)));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                sponsors = new ArrayList<Sponsor>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open sponsors in database");
            sponsors = new ArrayList<Sponsor>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            sponsors = new ArrayList<Sponsor>();
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return sponsors;
    }

    /**
     * Replaces the categories of the event. The column names are event_id and ame, as read by
     * DatabaseHandler.getCategoriesOfSponsorsByEventId. An empty or null list keeps the stored
     * categories. translateof is not known to the model and is left NULL.
     */
    public void insertSponsorCatList(ArrayList<SponsorCategory> categories, String eventId) {
        database = dbHelper.getWritableDatabase();
        if (categories != null && categories.size() > 0) {
            database.delete("sponsorCatTable", "event_id = ?", new String[]{String.valueOf(eventId)});
        }
        try {
            database.beginTransaction();
            for (SponsorCategory category : categories) {
                ContentValues values = new ContentValues();
                values.put("id", category.getId());
                values.put("event_id", eventId);
                values.put("ame", category.getName());
                database.insertOrThrow("sponsorCatTable", null, values);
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
