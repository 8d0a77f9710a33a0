package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;

/**
 * Reads and writes the like status of attendees, exhibitors, speakers, sessions and sponsors, with
 * one table per kind, each keyed by id.
 */
public class DatabaseHandler extends StaticResources{
    private static String TAG = "DatabaseHandler";

    /**
     * Holds only the connection of the call in progress. Every method reopens it from mDBHelper
     * and closes it before returning.
     */
    SQLiteDatabase cidatabase = null;
    /**
     * Every method dereferences this, so it must be assigned before the first call.
     */
    DatabaseHelper mDBHelper = null;

    /**
     * True when attendeeLikeTable has a row for cid whose status is not 2. A row with NULL status
     * does not count, because NULL != 2 is not true in SQL.
     */
    public boolean isAttendeeFavourite(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();

            query = "SELECT  id  FROM attendeeLikeTable WHERE (id=?"
                    + " AND status != 2)";

            // String.valueOf turns a null cid into the text "null", so the query then matches only
            // an id stored as that text.
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            // One matching row is enough, and the number of matches makes no difference to the
            // result.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                return likeData;
            }
            Utils.printMessage(" Cursor is null or empty");

        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also reached when opening or querying fails. The error is only logged and false is
        // returned.
        return likeData;
    }

    /**
     * Unlike the attendee check, a row with NULL status counts as a favourite here. Only status 2
     * is excluded.
     */
    public boolean isExhibitorFavourite(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();

            query = "SELECT  id  FROM exhibitorLikeTable WHERE id=?"
                    + " AND (status != 2 OR status IS NULL )";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                return likeData;
            }
            Utils.printMessage(" Cursor is null or empty");

        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return likeData;
    }

    /**
     * Ignores status. Any exhibitorLikeTable row for cid gives true, including one with status 2.
     */
    public boolean isExhibitortFavouriteForAddOfflineAndOnline(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();

            query = "SELECT  id  FROM exhibitorLikeTable WHERE id=?";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                return likeData;
            }
            Utils.printMessage(" Cursor is null or empty");

        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return likeData;
    }

    /**
     * Same rule as isExhibitorFavourite, run against speakerLikeTable. Status 2 is excluded and
     * NULL status counts.
     */
    public boolean isPonentFavourite(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            query = "SELECT  id  FROM speakerLikeTable WHERE id=?"
                    + " AND (status != 2 OR status IS NULL )";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                return likeData;
            }
            Utils.printMessage(" Cursor is null or empty");

        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return likeData;
    }

    /**
     * Any speakerLikeTable row for cid gives true, whatever its status.
     */
    public boolean isPonentFavouriteForAddOfflineAndOnline(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            query = "SELECT  id  FROM speakerLikeTable WHERE id=?";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                return likeData;
            }
            Utils.printMessage(" Cursor is null or empty");

        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return likeData;
    }

    /**
     * Same rule as the attendee check. Rows with NULL status do not count.
     */
    public boolean isSessionFavourite(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            query = "SELECT  id  FROM sessionLikeTable WHERE (id=?"
                    + " AND status != 2)";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                return likeData;
            }

            Utils.printMessage(" Cursor is null or empty");

        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return likeData;
    }

    /**
     * Same rule as the attendee check. Rows with NULL status do not count.
     */
    public boolean isSponsorFavourite(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();

            query = "SELECT  id  FROM sponsorLikeTable WHERE (id=?"
                    + " AND status != 2)";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                return likeData;
            }
            Utils.printMessage(" Cursor is null or empty");

        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return likeData;
    }

    /**
     * Overwrites status on every attendeeLikeTable row with this id. When no row exists nothing is
     * inserted, and the method returns true either way.
     */
    public boolean updateAttendeeLike(String cid, String value) {
        // Opened outside the try, so a failure to open reaches the caller instead of being logged.
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            ContentValues args = new ContentValues();
            args.put("status", value);
            long result = cidatabase.update("attendeeLikeTable", args, "id=?",
                    new String[]{cid});
            if (result < 0) {

            } else if (result == 0) {

            } else {

            }
        } catch (Exception pse) {
            Utils.printMessage(pse.getMessage());
        } finally {
            // Marked successful in finally, so the transaction commits even when the update threw
            // and the exception was only logged.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }
        return true;
    }

    /**
     * Same as updateAttendeeLike, on exhibitorLikeTable: every row with this id is overwritten,
     * nothing is inserted, and true is returned.
     */
    public boolean updateExhibitorLike(String cid, String value) {
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            ContentValues args = new ContentValues();
            args.put("status", value);
            long result = cidatabase.update("exhibitorLikeTable", args, "id=?",
                    new String[]{cid});
            if (result < 0) {
            } else if (result == 0) {
            } else {
            }
        } catch (Exception pse) {
            Utils.printMessage(pse.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }
        return true;
    }

    /**
     * Same as updateAttendeeLike, on speakerLikeTable: every row with this id is overwritten,
     * nothing is inserted, and true is returned.
     */
    public boolean updatePonentLike(String cid, String value) {
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            ContentValues args = new ContentValues();
            args.put("status", value);
            long result = cidatabase.update("speakerLikeTable", args, "id=?",
                    new String[]{cid});
            if (result < 0) {
            } else if (result == 0) {
            } else {
            }
        } catch (Exception pse) {
            Utils.printMessage(pse.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }
        return true;
    }

}
