package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Files;

import java.util.ArrayList;

/**
 * Access to get information from Multimedia Table
 */
public class ORMMedia extends ORMbase {
    /**
     * Eagerly created single instance; each getInstance call swaps the static helper beneath it.
     */
    private static ORMMedia ourInstance = new ORMMedia();
    private static DatabaseHandler.DatabaseHelper dbHelper = null;
    private static SQLiteDatabase cidatabase = null;

    /**
     * Singleton
     */
    private ORMMedia() {
    }

    /**
     * Instance this class
     *
     * @param context Context
     * @return Instance of the class
     */
    public static ORMMedia getInstance(Context context) {
        // Each call replaces the shared helper, so queries use the context passed last.
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }


    /**
     * Get Multimedia files from object
     *
     * @param type     Type of file to return
     * @param objectId Object id at the database
     * @return Multimedia files
     */
    public ArrayList<Files> getMediaFromResource(int type, String objectId) {
        ArrayList<Files> mediafiles = null;
        String query = null;
        Cursor cursor = null;
        try {
            cidatabase = this.dbHelper.getWritableDatabase();
            query = "SELECT  *  FROM mediaTable WHERE mediaType = ? AND mediaId = ?";
            // Both filters are bound as strings, so type is matched as text, e.g. 2 is compared as
            // "2".
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(type), String.valueOf(objectId)});
            if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
                mediafiles = new ArrayList<>();
                do {
                    // Columns 3 to 6 are read by position, so the table layout must keep these
                    // four fields at those indexes.
                    mediafiles.add(new Files(cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                // No match or a database error returns an empty list, never null.
                mediafiles = new ArrayList<>();

            }
        } catch (SQLiteException sqError) {
            // Problems with database, could be used to send a report.
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            mediafiles = new ArrayList<>();

        } catch (SQLException sqlError) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + sqlError.getMessage());
            mediafiles = new ArrayList<>();

        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return mediafiles;
    }


    /**
     * Insert Multimedia files information
     *
     * @param media       List of MultiMedia files to insert
     * @param id          Id of the object files
     * @param mediatype   Multimedia type
     * @param objectEvent Event Id
     */
    public void insertMediaList(ArrayList<Files> media, String id, int mediatype, String objectEvent) {
        cidatabase = this.dbHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            // Old rows for this id and type are removed only when new files arrive, so an empty
            // list leaves existing media in place. The deletion is undone if an insert fails.
            if (media != null && media.size() > 0) {
                cidatabase.execSQL("DELETE FROM mediaTable WHERE mediaId= ? AND mediaType=?", new Object[]{id, mediatype});
            }
            for (Files mediaFile : media) {
                long row;
                ContentValues contentValuesMedia = new ContentValues();
                contentValuesMedia.put("mediaeventId", objectEvent);
                contentValuesMedia.put("mediaId", id);
                // Stored as text, the same form the read query binds for mediaType.
                contentValuesMedia.put("mediaType", String.valueOf(mediatype));
                contentValuesMedia.put("mediafileId", mediaFile.getId());
                contentValuesMedia.put("mediafileTitle", mediaFile.getTitle());
                contentValuesMedia.put("mediafileurl", mediaFile.getUrl());
                contentValuesMedia.put("mediafileMime", mediaFile.getMime());
                row = cidatabase.insertOrThrow("mediaTable", null, contentValuesMedia);

            }
            cidatabase.setTransactionSuccessful();

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }
    }

}
