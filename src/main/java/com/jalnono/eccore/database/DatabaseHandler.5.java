package com.jalnono.eccore.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.SessionPonent;
import com.jalnono.eccore.model.User;
import java.util.ArrayList;

/**
 * Every query method opens a readable database through mDBHelper, copies all rows into a new list
 * and closes the cursor and database in its finally block, so no Cursor ever leaves this class.
 */
public class DatabaseHandler extends StaticResources {

    private static String TAG = "DatabaseHandler";
    /**
     * Shared by all methods: each query reassigns it and closes it before returning.
     */
    SQLiteDatabase cidatabase = null;
    /**
     * Must be set before any query runs; a null helper throws NullPointerException, which none of
     * the catch blocks handle.
     */
    DatabaseHelper mDBHelper = null;


    /**
     * One LikeSponsor per row with status 1, built from the first column and the current user's
     * id. The list is empty when there is no user, no matching row or a query error.
     */
    public ArrayList<LikeSponsor> getMySponsorsPostStringToSincro(){
        ArrayList<LikeSponsor> values = new ArrayList<LikeSponsor>();
        User user = this.getUser();
        if (user != null) {

            Cursor cursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                String que = "SELECT  * FROM sponsorLikeTable WHERE status=1";

                cursor = cidatabase.rawQuery(que, null);

                // moveToFirst is false on an empty result, so the do-while body runs only when
                // there is at least one row.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        // Column 0 of sponsorLikeTable is used as the sponsor id.
                        values.add(new LikeSponsor(cursor.getString(0),user.getId()));
                    } while (cursor.moveToNext());
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    values = new ArrayList<LikeSponsor>();
                }
            } catch (SQLiteException sqlException) {
                // SQLiteException extends android.database.SQLException, so it has to be caught
                // first. Swapping the two catch blocks would not compile.
                Utils.printMessageLog(TAG, "Could not open 7 in database");
                values = new ArrayList<LikeSponsor>();
            } catch (SQLException e) {
                Utils.printMessageLog(TAG, "Could not getCategoryName data");
                Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
                values = new ArrayList<LikeSponsor>();
            } finally {
                // The null checks cover a failure before either handle was assigned.
                if (cidatabase != null)
                    cidatabase.close();
                if (cursor != null)
                    cursor.close();
            }
        }
        return values;
    }

    /**
     * Includes every status except 2, so the status-1 rows returned above are part of this list
     * too.
     */
    public ArrayList<String> getMySponsorsString(){
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            String que = "SELECT  id FROM sponsorLikeTable WHERE status != 2";
            cursor = cidatabase.rawQuery(que, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    values.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                values = new ArrayList<String>();
            }
        } catch (SQLiteException sqlException) {
            Utils.printMessageLog(TAG, "Could not open 18 in database");
            values = new ArrayList<String>();
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            values = new ArrayList<String>();
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return values;
    }

    /*Ponents*/

    public ArrayList<Ponent> getPonentsList(String eventId) {
        ArrayList<Ponent> values = new ArrayList<Ponent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            String que = "SELECT  *  FROM ponentsTable WHERE eventId = ?";
            cursor = cidatabase.rawQuery(que, new String[]{eventId});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    // Reads columns 0 to 21 by position in table order. The table needs at least
                    // 22 columns, and reordering them shifts the Ponent fields.
                    Ponent ponent = new Ponent(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16),
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getString(19),
                            cursor.getString(20),
                            cursor.getString(21)
                            );

                    values.add(ponent);


                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                values = new ArrayList<Ponent>();
            }
        } catch (SQLiteException sqlException) {
            Utils.printMessageLog(TAG, "Could not open 46 in database");
            values = new ArrayList<Ponent>();
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            values = new ArrayList<Ponent>();
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return values;
    }


    /**
     * Option 0 matches a prefix of company, role, first_name or last_name, or any part of
     * fullname; 1 matches a prefix of first or last name; 2 a company prefix; 3 a role prefix.
     * Only apostrophes are escaped, so % and _ typed by the user still act as LIKE wildcards.
     */
    public ArrayList<Ponent> getPonentsListBySearchWord(String eventId,String searchword,int option) {
        // Apostrophes are doubled so the search word stays inside its SQL literal
        searchword = searchword == null ? null : searchword.replace("'", "''");
        String whereClauseColumn = "";
        if(option == 0){ //All speakers
            whereClauseColumn += "company" + " LIKE '" + searchword +
                    "%' OR " + "role" + " LIKE '" + searchword + "%' OR " +
                    "first_name" + " LIKE '" + searchword +
                    "%' OR " + "last_name" + " LIKE '" + searchword + "%' OR " +
                    "fullname" + " LIKE '%" + searchword + "%'";
        }else if(option == 2){
            whereClauseColumn += "company" + " LIKE '" + searchword + "%'";
        }else if(option == 3){
            whereClauseColumn += "role" + " LIKE '" + searchword + "%'";
        }else if(option == 1){
            whereClauseColumn += "first_name" + " LIKE '" + searchword +
                    "%'  OR " + "last_name" +  " LIKE '" + searchword + "%'";
        }

        // The column filters are grouped so the event condition applies to all of them
        whereClauseColumn = "(" + whereClauseColumn + ") AND ponentsTable.eventId = ?";

        // Example, option 2 with "ab": " WHERE ( (company LIKE 'ab%') AND ponentsTable.eventId =
        // ?)". The event id is the only bound argument, so this must stay the only placeholder.
        String whereClause = " WHERE ( "+whereClauseColumn+")";
        ArrayList<Ponent> values = new ArrayList<Ponent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // DISTINCT drops only rows that are equal in every column.
            String que = "SELECT DISTINCT * FROM ponentsTable" +
                    whereClause;

            cursor = cidatabase.rawQuery(que, new String[]{eventId});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Ponent ponent = new Ponent(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16),
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getString(19),
                            cursor.getString(20),
                            cursor.getString(21)
                    );


                    values.add(ponent);


                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                values = new ArrayList<Ponent>();
            }
        } catch (SQLiteException sqlException) {
            Utils.printMessageLog(TAG, "Could not open 38 in database");
            values = new ArrayList<Ponent>();
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            values = new ArrayList<Ponent>();
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return values;
    }



    // Returns null when no rows are found or the query fails
    public ArrayList<Ponent> getPonentsSessionList(String sessionId){
        ArrayList<Ponent> values = new ArrayList<Ponent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            String que = "SELECT  *  FROM ponentsessionTable WHERE sessionId = ?";
            cursor = cidatabase.rawQuery(que, new String[]{sessionId});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Ponent ponent = new Ponent(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16),
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getString(19),
                            cursor.getString(20),
                            cursor.getString(21)
                    );



                    values.add(ponent);


                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                values = null;
            }
        } catch (SQLiteException sqlException) {
            Utils.printMessageLog(TAG, "Could not open 45 in database");
            values = null;
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            values = null;
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return values;
    }

    /*PonentSession*/

    public ArrayList<SessionPonent> getSessionBySpeaker(String sessionId,String speakerId){

        ArrayList<SessionPonent> values = new ArrayList<SessionPonent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // SELECT * over the join returns sessionponentTable columns first, then sessionTable
            // columns, and indexes 0 to 20 read across both in that order. speaker_id must exist
            // in only one of the two tables, or SQLite rejects the name as ambiguous.
            String que = "SELECT  *  FROM sessionponentTable JOIN sessionTable ON ( sessionTable.id= sessionponentTable.id )  WHERE speaker_id = ?";

            // Empty list on no rows or error, unlike getPonentsSessionList.
            cursor = cidatabase.rawQuery(que, new String[]{speakerId});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    SessionPonent ponentSession = new SessionPonent(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            cursor.getString(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16),
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getString(19),
                            cursor.getString(20)
                    );


                    values.add(ponentSession);
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                values = new ArrayList<SessionPonent>();
            }
        } catch (SQLiteException sqlException) {
            Utils.printMessageLog(TAG, "Could not open 22 in database");
            values = new ArrayList<SessionPonent>();
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            values = new ArrayList<SessionPonent>();
        } finally {
            if (cidatabase != null)
                cidatabase.close();
            if (cursor != null)
                cursor.close();
        }
        return values;

    }


}
