package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.model.Client;
import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.EventPrivileges;
import com.jalnono.eccore.model.EventStyle;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class that manage the interaction with the configTable and surveysTable tables.
 * -Return information from the table
 * -Set info in the table
 * -Update info of the table
 */
public class ORMConfig extends ORMbase
{

    /**
     * SQLite database.
     */
    private static SQLiteDatabase cidatabase;
    /**
     * Handler that communicate with the database.
     */
    private static DatabaseHandler.DatabaseHelper dbHelper;
    /**
     * Instance of the class
     */
    private  static ORMConfig ourInstance = new ORMConfig();


    /**
    * Private constructor of the class
    */
    private ORMConfig() {  }

    public static ORMConfig getInstance(Context context)
    {
        // Every call replaces the shared dbHelper with one built from this context. All other
        // methods read that static helper, so getInstance must be called before any of them. Only
        // getMenuUrl checks for a missing helper.
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    /**
     * Return the config of an event from the configTable table
     * @param eventID of the specific event
     * @return EventConfig of the event, or null if it is not found or the query fails
     */
    public EventConfig getConfigFromEvent(String eventID)
    {

        Cursor cursor = null;
        EventConfig eventConfig = null;

        try{
            cidatabase = dbHelper.getReadableDatabase();
            String selectQuery = "SELECT "+" * "+" FROM configTable WHERE eventId = ?";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(eventID)});
            EventPrivileges eventPrivileges;
            // If several rows share the eventId, each pass overwrites eventConfig, so the last row
            // read is returned.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                     // Columns are read by position, so this depends on the column order of
                     // configTable. Positions 11 and 12 are not read here.
                     EventStyle eventsstyle= new EventStyle(cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10));
                     // Privileges are not read from privilegesTable. Every config returned here
                     // gets the same fixed privileges.
                     eventPrivileges = new EventPrivileges(true,true,true,true,"");
                     eventConfig = new EventConfig(cursor.getString(0),eventsstyle,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),eventPrivileges,cursor.getString(13));
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        }catch(SQLiteException sqdbEx){
            eventConfig = null;
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not open events in database");
        }catch (SQLException sqlEx) {
            eventConfig = null;
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not getCategoryName data");
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Exception:" + sqlEx.getMessage());
        }finally{
            // The database is closed on every path, including after a caught exception. The next
            // call reopens it through dbHelper.
            if(cidatabase!= null)
            {
                cidatabase.close();
            }
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return eventConfig;
    }

    /**
     * Return the list of config events from the configTable table
     * @return arraylist of EventConfig, empty if the query fails
     */
    public ArrayList<EventConfig> getConfigList()
    {

        ArrayList<EventConfig> eventConfigList = new ArrayList<>();
        Cursor cursor = null;
        EventConfig eventConfig;

        try{
            cidatabase = dbHelper.getReadableDatabase();
            String selectQuery = "SELECT "+" * "+" FROM configTable";
            cursor = cidatabase.rawQuery(selectQuery, null);
            EventPrivileges eventPrivileges;
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    // Columns are read by position, as in getConfigFromEvent, so this depends on
                    // the same configTable column order.
                    EventStyle eventsstyle= new EventStyle(cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10));
                    // Every config in the list gets the same fixed privileges, not the stored
                    // ones.
                    eventPrivileges = new EventPrivileges(true,true,true,true,"");
                    eventConfig = new EventConfig(cursor.getString(0),eventsstyle,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),eventPrivileges,cursor.getString(13));
                    eventConfigList.add(eventConfig);
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                // The method never returns null. An empty table, a null cursor or a failed query
                // all give an empty list.
                eventConfigList = new ArrayList<EventConfig>();
            }
        }catch(SQLiteException sqdbEx){
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not open events in database");
            eventConfigList = new ArrayList<EventConfig>();
        }catch (SQLException sqlEx) {
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not getCategoryName data");
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Exception:" + sqlEx.getMessage());
            eventConfigList = new ArrayList<EventConfig>();
        }finally{
            if(cidatabase!= null)
            {
                cidatabase.close();
            }
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return eventConfigList;
    }

    /**
     * Returns an array list of the event ids inside the database, without the client default entry ("-1").
     * @return ArrayList<String>
     */
    public ArrayList<String> getEventList()
    {
        ArrayList<String> eventIds = new ArrayList<String>();
        Cursor cursor = null;

        try{
            cidatabase = dbHelper.getReadableDatabase();
            String selectQuery = "SELECT "+" eventId "+" FROM configTable";
            cursor = cidatabase.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    // The "-1" row is the client default entry written by setUpApp. It is not an
                    // event, so it is left out.
                    if(!"-1".equals(cursor.getString(0)))
                        eventIds.add(cursor.getString(0));

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                // As with getConfigList, callers always receive a list, empty on failure.
                eventIds = new ArrayList<String>();
            }
        }catch(SQLiteException sqdbEx){
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not open events in database");
            eventIds = new ArrayList<String>();
        }catch (SQLException sqlEx) {
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not getCategoryName data");
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Exception:" + sqlEx.getMessage());
            eventIds = new ArrayList<String>();
        }finally{
            if(cidatabase!= null)
            {
                cidatabase.close();
            }
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return eventIds;
    }

    /**
     * Return the url of the menu of the case event
     * @param eventID to find information in the database
     * @return String url string, empty if it is not found or the query fails
     */
    public String getMenuUrl(String eventID)
    {
        String urlmenu = "";
        Cursor cursor = null;
        // Without a helper the query is skipped and "" is returned, the same as when no row
        // matches.
        if(dbHelper != null) {
            try {
                cidatabase = dbHelper.getReadableDatabase();
                String selectQuery = "SELECT " + " urlmenu " + " FROM configTable WHERE eventId = ?";
                cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(eventID)});
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    // Only the first matching row is read. Other rows with the same eventId are
                    // ignored.
                    urlmenu = cursor.getString(0);
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    urlmenu = "";
                }
            } catch (SQLiteException sqdbEx) {
                Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not open events in database");
                urlmenu = "";
            } catch (SQLException sqlEx) {
                Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not getCategoryName data");
                Utils.printMessageLog(ContentValues.class.getSimpleName(), "Exception:" + sqlEx.getMessage());
                urlmenu = "";
            } finally {
                if (cidatabase != null) {
                    cidatabase.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return urlmenu;
    }

    /**
     * Return the state of the post event survey
     * @param eventID of the specific event
     * @return 0 if there is no value stored (or the query fails), 1 if it is "true", 2 otherwise
     */
    public int getSurveyPostSession(String eventID)
    {
        int hasPostEvent = 0;
        Cursor cursor = null;

        try{
            cidatabase = dbHelper.getReadableDatabase();
            // The NOT NULL filter skips rows written for sessions or speakers, which leave
            // hasPostEvent null.
            String selectQuery = "SELECT "+" hasPostEvent "+" FROM surveysTable WHERE eventID = ? AND hasPostEvent NOT NULL";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(eventID)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    // The NOT NULL filter in the query keeps getString(0) from returning null
                    // here. The match is exact and case-sensitive: "true" gives 1, while "TRUE" or
                    // "false" gives 2. With several rows, the last one read decides.
                    if(cursor.getString(0).equals("true"))
                        hasPostEvent = 1;
                    else
                        hasPostEvent = 2;

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        }catch(SQLiteException sqdbEx){
            hasPostEvent = 0;
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not open events in database");
        }catch (SQLException sqlEx) {
            hasPostEvent = 0;
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not getCategoryName data");
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Exception:" + sqlEx.getMessage());
        }finally{
            if(cidatabase!= null)
            {
                cidatabase.close();
            }
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return hasPostEvent;
    }

    /**
     * Return the state of the surveys section for the specific entitie
     * @param eventID of the specific event
     * @param session to know if the request is from sessions or speakers true = session false = speakers
     * @return boolean value  of the specific event in the database
     */
    public boolean getSurveySessionOrSpeaker(String eventID,boolean session)
    {
        boolean hasEntitie = false;
        Cursor cursor = null;

        try{
            cidatabase = dbHelper.getReadableDatabase();

            // Each surveysTable row written by updateSurveys or updatePostEventSurveys fills only
            // one has* column. The NOT NULL filter therefore selects only rows of the requested
            // kind.
            String selectQueryS = "SELECT "+" hasSessions "+" FROM surveysTable WHERE eventID = ? and hasSessions NOT NULL ";
            String selectQuerySp = "SELECT "+" hasSpeakers "+" FROM surveysTable WHERE eventID = ? and hasSpeakers NOT NULL ";

            // Both query strings are built on every call. Only the one matching the session flag
            // is run.
            String selectQuery = (session) ? selectQueryS : selectQuerySp;
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(eventID)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    // Unlike getSurveyPostSession, a later row can never turn the result back to
                    // false. Any row equal to "true" makes the result true.
                    if(cursor.getString(0).equals("true"))
                        hasEntitie = true;

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        }catch(SQLiteException sqdbEx){
            hasEntitie = false;
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not open events in database");
        }catch (SQLException sqlEx) {
            hasEntitie = false;
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not getCategoryName data");
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Exception:" + sqlEx.getMessage());
        }finally{
            if(cidatabase!= null)
            {
                cidatabase.close();
            }
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return hasEntitie;
    }


    /**
     * Return boolean value if there is at least one configuration in the database
     * @return true if the configTable table has at least one row
     */
    public boolean isAppSetUp()
    {
        boolean isAppSetUp = false;
        Cursor cursor = null;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            // COUNT(*) always yields exactly one row, so the else branch is reached only when the
            // cursor is null.
            String selectQuery = "SELECT COUNT " + " (*) " + " FROM configTable";
            cursor = cidatabase.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
            {
                // The count comes back as text and is parsed. A table with zero rows leaves
                // isAppSetUp false.
                if(Integer.parseInt(cursor.getString(0)) > 0)
                    isAppSetUp = true;
            }
            else
            {
                Utils.printMessage(" Cursor is null or empty");
            }

        } catch (SQLiteException sqdbEx) {
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not open events in database");
        } catch (SQLException sqlEx) {
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Could not getCategoryName data");
            Utils.printMessageLog(ContentValues.class.getSimpleName(), "Exception:" + sqlEx.getMessage());
        } finally {
            if(cidatabase!= null)
            {
                cidatabase.close();
            }
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return isAppSetUp;
    }

///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////
///////////        END GET FLOW
///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////

    /**
     * Replace the stored configuration with the one of the client
     * @param client a instance of the client to insert in the database inside config table
     * @param user if null, the privileges table is cleared as well
     */
    public void setUpApp(Client client, User user)
    {
        if(client != null) {
            cidatabase = dbHelper.getWritableDatabase();
            long id = -1;

            try {
                cidatabase.beginTransaction();

                // Clearing configTable first makes this call a full replacement rather than a
                // merge. privilegesTable is cleared only when user is null; otherwise its existing
                // rows stay and new rows are added. Both deletes are undone if an insert fails.
                cidatabase.execSQL("delete from configTable");
                if(user == null) {
                    cidatabase.execSQL("delete from privilegesTable");
                }
                ArrayList<EventConfig> list = client.getEventsConfig();

                // One ContentValues object is reused for every row. That works because each
                // iteration puts every key again, so no value carries over from the previous
                // config.
                ContentValues values = new ContentValues();

                // default entry holding the client style
                list.add(new EventConfig("",client.getStyle(),"-1","","","","",null,""));
                // Styles receives the list after the default entry is appended, so the client
                // style is part of the colours it is given.
                Styles.getInstance().setcolors(list);

                for (EventConfig eventConfig : list)
                {

                    values.put("barcolor_color", eventConfig.getStyle().getBarColor());
                    values.put("bartint_color", eventConfig.getStyle().getBarTintColor());
                    values.put("private", eventConfig.getIsprivate());
                    values.put("urlmenu", eventConfig.getMenuurl());
                    values.put("eventId", eventConfig.getEventId());
                    // The language columns are always stored empty, whatever the config holds.
                    values.put("multilanguage", "");
                    values.put("defaultlanguage", "");
                    values.put("jsonmenu_string", eventConfig.getJsonmenuString());
                    values.put("wl", eventConfig.getWl());
                    values.put("main_color", eventConfig.getStyle().getMainColor());
                    values.put("secondary_color", eventConfig.getStyle().getSecondaryColor());

                    // insertOrThrow throws on a failed insert. The exception is caught below, so
                    // the loop stops at the first failing config and everything is rolled back.
                    id = cidatabase.insertOrThrow("configTable", null, values);

                    EventPrivileges eventPrivileges = eventConfig.getPrivileges();

                    // A privileges row is written only for configs that carry privileges. It is
                    // keyed by the same eventId as the config row.
                    if(eventPrivileges != null) {
                        ContentValues valuesprivileges = new ContentValues();
                        valuesprivileges.put("favs", eventPrivileges.getFavs());
                        valuesprivileges.put("note", eventPrivileges.getNote());
                        valuesprivileges.put("eventId", eventConfig.getEventId());
                        valuesprivileges.put("rate", eventPrivileges.getRate());
                        valuesprivileges.put("linkedin", eventPrivileges.getLinkedin());

                        long idp;
                        idp = cidatabase.insertOrThrow("privilegesTable", null, valuesprivileges);
                    }
                }
                cidatabase.setTransactionSuccessful();
            } catch (Exception ex) {

                Utils.printMessage( ex.getMessage());

            }finally
            {
                cidatabase.endTransaction();

                if (cidatabase != null)
                    cidatabase.close();
            }
        }
    }

///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////
///////////////       UPDATE FLOW
///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////

    /**
     * Update the state of the surveys section for post event in the respective event
     * @param eventID of the specific event
     * @param state of the survey section
     */
    public void updatePostEventSurveys(String eventID, String state)
    {
        cidatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        long id = -1;

        // Deleting the previous post-event rows before inserting keeps at most one such row per
        // eventID from this method. Rows holding only hasSessions or hasSpeakers are left
        // untouched.
        String deleteQuery = "DELETE FROM surveysTable WHERE eventID = ? AND hasPostEvent NOT NULL";
        cidatabase.execSQL(deleteQuery, new Object[]{eventID});

        // Only hasPostEvent and eventID are set, so the other has* columns of this row stay null.
        // The NOT NULL filters of the readers rely on this.
        values.put("hasPostEvent", state);
        values.put("eventID", eventID);
        String date = String.valueOf( new Date().getTime());

        try {
            cidatabase.beginTransaction();
            id = cidatabase.insertOrThrow("surveysTable", null, values);
        } catch (Exception ex) {
            Utils.printMessage( ex.getMessage());
        }finally
        {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();

            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Update the state of the surveys section for sessions or speakers in the respective event
     * @param eventID of the specific event
     * @param state of the survey section
     * @param session true = sessions, false = speakers
     */
    public void updateSurveys(String eventID, String state,boolean session)
    {
        cidatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        long id = -1;
        String hasColumn = "";
        String deleteQuery = "";

        // The session flag picks both the rows to delete and the column to fill, so sessions and
        // speakers each keep their own row per event.
        if(session) {
            deleteQuery = "DELETE FROM surveysTable WHERE eventID = ? AND hasSessions NOT NULL";
            hasColumn = "hasSessions";
        }
        else {
            deleteQuery = "DELETE FROM surveysTable WHERE eventID = ? AND hasSpeakers NOT NULL";
            hasColumn = "hasSpeakers";
        }

        // The old row of the same kind is removed first, so the readers never see an older value
        // next to the new one.
        cidatabase.execSQL(deleteQuery, new Object[]{eventID});

        // Only the chosen column is set, leaving the other has* columns null for this row.
        values.put(hasColumn, state);
        values.put("eventID", eventID);

        try {
            cidatabase.beginTransaction();
            id = cidatabase.insertOrThrow("surveysTable", null, values);
        } catch (Exception ex) {
            Utils.printMessage( ex.getMessage());
        }finally
        {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();

            if (cidatabase != null)
                cidatabase.close();
        }
    }

}
