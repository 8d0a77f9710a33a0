package com.jalnono.eccore.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.User;
import java.util.ArrayList;

/**
 * Reads speakerLikeTable, sessionLikeTable and sponsorLikeTable and returns their rows as lists.
 * Every method returns a non-null list, which is empty when no rows match, when a query fails or
 * when no user is available. mDBHelper must be set before any call, because a null helper throws a
 * NullPointerException that neither catch handles.
 */
public class DatabaseHandler extends StaticResources {

    /**
     * Every method shares this field and closes it in its finally block, so between calls it holds
     * a closed database; each method reopens it first.
     */
    SQLiteDatabase cidatabase = null;
    DatabaseHelper mDBHelper = null;
    private static String TAG = "DatabaseHandler";

    /**
     * Returns ids of speakers whose status is anything but 2. Status 2 rows are the ones
     * getMyPonentsDeleteStringToSincro returns, so they are left out here.
     */
    public ArrayList<String> getMyPonentsString() {
        ArrayList<String> result = new ArrayList<String>();
        Cursor mCursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            mCursor = cidatabase.rawQuery("SELECT  id FROM speakerLikeTable WHERE status != 2", null);

            // moveToFirst() returns false on an empty result, so zero rows go to the else branch
            // and yield an empty list.
            if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                do {
                    result.add(mCursor.getString(0));
                } while (mCursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                result = new ArrayList<String>();
            }
        } catch (SQLiteException ex) {
            // SQLiteException extends android.database.SQLException, so it must stay caught first.
            // Swapping the two catches makes this one unreachable and the class fails to compile.
            Utils.printMessageLog(TAG, "Could not open 2 in database");
            result = new ArrayList<String>();
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            result = new ArrayList<String>();
        } finally {
            // Both the database and the cursor are closed on every path, including after a caught
            // exception.
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Returns speaker rows with status 1, each paired with the current user's id. When getUser()
     * returns null, it returns an empty list without opening the database.
     */
    public ArrayList<LikePonents> getMyPonentsPostStringToSincro() {
        ArrayList<LikePonents> result = new ArrayList<LikePonents>();
        User user = getUser();
        if (user != null) {
            Cursor mCursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                // With SELECT *, getString(0) reads whichever column comes first in the table, so
                // reordering the table's columns changes the ids collected.
                mCursor = cidatabase.rawQuery("SELECT  * FROM speakerLikeTable WHERE status=1", null);

                if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    do {
                        result.add(new LikePonents(mCursor.getString(0), user.getId()));
                    } while (mCursor.moveToNext());
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    result = new ArrayList<LikePonents>();
                }
            } catch (SQLiteException ex) {
                Utils.printMessageLog(TAG, "Could not open 6 in database");
                result = new ArrayList<LikePonents>();
            } catch (SQLException e) {
                Utils.printMessageLog(TAG, "Could not getCategoryName data");
                Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
                result = new ArrayList<LikePonents>();
            } finally {
                if (cidatabase != null) {
                    cidatabase.close();
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Works like getMyPonentsPostStringToSincro but for status 2 rows, which getMyPonentsString
     * leaves out.
     */
    public ArrayList<LikePonents> getMyPonentsDeleteStringToSincro() {
        ArrayList<LikePonents> result = new ArrayList<LikePonents>();
        User user = getUser();
        if (user != null) {
            Cursor mCursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                mCursor = cidatabase.rawQuery("SELECT  * FROM speakerLikeTable WHERE status=2", null);

                if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    do {
                        result.add(new LikePonents(mCursor.getString(0), user.getId()));
                    } while (mCursor.moveToNext());
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    result = new ArrayList<LikePonents>();
                }
            } catch (SQLiteException ex) {
                Utils.printMessageLog(TAG, "Could not open 9 in database");
                result = new ArrayList<LikePonents>();
            } catch (SQLException e) {
                Utils.printMessageLog(TAG, "Could not getCategoryName data");
                Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
                result = new ArrayList<LikePonents>();
            } finally {
                if (cidatabase != null) {
                    cidatabase.close();
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns session ids whose status is not 2. Status 2 rows belong to
     * getMySessionDeleteStringToSincro.
     */
    public ArrayList<String> getMySessionsString() {
        ArrayList<String> result = new ArrayList<String>();
        Cursor mCursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            mCursor = cidatabase.rawQuery("SELECT  id FROM sessionLikeTable WHERE status != 2", null);

            if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                do {
                    result.add(mCursor.getString(0));
                } while (mCursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                result = new ArrayList<String>();
            }
        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open 17 in database");
            result = new ArrayList<String>();
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            result = new ArrayList<String>();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Returns session rows with status 1. The user only gates the query: a null user gives an
     * empty list, but LikePostSession is built from the first column alone, so no user id is
     * attached.
     */
    public ArrayList<LikePostSession> getMySessionsPostStringToSincro() {
        ArrayList<LikePostSession> result = new ArrayList<LikePostSession>();
        User user = getUser();
        if (user != null) {
            Cursor mCursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                mCursor = cidatabase.rawQuery("SELECT  * FROM sessionLikeTable WHERE status=1", null);

                if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    do {
                        result.add(new LikePostSession(mCursor.getString(0)));
                    } while (mCursor.moveToNext());
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    result = new ArrayList<LikePostSession>();
                }
            } catch (SQLiteException ex) {
                Utils.printMessageLog(TAG, "Could not open 8 in database");
                result = new ArrayList<LikePostSession>();
            } catch (SQLException e) {
                Utils.printMessageLog(TAG, "Could not getCategoryName data");
                Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
                result = new ArrayList<LikePostSession>();
            } finally {
                if (cidatabase != null) {
                    cidatabase.close();
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns session rows with status 2. As in getMySessionsPostStringToSincro, the user only
     * gates the query and no user id is attached.
     */
    public ArrayList<LikePostSession> getMySessionDeleteStringToSincro() {
        ArrayList<LikePostSession> result = new ArrayList<LikePostSession>();
        User user = getUser();
        if (user != null) {
            Cursor mCursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                mCursor = cidatabase.rawQuery("SELECT  * FROM sessionLikeTable WHERE status=2", null);

                if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    do {
                        result.add(new LikePostSession(mCursor.getString(0)));
                    } while (mCursor.moveToNext());
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    result = new ArrayList<LikePostSession>();
                }
            } catch (SQLiteException ex) {
                Utils.printMessageLog(TAG, "Could not open 11 in database");
                result = new ArrayList<LikePostSession>();
            } catch (SQLException e) {
                Utils.printMessageLog(TAG, "Could not getCategoryName data");
                Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
                result = new ArrayList<LikePostSession>();
            } finally {
                if (cidatabase != null) {
                    cidatabase.close();
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns sponsor rows with status 2, each paired with the current user's id. This class has
     * no status 1 or status-not-2 sponsor query.
     */
    public ArrayList<LikeSponsor> getMySponsorsDeleteStringToSincro() {
        ArrayList<LikeSponsor> result = new ArrayList<LikeSponsor>();
        User user = getUser();
        if (user != null) {
            Cursor mCursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                mCursor = cidatabase.rawQuery("SELECT  * FROM sponsorLikeTable WHERE status=2", null);

                if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    do {
                        result.add(new LikeSponsor(mCursor.getString(0), user.getId()));
                    } while (mCursor.moveToNext());
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    result = new ArrayList<LikeSponsor>();
                }
            } catch (SQLiteException ex) {
                Utils.printMessageLog(TAG, "Could not open 10 in database");
                result = new ArrayList<LikeSponsor>();
            } catch (SQLException e) {
                Utils.printMessageLog(TAG, "Could not getCategoryName data");
                Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
                result = new ArrayList<LikeSponsor>();
            } finally {
                if (cidatabase != null) {
                    cidatabase.close();
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return result;
    }


}
