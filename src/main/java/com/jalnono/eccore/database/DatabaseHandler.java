package com.jalnono.eccore.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.widget.Toast;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.model.Days;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.utilities.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Every method opens its database from mDBHelper and closes it before returning. All of them store
 * it in the shared cidatabase field, so one instance must not run two operations at the same time.
 */
public class DatabaseHandler extends StaticResources
{
    private static int DATABASE_VERSION = 73;
    private static String TAG = "DatabaseHandler";
    private String DATABASE_PATH;
    SQLiteDatabase cidatabase = null;
    DatabaseHelper mDBHelper = null;
    private Context mContext = null;

    public DatabaseHandler(Context context)
    {
        mContext = context;

        if(mDBHelper == null)
            mDBHelper = new DatabaseHelper(mContext);
    }
	
	/**
	 * Deletes the row whose id matches. If no row matches, nothing changes.
	 */
	public void deleteAttendeeLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("attendeeLikeTable", "id = ?",new String[] { id });
		if (cidatabase != null) 
			cidatabase.close();
	}
	
	public void deleteExhibitorsLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("exhibitorLikeTable", "id = ?",new String[] { id });
		if (cidatabase != null) 
			cidatabase.close();
	}
	
	public void deletePonentsLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("speakerLikeTable", "id = ?",new String[] { id });
        if (cidatabase != null)
            cidatabase.close();
	}

	public void deleteSessionLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("sessionLikeTable", "id = ?",new String[] { id });
        if (cidatabase != null)
            cidatabase.close();
	}

	public void deleteSponsorLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("sponsorLikeTable", "id = ?",new String[] { id });
        if (cidatabase != null)
            cidatabase.close();
	}


	/**
	 * Steps run in this order: sign out of Firebase, cancel pending network requests, delete the
	 * stored user, clear eventId, then empty the tables. The account, chat, attendee, menu, note
	 * and like tables are always emptied. Event content (info, speakers, sessions, maps, rooms,
	 * sponsors, streams) is removed only when deletedata is true.
	 */
	public void dologout(Context context, boolean deletedata)
	{

		FirebaseManager.getInstance().signOut();

		VolleyConnector.getInstance(mContext).cancelPendingRequests();

		ORMUser.getInstance(context).deleteUser();

		SharedPreferences settings = context.getSharedPreferences("", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("eventId", "");
		// commit() writes synchronously, so the cleared eventId is stored before the tables are
		// emptied.
		editor.commit();
		
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.execSQL("DELETE FROM attendeeLikeTable");
		cidatabase.execSQL("DELETE FROM attendeesTable");
		cidatabase.execSQL("DELETE FROM attendeesFTS");
		cidatabase.execSQL("DELETE FROM chatTable");
		cidatabase.execSQL("DELETE FROM chatGrupalTable");
		cidatabase.execSQL("DELETE FROM menuTable");

		if (deletedata)
		{
			cidatabase.execSQL("DELETE FROM info");
			ORMInfo.getInstance(context).inserEventActual("");
			cidatabase.execSQL("DELETE FROM ponentsTable");
			cidatabase.execSQL("DELETE FROM sessionTable");
			cidatabase.execSQL("DELETE FROM mapsTable");
			cidatabase.execSQL("DELETE FROM ponentsFTS");
			cidatabase.execSQL("DELETE FROM roomTable");
			cidatabase.execSQL("DELETE FROM sponsorTable");
			cidatabase.execSQL("DELETE FROM streamTable");
		}

		cidatabase.execSQL("DELETE FROM notesTable");
		cidatabase.execSQL("DELETE FROM sessionLikeTable");
		cidatabase.execSQL("DELETE FROM speakerLikeTable");
		cidatabase.execSQL("DELETE FROM exhibitorLikeTable");
		cidatabase.execSQL("DELETE FROM sponsorLikeTable");
		cidatabase.execSQL("DELETE FROM userTable");

		if (cidatabase != null) 
			cidatabase.close();

        // Runs last, after the tables are cleared and the database is closed.
        Utils.setUserStatus(context);
	}

    /**
     * Each per-user value is reset to 0L under its key suffixed with userId, and then the normal
     * logout runs.
     */
    public void dologout(Context context, boolean deletedata, String userId)
    {
        Preferences.put("C_LIKES_ATTENDEES_" + userId, 0L, mContext);
        Preferences.put("C_LIKES_SESSIONS_" + userId, 0L, mContext);
        Preferences.put("C_SESSIONS_" + userId, 0L, mContext);
        Preferences.put("C_TABS_" + userId, 0L, mContext);
        Preferences.put("C_ROOMS_" + userId, 0L, mContext);
        Preferences.put("C_DAYS_" + userId, 0L, mContext);
        Preferences.put("C_SURVEYS_" + userId, 0L, mContext);
        Preferences.put("C_SPON_" + userId, 0L, mContext);
        Preferences.put("C_SPON_CAT_" + userId, 0L, mContext);
        Preferences.put("C_GRUPALCHAT_" + userId, 0L, mContext);
        Preferences.put("C_MENU_" + userId, 0L, mContext);
        Preferences.put("C_TOKEN_" + userId, 0L, mContext);
        Preferences.put("C_BANNERS_" + userId, 0L, mContext);
        Preferences.put("C_LANGUAGES_" + userId, 0L, mContext);
        Preferences.put("C_NOTES_" + userId, 0L, mContext);
        Preferences.put("C_LIKES_EXHIBITORS_" + userId, 0L, mContext);
        Preferences.put("C_LIKES_SPEAKERS_" + userId, 0L, mContext);
        Preferences.put("C_ATTENDEES_" + userId, 0L, mContext);

        dologout(context, deletedata);
    }
	
	/**
	 * Copies the app's database file to the root of external storage, and only when that location
	 * is writable. Any failure, including a missing file, is shown as a toast rather than thrown.
	 */
	public void exportDDBB()
	{
	    try 
	    {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();

	        	if (sd.canWrite()) {
	        	String currentDBPath = "//data//"+mContext.getPackageName()+"//databases//qualicer2020";
	        	File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, "/qualicer2020");
	
	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            FileChannel dst = new FileOutputStream(backupDB).getChannel();
	            // A single transfer from position 0 for the full source size.
	            dst.transferFrom(src, 0, src.size());
	            src.close();
	            dst.close();
	            Toast.makeText(mContext, "EXPORTADA " +backupDB.toString() , Toast.LENGTH_LONG).show();
	        }
	    } 
	    
	    catch (Exception e) 
	    {
	        Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
	
	    }
	}

    public LinkedList<SponsorCategory> getCategoriesOfSponsorsByEventId(final String eventId) {
        LinkedList<SponsorCategory> categories = new LinkedList<SponsorCategory>();
        Cursor cursor = null;
        try{
            cidatabase = mDBHelper.getReadableDatabase();

            String selectQuery = "SELECT  *  FROM sponsorCatTable WHERE event_id = ?";

            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventId });

            // moveToFirst() already fails on an empty cursor, so the count check never decides the
            // result. The result is an empty list, never null, when there are no rows or an SQL
            // error occurs.
            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0) {
                do {

                    // Each category is built from the first four columns of sponsorCatTable, in
                    // table order.
                    SponsorCategory cat = new SponsorCategory(cursor.getString(0),
                                                              cursor.getString(1),
                                                              cursor.getString(2),
                                                              cursor.getString(3));

                    categories.add(cat);
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                categories = new LinkedList<SponsorCategory>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog(
                    TAG,"Could not open 39 in database");
            categories = new LinkedList<SponsorCategory>();
        } catch (SQLException se) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + se.getMessage());
            categories = new LinkedList<SponsorCategory>();
        } finally {

            if (cidatabase != null)
                cidatabase.close();

            if (cursor != null)
                cursor.close();
        }
        return categories;
    }



	
	DatabaseHelper getData ()
	{
		return mDBHelper;
	}

    public Days getDaybyEventDay(final String eventDay) {
        Cursor cursor = null;
        Days day = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            String selectQuery  = "SELECT   * FROM dayTable WHERE id = ?"
                    + " ORDER BY day ASC ";

            // The argument is matched against the id column, not the day column.
            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventDay });

            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0) {
                // If several rows share the id, each one overwrites the last, so the last row in
                // day order is returned. Returns null when no row matches or the query fails.
                do {
                    day = new Days(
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
            Utils.printMessageLog(TAG,"Could not open 28 in database");
        } catch (SQLException se) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + se.getMessage());
        } finally {

            if (cidatabase != null)
                cidatabase.close();

            if (cursor != null)
                cursor.close();
        }
        return day;
    }

    public ArrayList<Days> getDaysbyEventId(final String eventId) {
        Cursor cursor = null;
        ArrayList<Days> destacadas=new ArrayList<Days>() ;
        try{
            cidatabase = mDBHelper.getReadableDatabase();

            // The match is on eventid, so this returns every day of one event in ascending day
            // order. The list is empty, never null, when nothing matches.
            String selectQuery = "SELECT   * FROM dayTable WHERE eventid = ?"
                     + " ORDER BY day ASC ";

            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventId });

            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0)
            {
                do
                {
                	Days ponent = new Days(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    destacadas.add(ponent);

                }
                while (cursor.moveToNext());
            }
            else
            {
                Utils.printMessage(" Cursor is null or empty");
                destacadas = new ArrayList<Days>();
            }
        }
        catch (SQLiteException e)
        {
            Utils.printMessageLog(
                    TAG,"Could not open 26 in database");
            destacadas = new ArrayList<Days>();
        }
        catch (SQLException se)
        {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + se.getMessage());
            destacadas = new ArrayList<Days>();
        }
        finally
        {
            if (cidatabase != null)
                cidatabase.close();

            if (cursor != null)
                cursor.close();
        }
        return destacadas;
    }

    public ArrayList<Session> getFavsSessionsbyEventDayBySearchWord(final String entryWord, final String eventDay) {
        Cursor cursor = null;
        ArrayList<Session> sessions = new ArrayList<Session>();
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // The search word is bound as a parameter of the LIKE pattern
            String selectQuery = "  SELECT   DISTINCT * FROM sessionTable"
                    + " LEFT JOIN streamTable ON sessionTable.stream=streamTable.id "
                    + " JOIN sessionLikeTable ON sessionLikeTable.id =sessionTable.id  WHERE ("
                    + "eventday = ?   AND title LIKE ? AND sessionLikeTable.status !=2 ) ORDER BY sessionTable.time";

            // The search word is used as a prefix: "abc" becomes the pattern "abc%". An empty word
            // gives "%", which matches every non-null title. LIKE is case-insensitive only for
            // ASCII letters, and any % or _ in the word acts as a wildcard.
            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventDay, entryWord + "%" });
            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0) {
                do {
                    // Indices depend on SELECT * returning every sessionTable column first (0 to
                    // 15) and then streamTable (16 to 22), followed by the sessionLikeTable
                    // columns. Adding a column to sessionTable shifts the stream indices.
                    Session session = new Session(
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
                            Boolean.parseBoolean(cursor.getString(15))
                    );

                    // With the LEFT JOIN, a session with no matching stream still gets a Stream,
                    // built from null fields.
                    Stream stream = new Stream(
                            cursor.getString(16),
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getString(19),
                            cursor.getString(20),
                            cursor.getString(21),
                            cursor.getString(22)
                    );
                    session.setStream(stream);

                    sessions.add(session);

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                sessions = new ArrayList<Session>();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog(
                    TAG, "getFavsSessionsbyEventDayBySearchWord");
            sessions = new ArrayList<Session>();
        } catch (SQLException se) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + se.getMessage());
            sessions = new ArrayList<Session>();
        } finally {

            if (cidatabase != null)
                cidatabase.close();

            if (cursor != null)
                cursor.close();
        }
        return sessions;
    }

}
