package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Note;

import java.util.ArrayList;
import java.util.List;

public class ORMNotes extends ORMbase {

    private static SQLiteDatabase database;
    private static DatabaseHandler.DatabaseHelper dbHelper;

    private ORMNotes() {
    }

    private static ORMNotes ourInstance = new ORMNotes();

    public static ORMNotes getInstance( Context context ) {
        dbHelper = new DatabaseHandler( context ).getData();
        return ourInstance;
    }

    public Note getNoteByResourceId( String resourceId, String resourceType) {

        Note nota = null;
        Cursor cursor = null;

        try {
            database = dbHelper.getWritableDatabase();

            String query = "SELECT  *  FROM notesTable"
                    + " WHERE (resource_type = ?"
                    + " AND resource_id  = ?) ORDER BY id ASC";

            cursor = database.rawQuery(query, new String[]{String.valueOf(resourceType), String.valueOf(resourceId)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    nota = new Note(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4));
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

        return nota;
    }

    public ArrayList<Note> getNotesPostToSincro() {
        return getNotesToSincro( "1");
    }
    public ArrayList<Note> getNotesToSincro( String status) {

        ArrayList<Note> notesList = new ArrayList<>();
        Cursor cursor = null;

        try {
            database = dbHelper.getWritableDatabase();

            String query = "SELECT  *  FROM notesTable"
                    + " WHERE status = ? GROUP BY resource_type, resource_id";

            cursor = database.rawQuery(query, new String[]{String.valueOf(status)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Note nota = new Note(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4));
                    notesList.add(nota);
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                notesList = new ArrayList<>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            notesList = new ArrayList<>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            notesList = new ArrayList<>();
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return notesList;
    }

    public ArrayList<Note> getNotesUpdateToSincro() {
        return getNotesToSincro( "2");
    }


    public ArrayList<String> getResourcesWithNotes(String resourceType) {

        database = dbHelper.getReadableDatabase();

        ArrayList<String> resourceIds = new ArrayList<>();

        if( getUser(database) == null){
            return resourceIds;
        }

        Cursor cursor = null;

        try {
            database = dbHelper.getReadableDatabase();

            String query = "SELECT  resource_id  FROM notesTable"
                    + " WHERE resource_type = ?";

            cursor = database.rawQuery(query, new String[]{String.valueOf(resourceType)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    resourceIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                resourceIds = new ArrayList<>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            resourceIds = new ArrayList<>();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());

            resourceIds = new ArrayList<>();
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return resourceIds;
    }

    public void insertNote(Note nota, String userId, String status) {

        database = dbHelper.getWritableDatabase();

        try {
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            ContentValues valoresWrong = new ContentValues();

            cv.put("id", nota.getId());
            cv.put("note", nota.getNote());
            cv.put("resource_id", nota.getResource_id());
            cv.put("resource_type", nota.getResource_type());
            cv.put("user_id", nota.getUser_id());
            cv.put("status", status);

            long idCar = database.insertOrThrow("notesTable", null, cv);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null) {
                database.close();
            }
        }
    }

    public void insertNotesList(List<Note> list, String userId, String status) {

        database = dbHelper.getWritableDatabase();

        try {
            database.beginTransaction();

            if( list != null && list.size() > 0 ) {
               database.delete("notesTable", "user_id = ?", new String[] {userId});
            }

            for( Note nota : list ) {
                ContentValues cv = new ContentValues();
                ContentValues valoresWrong = new ContentValues();

                cv.put("id", nota.getId());
                cv.put("note", nota.getNote());
                cv.put("resource_id", nota.getResource_id());
                cv.put("resource_type", nota.getResource_type());
                cv.put("user_id", nota.getUser_id());
                cv.put("status", status);

                long idCar = database.insertOrThrow("notesTable", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.endTransaction();
            if (database != null) {
                database.close();
            }
        }
    }

    public void insertNotesListWithNoDelete(List<Note> list, String userId, String status) {

        database = dbHelper.getWritableDatabase();

        try {
            database.beginTransaction();

            for( Note nota : list ) {
                ContentValues cv = new ContentValues();
                ContentValues valoresWrong = new ContentValues();

                cv.put("id", nota.getId());
                cv.put("note", nota.getNote());
                cv.put("resource_id", nota.getResource_id());
                cv.put("resource_type", nota.getResource_type());
                cv.put("user_id", nota.getUser_id());
                cv.put("status", status);

                long idCar = database.insertOrThrow("notesTable", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.endTransaction();
            if (database != null) {
                database.close();
            }
        }
    }

    public boolean isAnyNoteToSincro() {

        boolean noSincronizadas = false;

        ArrayList<Note> notesList = new ArrayList<>();
        Cursor cursor = null;

        try {
            database = dbHelper.getWritableDatabase();

            String query = "SELECT  *  FROM notesTable"
                    + " WHERE status != 0";

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    noSincronizadas = true;
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                noSincronizadas = false;
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            noSincronizadas = false;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            noSincronizadas = false;
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return noSincronizadas;
    }

    public boolean updateNote(Note nota, String status) {

        database = dbHelper.getWritableDatabase();
        boolean value = false;

        try {

            database.beginTransaction();

            ContentValues data = new ContentValues();
            data.put("note", nota.getNote());
            data.put("status", status);
            data.put("resource_type", nota.getResource_type());
            String[] args = new String[]{nota.getId()};

            long returnValue = database.update("notesTable", data, "id=?", args);

            if (returnValue <= 0) {
                value = false;
            } else {
                value = true;
            }

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null) {
                database.close();
            }
        }

        return value;

    }
}
