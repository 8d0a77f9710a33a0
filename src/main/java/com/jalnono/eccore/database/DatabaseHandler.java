/*
 * Keeps the app's local SQLite copy of event data (days, sessions, streams, speakers, exhibitors,
 * sponsors) and the user's favourite marks, each kind of mark held as an id plus a status in its
 * own like table. Each public method gets a handle from the inner DatabaseHelper, stores it in the
 * shared cidatabase field, runs one query or one transaction, then closes the handle and any
 * cursor before returning. Reads catch SQLite errors and hand back an empty list, null or a
 * default object instead of throwing. List writes delete the old rows and insert the new ones
 * inside one transaction. Rows with status 2 are left out of the favourite reads and collected by
 * the ...DeleteStringToSincro methods, rows with status 1 by the ...PostStringToSincro ones, and
 * logout empties the user-bound tables and, on request, the event content as well.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.eccore.model.Days;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikeExhibitors;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.LikeSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.SessionPonent;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DatabaseHandler extends StaticResources
{
    /**
     * Passed to the helper as the schema version. SQLiteOpenHelper compares it with the version
     * stored in the file on the next open, and any rise runs onUpgrade, which drops every table
     * and rebuilds them empty.
     */
    private static int DATABASE_VERSION = 73;
	/**
	 * variables
	 */
    private static String TAG = "DatabaseHandler";
    /**
     * Set by the DatabaseHelper constructor to the app's databases directory, built by hand from
     * the package name, and only when that constructor gets a non-null Context.
     */
    private String DATABASE_PATH;
	/**
	 * Database helper
	 */
    SQLiteDatabase cidatabase = null;
    /**
     * The one helper behind every handle this class opens. The cidatabase field above holds
     * whichever handle the running method got from it and is closed again before that method
     * returns, so no open database is carried from one call to the next.
     */
    DatabaseHelper mDBHelper = null;
    /**
     * Context used for toasts, Preferences writes, the Volley connector and ORMUser lookups;
     * methods also pass it on to the helper indirectly through the constructor.
     */
    private Context mContext = null;

    /**
     * Building a handler creates a new DatabaseHelper but opens nothing. The database file is
     * first opened, created or upgraded when a method asks the helper for a readable or writable
     * handle.
     */
    public DatabaseHandler(Context context)
    {
        mContext = context;

        if(mDBHelper == null)
            mDBHelper = new DatabaseHelper(mContext);
    }
	
	/**
	 * Removes every attendeeLikeTable row with this id outright rather than changing its status,
	 * so the id no longer appears in any read here, the Pending and ToSincro ones included. A
	 * missing id deletes nothing and raises no error.
	 */
	public void deleteAttendeeLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		// No transaction wraps this delete, so SQLite commits it as soon as it runs; the handle is
		// closed right after.
		cidatabase.delete("attendeeLikeTable", "id = ?",new String[] { id });
		if (cidatabase != null) 
			cidatabase.close();
	}
	
	/**
	 * Same outright removal for exhibitorLikeTable: all rows with the id go, so neither the
	 * favourite checks nor the status-based sync reads will see it again.
	 */
	public void deleteExhibitorsLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("exhibitorLikeTable", "id = ?",new String[] { id });
		if (cidatabase != null) 
			cidatabase.close();
	}
	
	/**
	 * Deletes all speakerLikeTable rows for the id; an id that is not stored leaves the table
	 * unchanged.
	 */
	public void deletePonentsLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("speakerLikeTable", "id = ?",new String[] { id });
        if (cidatabase != null)
            cidatabase.close();
	}

	/**
	 * Deletes all sessionLikeTable rows for the id, including ids starting with MT, which the list
	 * replacement in insertSessionLikeList otherwise keeps.
	 */
	public void deleteSessionLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("sessionLikeTable", "id = ?",new String[] { id });
        if (cidatabase != null)
            cidatabase.close();
	}

	/**
	 * Deletes all sponsorLikeTable rows for the id in one committed statement.
	 */
	public void deleteSponsorLike(String id)
	{
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.delete("sponsorLikeTable", "id = ?",new String[] { id });
        if (cidatabase != null)
            cidatabase.close();
	}


	/**
	 * Ends the session in a fixed order: sign out, cancel pending network requests, remove the
	 * stored user through ORMUser, blank the stored eventId, empty the user-bound tables on one
	 * writable handle, close it, and finally update the user status through Utils. With deletedata
	 * true the event content tables (info, speakers, sessions, maps, rooms, sponsors, streams) and
	 * their cache rows are emptied too; with false they stay for the next login.
	 */
	public void dologout(Context context, boolean deletedata)
	{

		// Sign-out comes first, before any local data is touched.
		FirebaseManager.getInstance().signOut();

		VolleyConnector.getInstance(mContext).cancelPendingRequests();

		ORMUser.getInstance(context).deleteUser();

		// The eventId preference is overwritten with an empty value rather than removed, so later
		// reads of that key get an empty string, not a missing key.
		SharedPreferences settings = context.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("eventId", "");
		// commit writes synchronously, so the blank eventId is stored before any table is emptied
		// below.
		editor.commit();
		
		// No transaction wraps the statements that follow: each DELETE is committed as it runs,
		// and an exception from one leaves the earlier ones applied and skips every later step,
		// including the close and Utils.setUserStatus.
		cidatabase = mDBHelper.getWritableDatabase();
		cidatabase.execSQL("DELETE FROM attendeeLikeTable");
		cidatabase.execSQL("DELETE FROM attendeesTable");
		cidatabase.execSQL("DELETE FROM attendeesFTS");
		cidatabase.execSQL("DELETE FROM chatTable");
		cidatabase.execSQL("DELETE FROM chatGrupalTable");
		cidatabase.execSQL("DELETE FROM menuTable");
		// What is emptied is fetched again on its next request: its refresh time (ORMCache) goes too.
		cidatabase.execSQL("DELETE FROM cacheTable WHERE id IN (?, ?, ?, ?)", new Object[]{"C_ATTENDEES", "C_GRUPALCHAT", "C_MENU", "C_NOTES"});

		// Only this branch touches the shared event content; without it the user's favourites are
		// still cleared below but speakers, sessions, sponsors and streams remain available
		// offline.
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
			cidatabase.execSQL("DELETE FROM cacheTable WHERE id IN (?, ?, ?)", new Object[]{"C_SESSIONS", "C_ROOMS", "C_STREAMS"});
		}

		// These tables are emptied whatever deletedata says, so favourite marks still waiting with
		// status 1 or 2 are removed along with the notes and the stored user row.
		cidatabase.execSQL("DELETE FROM notesTable");
		cidatabase.execSQL("DELETE FROM sessionLikeTable");
		cidatabase.execSQL("DELETE FROM speakerLikeTable");
		cidatabase.execSQL("DELETE FROM exhibitorLikeTable");
		cidatabase.execSQL("DELETE FROM sponsorLikeTable");
		cidatabase.execSQL("DELETE FROM userTable");

		if (cidatabase != null) 
			cidatabase.close();

        // Runs after the handle is closed, once every table above has been emptied.
        Utils.setUserStatus(context);
	}

    /**
     * Sets eighteen per-user Preferences values to 0L, each under a key made of a prefix plus
     * userId, so userId "42" gives keys such as "C_MENU_42", then runs the two-argument logout.
     * These keys live in Preferences and are separate from the cacheTable rows the other overload
     * deletes.
     */
    public void dologout(Context context, boolean deletedata, String userId)
    {
        // Each value is written as a long; whoever reads these keys gets 0 until something stores
        // a new value for this user.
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

        // The preference resets happen first, so they are in place even if the database deletes in
        // the other overload throw part-way.
        dologout(context, deletedata);
    }
	
	/**
	 * Copies the raw database file to the root of external storage under its own file name, then
	 * shows a toast with the destination path. If external storage cannot be written nothing is
	 * copied and nothing is shown; any exception is shown as a toast with its text instead.
	 */
	public void exportDDBB()
	{
	    try 
	    {
	        // The external storage root is the destination; the copy goes straight into it, not
	        // into an app folder.
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();

	        	// canWrite gates the whole copy, so an unwritable card ends the method silently.
	        	if (sd.canWrite()) {
	        	// File joins the data directory with this relative path; the doubled slashes
	        	// collapse, giving data/<package>/databases/qualicer2020 under it, the same file
	        	// name the helper opens.
	        	String currentDBPath = "//data//"+mContext.getPackageName()+"//databases//qualicer2020";
	        	File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, "/qualicer2020");
	
	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            FileChannel dst = new FileOutputStream(backupDB).getChannel();
	            // transferFrom copies src.size() bytes from the source channel into the
	            // destination starting at position 0, overwriting any earlier backup of the same
	            // name.
	            dst.transferFrom(src, 0, src.size());
	            src.close();
	            dst.close();
	            Toast.makeText(mContext, "EXPORTADA " +backupDB.toString() , Toast.LENGTH_LONG).show();
	        }
	    } 
	    
	    catch (Exception e) 
	    {
	        // Every failure, from a missing file to a denied permission, ends here and is reported
	        // only through this toast.
	        Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
	
	    }
	}

    /**
     * Returns the sponsor categories stored for eventId, in table order. The four columns of
     * sponsorCatTable (id, event_id, ame, translateof) are passed to the SponsorCategory
     * constructor by position, so adding or reordering columns in onCreate would shift these
     * values. No rows or an SQLite error give an empty list, never null.
     */
    public LinkedList<SponsorCategory> getCategoriesOfSponsorsByEventId(final String eventId) {
        LinkedList<SponsorCategory> categories = new LinkedList<SponsorCategory>();
        Cursor cursor = null;
        try{
            cidatabase = mDBHelper.getReadableDatabase();

            // The filter column is event_id here, while most other tables in this schema name it
            // eventId or eventid.
            String selectQuery = "SELECT  *  FROM sponsorCatTable WHERE event_id = ?";

            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventId });

            // moveToFirst returns false on an empty result, so the do-while body only runs when at
            // least one row exists.
            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0) {
                do {

                    // Column positions follow the CREATE TABLE order of sponsorCatTable in
                    // onCreate.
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

    /**
     * Looks a day up by its own id, not by event. If several rows share the id, the loop
     * overwrites day on each row, so the last one in ascending day order is returned. Returns null
     * when nothing matches or the query fails.
     */
    public Days getDaybyEventDay(final String eventDay) {
        Cursor cursor = null;
        Days day = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // ORDER BY only matters when the id is stored more than once, where it decides which
            // row the loop keeps last.
            String selectQuery  = "SELECT   * FROM dayTable WHERE id = ?"
                    + " ORDER BY day ASC ";

            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventDay });

            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0) {
                // Columns id, opening, closing, eventid and day are passed to Days in that table
                // order.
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
        // null here means no row or a caught SQLite error; callers cannot tell the two apart.
        return day;
    }

    /**
     * Returns all days of eventId sorted by the day column. That column is VARCHAR, so the sort is
     * text order, which matches time order only when the stored values sort that way as strings.
     * An empty list, never null, stands for no rows or an error.
     */
    public ArrayList<Days> getDaysbyEventId(final String eventId) {
        Cursor cursor = null;
        ArrayList<Days> days=new ArrayList<Days>() ;
        try{
            cidatabase = mDBHelper.getReadableDatabase();

            // The filter column is eventid, lower case, as declared for dayTable in onCreate.
            String selectQuery = "SELECT   * FROM dayTable WHERE eventid = ?"
                     + " ORDER BY day ASC ";

            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventId });

            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0)
            {
                do
                {
                	// Each row becomes one Days built from the five dayTable columns in table
                	// order.
                	Days day = new Days(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    days.add(day);

                }
                while (cursor.moveToNext());
            }
            else
            {
                Utils.printMessage(" Cursor is null or empty");
                days = new ArrayList<Days>();
            }
        }
        catch (SQLiteException e)
        {
            Utils.printMessageLog(
                    TAG,"Could not open 26 in database");
            days = new ArrayList<Days>();
        }
        catch (SQLException se)
        {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + se.getMessage());
            days = new ArrayList<Days>();
        }
        finally
        {
            if (cidatabase != null)
                cidatabase.close();

            if (cursor != null)
                cursor.close();
        }
        return days;
    }

    /**
     * Liked sessions of one event day whose title starts with entryWord, ordered by session time.
     * Columns 0 to 15 come from sessionTable, 16 to 22 from streamTable, and sessionLikeTable's id
     * and status follow unread. The inner join with the like table keeps only sessions that have a
     * like row, and status 2 rows are excluded; the LEFT JOIN keeps sessions without a stream.
     */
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

            // The trailing % makes this a prefix match. SQLite LIKE ignores ASCII case, so "key"
            // finds "Keynote", and a % or _ inside entryWord acts as a wildcard too.
            cursor = cidatabase.rawQuery(selectQuery, new String[] { eventDay, entryWord + "%" });
            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getCount() > 0) {
                do {
                    // Column 15 is isMeeting. Boolean.parseBoolean is true only for the text
                    // "true" in any case, so the 0 that insertSessionList stores for false reads
                    // back as false.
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

                    // Built from columns 16 to 22 in streamTable's column order; when the LEFT
                    // JOIN found no stream every one of them is null and the session still gets a
                    // Stream object.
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

/**
 * This is the project Database abstraction class that is responsible for
 * persisting items to a SQLite database
 *
 */
	//-------------------------------------------------------------------------------------------------------//
	//------------------------------------------ DATA READS -------------------------------------------//
	//-------------------------------------------------------------------------------------------------------//



	//-------------------------------------------------------------------------------------------------------//
	//---------------------------------------------- REQUIRE Arraylist STRINGS-------------------------------//
	//-------------------------------------------------------------------------------------------------------//

	public ArrayList<String> getMyExhibitorsString() {

		// Ids of every exhibitor like whose status is not 2, in table order. exhibitorLikeTable
		// has no event column, so ids from every event come back together. A row with a NULL
		// status is left out as well, because NULL != 2 is not true in SQL.
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;

		try {

			cidatabase = mDBHelper.getReadableDatabase();

			// status is a VARCHAR column, so SQLite compares it with the literal as text: a stored
			// "2" equals 2 here.
			String selectQuery = "SELECT  id FROM exhibitorLikeTable WHERE status != 2";

			cursor = cidatabase.rawQuery(selectQuery, null);


			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// looping through all rows and adding to list
				do {
					list.add(cursor.getString(0));

				} while (cursor.moveToNext());

			}else{
				Utils.printMessage(" Cursor is null or empty");

				list = new ArrayList<String>();
				// Returning inside try still runs finally, so the handle and cursor are closed on
				// this path too.
				return list;
			}


		} catch (SQLiteException se) {
			Utils.printMessageLog(TAG, "Could not open 3 in database");
			list = new ArrayList<String>();
		}

		catch (SQLException se) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:"+ se.getMessage());

			list = new ArrayList<String>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}

		return list;
	}



	/**
	 * 
	 * @return simple string with Id for getting info from server
	 */
	public ArrayList<String> getMyAttendeeString() {

		// Ids of attendee likes whose status is not 2, across all events, as plain strings. Empty
		// list, never null, when there are none or the query fails.
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;

		try {

			cidatabase = mDBHelper.getReadableDatabase();

			// Only the id column is read; status is used for filtering and not returned.
			String selectQuery = "SELECT  id FROM attendeeLikeTable WHERE status != 2";

			cursor = cidatabase.rawQuery(selectQuery, null);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// looping through all rows and adding to list
				do {

					list.add(cursor.getString(0));

				} while (cursor.moveToNext());

			}else{
				Utils.printMessage(" Cursor is null or empty");

				list = new ArrayList<String>();
				return list;
			}

		} catch (SQLiteException se) {
			Utils.printMessageLog(TAG, "Could not open 13 in database");
			list = new ArrayList<String>();
		}

		catch (SQLException se) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:"+ se.getMessage());

			list = new ArrayList<String>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}

		return list;
	}


	/**
	 * 
	 * @return list of like attendees for delete to server
	 */
	public ArrayList<LikeAttendees> getMyAttendeesDeleteStringToSincro(){

		// Builds one LikeAttendees per row with status 2, pairing column 0, the liked id, with the
		// current user's id. When getUser returns null no query runs and an empty list comes back.
		ArrayList<LikeAttendees> list = new ArrayList<LikeAttendees>();

		// The user is fetched before the handle is opened; its id is copied into every returned
		// object.
		User user = getUser();
		Cursor cursor = null;

		//verify to is not empty
		if(user !=null){

			try {


				cidatabase = mDBHelper.getReadableDatabase();

				// SELECT * reads id and status, but only column 0 is used.
				String selectQuery = "SELECT  * FROM attendeeLikeTable WHERE status=2";
				cursor = cidatabase.rawQuery(selectQuery, null);

				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					// looping through all rows and adding to list
					do {
						// All entries carry the same user id, taken once before the query.
						LikeAttendees attendee = new LikeAttendees(cursor.getString(0),user.getId());
						list.add(attendee);

					} while (cursor.moveToNext());

				}else{
					Utils.printMessage(" Cursor is null or empty");

					list = new ArrayList<LikeAttendees>();
					return list;
				}

			} catch (SQLiteException se) {
				Utils.printMessageLog(TAG, "Could not open 12 in database");
				list = new ArrayList<LikeAttendees>();
			}

			catch (SQLException se) {
				Utils.printMessageLog(TAG, "Could not getCategoryName data");
				Utils.printMessageLog(TAG, "Exception:"+ se.getMessage());

				list = new ArrayList<LikeAttendees>();
			} finally {
				if (cidatabase != null) {
					cidatabase.close();
				}
				if (cursor != null) {
					cursor.close();
				}

			}

		}

		return list;
	}

	/**
	 * 
	 * @return list of like attendees for post to server
	 */
	public ArrayList<LikeAttendees> getMyAttendeesPostStringToSincro(){

		// Same as the delete variant but for rows with status 1: each becomes a LikeAttendees of
		// the liked id and the current user's id, and a missing user gives an empty list without
		// touching the database.
		ArrayList<LikeAttendees> list = new ArrayList<LikeAttendees>();

		User user = getUser();
		Cursor cursor = null;

		//verify to is not empty
		if(user !=null){

			try {


				cidatabase = mDBHelper.getReadableDatabase();

				// Rows with status 0 or NULL are in neither this list nor the status 2 list.
				String selectQuery = "SELECT  * FROM attendeeLikeTable WHERE status=1";
				cursor = cidatabase.rawQuery(selectQuery, null);

				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					// looping through all rows and adding to list
					do {

						LikeAttendees attendee = new LikeAttendees(cursor.getString(0),user.getId());
						list.add(attendee);


					} while (cursor.moveToNext());

				}else{
					Utils.printMessage(" Cursor is null or empty");

					list = new ArrayList<LikeAttendees>();
					return list;
				}

			} catch (SQLiteException se) {
				Utils.printMessageLog(TAG, "Could not open 4 in database");
				list = new ArrayList<LikeAttendees>();
			}

			catch (SQLException se) {
				Utils.printMessageLog(TAG, "Could not getCategoryName data");
				Utils.printMessageLog(TAG, "Exception:"+ se.getMessage());

				list = new ArrayList<LikeAttendees>();
			} finally {
				if (cidatabase != null) {
					cidatabase.close();
				}
				if (cursor != null) {
					cursor.close();
				}

			}

		}

		return list;
	}



	/**
	 * get hash map of days by event ids
	 * @param eventId
	 */
	public HashMap<String,String> getHashDaysbyEventId(String eventId){

		// Maps each day value (column 4) of the event to its day id (column 0). Rows that share a
		// day value overwrite one another, so rows (d1, X) and (d2, X) leave {X: d2}, whichever of
		// them comes later in the cursor. Empty map when nothing matches or the query fails.
		HashMap<String,String> list = new HashMap<String,String>();
		Cursor cursor = null;

		try {


			cidatabase = mDBHelper.getReadableDatabase();


			// Same query as getDaysbyEventId; only the ordering of overwrites depends on it here.
			String selectQuery = "SELECT   * FROM dayTable WHERE eventid = ? ORDER BY day ASC ";
			cursor = cidatabase.rawQuery(selectQuery, new String[]{eventId});

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// looping through all rows and adding to list
				do {
					new Days(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));

					// HashMap.put replaces any earlier id stored under the same day value.
					list.put(cursor.getString(4), cursor.getString(0));

				} while (cursor.moveToNext());

			}else{
				Utils.printMessage(" Cursor is null or empty");

				list = new HashMap<String,String>();
				return list;
			}

		} catch (SQLiteException se) {
			Utils.printMessageLog(TAG, "Could not open 27 in database");
			list = new HashMap<String,String>();
		}

		catch (SQLException se) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:"+ se.getMessage());

			list = new HashMap<String,String>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}

		return list;

	}



	/**
	 * Liked sessions of one day whose title starts with searchWord, optionally limited to one
	 * stream. A null streamId is turned into an empty one, and an empty streamId drops the stream
	 * condition. Column layout and status handling match getFavsSessionsbyEventDayBySearchWord.
	 */
	public ArrayList<Session> getFavsSessionsbyEventDayBySearchWordByStream(String searchWord,String eventDay, String streamId) {
		ArrayList<Session> list = new ArrayList<Session>();


		Cursor cursor = null;

		// Turning null into "" lets the equals call below run without a NullPointerException.
		if(streamId == null){
			streamId ="";
		}

		try {

			cidatabase = mDBHelper.getReadableDatabase();

			// the search word is bound as an argument of the LIKE clause
			boolean hasStream = !streamId.equals("");
			String selectQuery = "  SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id"+
					"  JOIN sessionLikeTable ON sessionLikeTable.id =sessionTable.id"+

					"  WHERE (eventday = ?  "+(hasStream ? "AND  streamTable.id = ?" :"")+" AND title LIKE ?" +
					"  AND sessionLikeTable.status!=2 ) ORDER BY sessionTable.time";

			// The argument array must follow the placeholders in order: with a stream {eventDay,
			// streamId, pattern}; without one {eventDay, pattern}. For streamId "" and searchWord
			// "ab" the query has two placeholders and gets {eventDay, "ab%"}.
			String[] selectionArgs = hasStream
					? new String[]{eventDay, streamId, searchWord + "%"}
					: new String[]{eventDay, searchWord + "%"};

			cursor = cidatabase.rawQuery(selectQuery, selectionArgs);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// looping through all rows and adding to list
				do {
					Session session = new Session(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),Boolean.parseBoolean(cursor.getString(15)));
					session.setStream(new Stream(cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getString(21), cursor.getString(22)));

					// Adding session to list
					list.add(session);

				} while (cursor.moveToNext());

			}else{
				Utils.printMessage(" Cursor is null or empty");

				list = new ArrayList<Session>();
				return list;
			}

		} catch (SQLiteException se) {
			Utils.printMessageLog(TAG, "Could not open getFavsSessionsbyEventDayBySearchWordByStream in database");
			list = new ArrayList<Session>();
		}

		catch (SQLException se) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:"+ se.getMessage());

			list = new ArrayList<Session>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}

		return list;
	}



	/**
	 * Speakers of eventId that have a like row with status other than 2. Columns 0 to 21 are the
	 * 22 ponentsTable columns; the like table's id and status follow and are not read.
	 */
	public ArrayList<Ponent> getMyFavsPonentsList(String eventId) {

		ArrayList<Ponent> data = null;

		// The event and status conditions sit in the ON clause; for an inner join that filters the
		// same way a WHERE would. status is unqualified, but only speakerLikeTable has such a
		// column.
		String selectQuery = "SELECT * FROM ponentsTable JOIN speakerLikeTable ON ponentsTable.id = speakerLikeTable.id"
				+ " AND ponentsTable.eventId = ? AND status != 2";
		data = new ArrayList<Ponent>();
		Cursor cursor = null;
		try {

			cidatabase = mDBHelper.getReadableDatabase();

			cursor = cidatabase.rawQuery(selectQuery, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				do {

					// The 22 values go to Ponent by position in ponentsTable's column order from
					// onCreate.
					data.add(new Ponent(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(7), cursor.getString(8), cursor
							.getString(9), cursor.getString(10), cursor
							.getString(11), cursor.getString(12), cursor
							.getString(13), cursor.getString(14), cursor
							.getString(15), cursor.getString(16), cursor
							.getString(17), cursor.getString(18), cursor
							.getString(19), cursor.getString(20), cursor
							.getString(21)));

				} while (cursor.moveToNext());
			} else {

				Utils.printMessage(" Cursor is null or empty");
				data = new ArrayList<Ponent>();
			}
		} catch (SQLiteException ex) {
			Utils.printMessageLog(TAG, "Could not open 43 in database");
			data = new ArrayList<Ponent>();
		} catch (SQLException e) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			data = new ArrayList<Ponent>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Liked speakers of eventId whose chosen columns start with searchWord. showWhatNo picks the
	 * columns: 0 company, role, first and last name; 1 first and last name; 2 company; 3 role.
	 * Every ? in the group gets the same pattern, so showWhatNo 1 with "an" binds {eventId, "an%",
	 * "an%"}.
	 */
	public ArrayList<Ponent> getMyFavsPonentsListBySearchWord(String eventId, String searchWord, int showWhatNo) {
		String whereName = "";
		// The search word is bound as a query argument, one per LIKE placeholder
		String likeArg = searchWord + "%";
		String[] likeArgs = null;
		// Each branch builds its LIKE group and a matching argument array of the same length.
		if (showWhatNo == 0) {

			whereName = "company" + " LIKE ? OR "
					+ "role" + " LIKE ? OR "
					+ "first_name" + " LIKE ? OR " +"last_name"
					+ " LIKE ?";
			likeArgs = new String[] { likeArg, likeArg, likeArg, likeArg };
		}  else if(showWhatNo==2){
			whereName = "company" + " LIKE ?";
			likeArgs = new String[] { likeArg };
		}else if(showWhatNo==3){
			whereName = "role" + " LIKE ?";
			likeArgs = new String[] { likeArg };
		}else if(showWhatNo==1){
			whereName = "first_name" + " LIKE ? "
				 +" OR " +"last_name"
					+ " LIKE ?";
			likeArgs = new String[] { likeArg, likeArg };
		}
		// Wrapping the group in parentheses keeps its ORs together, so the event and status
		// conditions still hold for every alternative.
		whereName=" WHERE ( "+whereName+")";

		String selectQuery = "SELECT DISTINCT * FROM ponentsTable JOIN speakerLikeTable ON ponentsTable.id = speakerLikeTable.id"
				+ " AND ponentsTable.eventId = ? AND speakerLikeTable.status != 2" + whereName + " ";

		// eventId goes first because its ? appears in the join's ON clause before the WHERE group;
		// arraycopy then shifts the LIKE patterns one slot to the right behind it.
		String[] queryArgs;
		if (likeArgs == null) {
			queryArgs = new String[] { eventId };
		} else {
			queryArgs = new String[likeArgs.length + 1];
			queryArgs[0] = eventId;
			System.arraycopy(likeArgs, 0, queryArgs, 1, likeArgs.length);
		}

		ArrayList<Ponent> data = null;
		data = new ArrayList<Ponent>();
		Cursor cursor = null;
		try {

			cidatabase = mDBHelper.getReadableDatabase();

			cursor = cidatabase.rawQuery(selectQuery, queryArgs);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {

					data.add(new Ponent(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(7), cursor.getString(8), cursor
							.getString(9), cursor.getString(10), cursor
							.getString(11), cursor.getString(12), cursor
							.getString(13), cursor.getString(14), cursor
							.getString(15), cursor.getString(16), cursor
							.getString(17), cursor.getString(18), cursor
							.getString(19), cursor.getString(20), cursor
							.getString(21)));

				} while (cursor.moveToNext());
			} else {

				Utils.printMessage(" Cursor is null or empty");
				data = new ArrayList<Ponent>();
			}

		} catch (SQLiteException ex) {
			Utils.printMessageLog(TAG, "Could not open 37 in database");
			data = new ArrayList<Ponent>();
		} catch (SQLException e) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			data = new ArrayList<Ponent>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Liked exhibitors of eventId, excluding status 2. Columns 0 to 20 are the 21 exhibitorTable
	 * columns, passed by position; the like table's columns follow unread.
	 */
	public ArrayList<Exhibitor> getMyFavsExhibitorList(String eventId) {

		ArrayList<Exhibitor> data = null;

		// Like the speaker query, the event and status filters live in the ON clause of the inner
		// join.
		String selectQuery = "SELECT * FROM exhibitorTable JOIN exhibitorLikeTable ON exhibitorTable.id = exhibitorLikeTable.id"
				+ " AND exhibitorTable.eventId = ? AND status != 2";
		data = new ArrayList<Exhibitor>();
		Cursor cursor = null;
		try {

			cidatabase = mDBHelper.getReadableDatabase();

			cursor = cidatabase.rawQuery(selectQuery, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				do {

					data.add(new Exhibitor(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(7), cursor.getString(8), cursor
							.getString(9), cursor.getString(10), cursor
							.getString(11), cursor.getString(12), cursor
							.getString(13), cursor.getString(14), cursor
							.getString(15), cursor.getString(16), cursor
							.getString(17), cursor.getString(18), cursor
							.getString(19), cursor.getString(20)));

				} while (cursor.moveToNext());
			} else {

				Utils.printMessage(" Cursor is null or empty");
				data = new ArrayList<Exhibitor>();
			}
		} catch (SQLiteException ex) {
			Utils.printMessageLog(TAG, "Could not open 44 in database");
			data = new ArrayList<Exhibitor>();
		} catch (SQLException e) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			data = new ArrayList<Exhibitor>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Liked sponsors of eventId, excluding status 2. The sponsor id column in sponsorTable is
	 * named ig, and insertSponsorList writes getId() into it, so the join compares it with the
	 * like id.
	 */
	public ArrayList<Sponsor> getMyFavsSponsorsList(String eventId) {

		ArrayList<Sponsor> data = null;

		// DISTINCT drops result rows that repeat in every column, such as one sponsor matched by
		// two identical like rows.
		String selectQuery = "SELECT DISTINCT * FROM sponsorTable JOIN sponsorLikeTable ON sponsorTable.ig = sponsorLikeTable.id"
				+ " AND sponsorTable.eventId = ? AND status != 2";
		data = new ArrayList<Sponsor>();
		Cursor cursor = null;
		try {

			cidatabase = mDBHelper.getReadableDatabase();

			cursor = cidatabase.rawQuery(selectQuery, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				do {

					data.add(new Sponsor(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(7), cursor.getString(8), cursor
							.getString(9), cursor.getString(10), cursor
							.getString(11), cursor.getString(12), cursor
							.getString(13)));

				} while (cursor.moveToNext());
			} else {

				Utils.printMessage(" Cursor is null or empty");
				data = new ArrayList<Sponsor>();
			}
		} catch (SQLiteException ex) {
			Utils.printMessageLog(TAG, "Could not open 40 in database");
			data = new ArrayList<Sponsor>();
		} catch (SQLException e) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			data = new ArrayList<Sponsor>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Liked sponsors filtered by category and event, or by event alone when categoryId is empty.
	 * categoryId must not be null, since equals is called on it directly.
	 */
	public ArrayList<Sponsor> getMyFavsSponsorsListByCat(String categoryId,
			String eventId) {
		ArrayList<Sponsor> data = null;
        String whereName = "";
		String[] queryArgs;
		// Example: categoryId "" gives WHERE eventId=? with one argument; categoryId "5" gives
		// both conditions and {"5", eventId}.
		if(!categoryId.equals("")) {
            whereName = "WHERE (categoryId=? AND "
                    +"eventId=?)";
            queryArgs = new String[] { categoryId, eventId };
		} else {
            whereName = "WHERE eventId=?";
            queryArgs = new String[] { eventId };
		}
		// The status filter is in the ON clause and the category and event filters in the WHERE,
		// and both restrict an inner join, so all three apply.
		String selectQuery = "SELECT DISTINCT * FROM sponsorTable JOIN sponsorLikeTable ON sponsorTable.ig = sponsorLikeTable.id AND status != 2 "
				+ whereName;
		data = new ArrayList<Sponsor>();
		Cursor cursor = null;
		try {
			cidatabase = mDBHelper.getReadableDatabase();
			cursor = cidatabase.rawQuery(selectQuery, queryArgs);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					data.add(new Sponsor(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(7), cursor.getString(8), cursor
							.getString(9), cursor.getString(10), cursor
							.getString(11), cursor.getString(12), cursor
							.getString(13)));
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				data = new ArrayList<Sponsor>();
			}
		} catch (SQLiteException ex) {
			Utils.printMessageLog(TAG, "Could not open 42 in database");
			data = new ArrayList<Sponsor>();
		} catch (SQLException e) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			data = new ArrayList<Sponsor>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return data;
	}


    /**
     * Ids of every speaker like whose status is not 2, across all events. NULL statuses are
     * excluded by the comparison. Empty list on no rows or error.
     */
    public ArrayList<String> getMyPonentsString() {
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // Only column 0, the id, is kept.
            cursor = cidatabase.rawQuery("SELECT  id FROM speakerLikeTable WHERE status != 2", null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                result = new ArrayList<String>();
            }
        } catch (SQLiteException ex) {
            Utils.printMessageLog(TAG, "Could not open 2 in database");
            result = new ArrayList<String>();
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
            result = new ArrayList<String>();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Speaker likes with status 1, each paired with the current user's id in a LikePonents.
     * Without a stored user the method returns an empty list and opens no handle.
     */
    public ArrayList<LikePonents> getMyPonentsPostStringToSincro() {
        ArrayList<LikePonents> result = new ArrayList<LikePonents>();
        User user = getUser();
        if (user != null) {
            Cursor cursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                // SELECT * returns id and status; the status is fixed by the filter, so only the
                // id is read.
                cursor = cidatabase.rawQuery("SELECT  * FROM speakerLikeTable WHERE status=1", null);

                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        result.add(new LikePonents(cursor.getString(0), user.getId()));
                    } while (cursor.moveToNext());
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
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Speaker likes with status 2, each paired with the current user's id. Without a user the
     * method returns an empty list and opens no handle.
     */
    public ArrayList<LikePonents> getMyPonentsDeleteStringToSincro() {
        ArrayList<LikePonents> result = new ArrayList<LikePonents>();
        User user = getUser();
        if (user != null) {
            Cursor cursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                cursor = cidatabase.rawQuery("SELECT  * FROM speakerLikeTable WHERE status=2", null);

                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        result.add(new LikePonents(cursor.getString(0), user.getId()));
                    } while (cursor.moveToNext());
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
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Ids of every session like whose status is not 2, meeting ids starting with MT included,
     * since no prefix filter is applied here.
     */
    public ArrayList<String> getMySessionsString() {
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            cursor = cidatabase.rawQuery("SELECT  id FROM sessionLikeTable WHERE status != 2", null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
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
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Session likes with status 1 as LikePostSession objects. Although the objects carry only the
     * id, a missing user still makes the method return an empty list without querying.
     */
    public ArrayList<LikePostSession> getMySessionsPostStringToSincro() {
        ArrayList<LikePostSession> result = new ArrayList<LikePostSession>();
        User user = getUser();
        if (user != null) {
            Cursor cursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                cursor = cidatabase.rawQuery("SELECT  * FROM sessionLikeTable WHERE status=1", null);

                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        // Only the liked session id is passed on; unlike the speaker and sponsor
                        // variants no user id is attached.
                        result.add(new LikePostSession(cursor.getString(0)));
                    } while (cursor.moveToNext());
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
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Session likes with status 2 as LikePostSession objects holding only the id; a missing user
     * gives an empty list.
     */
    public ArrayList<LikePostSession> getMySessionDeleteStringToSincro() {
        ArrayList<LikePostSession> result = new ArrayList<LikePostSession>();
        User user = getUser();
        if (user != null) {
            Cursor cursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                cursor = cidatabase.rawQuery("SELECT  * FROM sessionLikeTable WHERE status=2", null);

                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        result.add(new LikePostSession(cursor.getString(0)));
                    } while (cursor.moveToNext());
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
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Sponsor likes with status 2, each paired with the current user's id in a LikeSponsor. A
     * missing user gives an empty list and no query.
     */
    public ArrayList<LikeSponsor> getMySponsorsDeleteStringToSincro() {
        ArrayList<LikeSponsor> result = new ArrayList<LikeSponsor>();
        User user = getUser();
        if (user != null) {
            Cursor cursor = null;
            try {
                cidatabase = mDBHelper.getReadableDatabase();
                cursor = cidatabase.rawQuery("SELECT  * FROM sponsorLikeTable WHERE status=2", null);

                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        result.add(new LikeSponsor(cursor.getString(0), user.getId()));
                    } while (cursor.moveToNext());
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
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }





    /**
     * Sponsor likes with status 1, each paired with the current user's id. A missing user gives an
     * empty list and no query.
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

                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        values.add(new LikeSponsor(cursor.getString(0),user.getId()));
                    } while (cursor.moveToNext());
                } else {
                    Utils.printMessage(" Cursor is null or empty");
                    values = new ArrayList<LikeSponsor>();
                }
            } catch (SQLiteException sqlException) {
                Utils.printMessageLog(TAG, "Could not open 7 in database");
                values = new ArrayList<LikeSponsor>();
            } catch (SQLException e) {
                Utils.printMessageLog(TAG, "Could not getCategoryName data");
                Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
                values = new ArrayList<LikeSponsor>();
            } finally {
                if (cidatabase != null)
                    cidatabase.close();
                if (cursor != null)
                    cursor.close();
            }
        }
        return values;
    }

    /**
     * Ids of every sponsor like whose status is not 2, across all events; NULL statuses are
     * excluded too.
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
        // All speakers of eventId in table order, each built from the 22 ponentsTable columns by
        // position. Empty list, never null, on no rows or error.
        ArrayList<Ponent> values = new ArrayList<Ponent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // The filter column is eventId, as declared for ponentsTable; the insert writes each
            // speaker's own event id there.
            String que = "SELECT  *  FROM ponentsTable WHERE eventId = ?";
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
     * Speakers of eventId matching searchword in the columns chosen by option: 0 company, role,
     * first name, last name and fullname; 1 first and last name; 2 company; 3 role. Unlike the
     * favourites search, the pattern is written into the SQL text and only eventId is bound.
     */
    public ArrayList<Ponent> getPonentsListBySearchWord(String eventId,String searchword,int option) {
        // Apostrophes are doubled so the search word stays inside its SQL literal
        searchword = searchword == null ? null : searchword.replace("'", "''");
        String whereClauseColumn = "";
        if(option == 0){ //All speakers
            // With searchword "ann" and option 0 the group reads company LIKE 'ann%' OR ... OR
            // fullname LIKE '%ann%', so fullname matches "ann" anywhere while the other columns
            // need it at the start.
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

        String whereClause = " WHERE ( "+whereClauseColumn+")";
        ArrayList<Ponent> values = new ArrayList<Ponent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            String que = "SELECT DISTINCT * FROM ponentsTable" +
                    whereClause;

            // The single bound argument fills the one ? that follows the column group.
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
        // Speakers stored for one session in ponentsessionTable, in table order. The named columns
        // follow ponentsTable's first 14 columns in the same order, so each value lands in the
        // same Ponent constructor slot getPonentsList fills.
        ArrayList<Ponent> values = new ArrayList<Ponent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // The table keeps 14 speaker columns; the rest of a Ponent is read as null.
            String que = "SELECT first_name,last_name,role,company,photo_url,email,id,type,eventId,language,translation_of,porder,numsession,description,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL FROM ponentsessionTable WHERE sessionId = ?";
            // sessionId is the extra last column that insertPonentsSessionsList writes for every
            // speaker of a session.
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

        // Rows of sessionponentTable for speakerId whose id also exists in sessionTable. Columns 0
        // to 20 are the 21 sessionponentTable columns, passed to SessionPonent by position; the
        // joined sessionTable columns follow unread.
        ArrayList<SessionPonent> values = new ArrayList<SessionPonent>();
        Cursor cursor = null;
        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // The inner join drops speaker sessions that have no matching row in sessionTable.
            String que = "SELECT  *  FROM sessionponentTable JOIN sessionTable ON ( sessionTable.id= sessionponentTable.id )  WHERE speaker_id = ?";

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




	/**
	 * Non-meeting sessions of one day whose title starts with title, with their streams, ordered
	 * by time. Column layout matches the favourites reads: 0 to 15 session, 16 to 22 stream via
	 * the LEFT JOIN.
	 */
	public ArrayList<Session> getSessionsbyEventDayBySearchWord(String title, String day)
	{
		Cursor cursor = null;
		ArrayList<Session> list = new ArrayList<Session>();
		// On any failure the method returns this separate empty list, so rows read before an
		// exception are dropped rather than returned partially.
		ArrayList<Session> emptyList = new ArrayList<Session>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			query = "SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id WHERE (eventday = ?)";
			// NOT LIKE 'MT%' leaves out session ids starting with MT, in either case, the ids
			// insertSessionLikeList treats as meetings.
			query = "  SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id WHERE (eventday = ?"
					+ " AND title LIKE ?  AND sessionTable.id  NOT LIKE  'MT%' ) ORDER BY time";
			cursor = cidatabase.rawQuery(query, new String[] { day, title + "%" });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					Session session = new Session(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor
							.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), Boolean.parseBoolean(cursor.getString(15)));

					session.setStream(new Stream(cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getString(21), cursor.getString(22)));

					list.add(session);
				}
				while (cursor.moveToNext());
			}
			else
			{
				Utils.printMessage(" Cursor is null or empty");
				list = emptyList;
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 31 in database");
			list = emptyList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			list = emptyList;
		} finally
		{
			if (cidatabase != null)
			{

				cidatabase.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Same as getSessionsbyEventDayBySearchWord with an optional stream filter. Here streamId must
	 * not be null, since equals is called on it directly, unlike the favourites variant, which
	 * turns null into an empty string first.
	 */
	public ArrayList<Session> getSessionsbyEventDayBySearchWordByStream(String title, String day,String streamId)
	{
		Cursor cursor = null;
		ArrayList<Session> list = new ArrayList<Session>();
		ArrayList<Session> emptyList = new ArrayList<Session>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			// The stream condition and its ? are added together, so the placeholder count always
			// matches the argument array built on the next line.
			query="  SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id WHERE (eventday = ?  "+(!streamId.equals("")?"AND  streamTable.id = ?":"")+" AND title LIKE ?  AND sessionTable.id NOT LIKE  'MT%') ORDER BY sessionTable.time";
			// Argument order follows the placeholders: day, then streamId when present, then the
			// title pattern.
			String[] args = !streamId.equals("") ? new String[] { day, streamId, title + "%" } : new String[] { day, title + "%" };
			cursor = cidatabase.rawQuery(query, args);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					Session session = new Session(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor
							.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), Boolean.parseBoolean(cursor.getString(15)));

					session.setStream(new Stream(cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getString(21), cursor.getString(22)));

					list.add(session);
				}
				while (cursor.moveToNext());
			}
			else
			{
				Utils.printMessage(" Cursor is null or empty");
				list = emptyList;
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 32 in database");
			list = emptyList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			list = emptyList;
		} finally
		{
			if (cidatabase != null)
			{

				cidatabase.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}
	
	
	
	
	/**
	 * Looks a session up by id. Returns a Session made by the no-argument constructor when nothing
	 * matches or the query fails, never null; no stream is attached because streamTable is not
	 * joined.
	 */
	public Session getSessionsbyId(String sessionId)
	{
		Cursor cursor = null;
		Session session = new Session();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			// If the id is stored more than once, the loop keeps the last row the cursor returns.
			query = "SELECT   * FROM sessionTable WHERE id = ?";

			cursor = cidatabase.rawQuery(query, new String[] { sessionId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					// Column 15, isMeeting, goes through Boolean.parseBoolean as in the list
					// reads.
					session = new Session(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), Boolean.parseBoolean(cursor.getString(15)));

				}
				while (cursor.moveToNext());
			}
			else
			{
				Utils.printMessage(" Cursor is null or empty");
				session = new Session();
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 33 in database");
			session = new Session();
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			session = new Session();
		} finally
		{
			if (cidatabase != null)
			{

				cidatabase.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return session;
	}

	/**
	 * All sponsors of eventId ordered by categoryId. categoryId is VARCHAR, so the sort is text
	 * order: "10" comes before "9".
	 */
	public ArrayList<Sponsor> getSponsorOrderByCategory(String eventId)
	{
		Cursor cursor = null;

		ArrayList<Sponsor> sponsorList = new ArrayList<Sponsor>();
		ArrayList<Sponsor> emptyList = new ArrayList<Sponsor>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			// Only eventId is bound; the order direction is the default ascending.
			query = "SELECT  *  FROM sponsorTable WHERE eventId= ? ORDER BY categoryId";
			cursor = cidatabase.rawQuery(query, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					final Sponsor sponsor = new Sponsor(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13));
					sponsorList.add(sponsor);

				}
				while (cursor.moveToNext());
			}
			else
			{
				Utils.printMessage(" Cursor is null or empty");
				sponsorList = emptyList;
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 20 in database");
			sponsorList = emptyList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			sponsorList = emptyList;
		} finally
		{
			if (cidatabase != null)
			{

				cidatabase.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return sponsorList;
	}

	/**
	 * All streams of eventId in table order, each built from streamTable's seven columns by
	 * position.
	 */
	public LinkedList<Stream> getStreamsbyEventId(String eventId)
	{
		Cursor cursor = null;

		LinkedList<Stream> streamList = new LinkedList<Stream>();
		LinkedList<Stream> emptyList = new LinkedList<Stream>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			query = "SELECT   * FROM streamTable WHERE eventid = ?";
			cursor = cidatabase.rawQuery(query, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					final Stream stream = new Stream(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
					streamList.add(stream);
				}
				while (cursor.moveToNext());
			}
			else
			{
				Utils.printMessage(" Cursor is null or empty");
				streamList = emptyList;
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 23 in database");
			streamList = emptyList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			streamList = emptyList;
		} finally
		{
			if (cidatabase != null)
			{

				cidatabase.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return streamList;
	}




    /**
     * Looks a stream up by id; if several rows share it, the last one read wins. Returns null when
     * nothing matches or the query fails.
     */
    public Stream getStreamsbyStreamId(String streamId) {

        Stream stream = null;

        Cursor cursor = null;
        String streamquery = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();
            streamquery = "SELECT   * FROM streamTable WHERE id = ?";
            cursor = cidatabase.rawQuery(streamquery, new String[]{streamId});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {

                    // Same seven-column mapping as getStreamsbyEventId.
                    stream = new Stream(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));

                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }

        } catch (SQLiteException e) {
            Utils.printMessageLog(TAG, "Could not open 24 in database");
        } catch (SQLException e) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + e.getMessage());

        } finally {
            if (cidatabase != null) cidatabase.close();
            if (cursor != null) cursor.close();
        }

        return stream;
    }
    /**
     * Delegates to ORMUser and does not touch cidatabase. The ToSincro methods call it first and
     * skip their query when it returns null.
     */
    public User getUser() {

        return ORMUser.getInstance(mContext).getUser();

    }
    /**
     * Inserts one attendee like with the given status. There is no check for an existing row, so a
     * second call with the same id adds a second row; deleteAttendeeLike and updateAttendeeLike
     * then act on both.
     */
    public void insertAttendeeLike(LikeAttendees likeAttendees, String status) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            long r = -1;

            ContentValues values = new ContentValues();
            values.put("id", likeAttendees.getEventAttendeeId());
            values.put("status", status);

            r = cidatabase.insertOrThrow("attendeeLikeTable", null,
                    values);

            switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                case 1:
                    break;
                case -1:
                    break;
                case 0:
                    break;
            }
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            // setTransactionSuccessful sits in finally, so the transaction is committed whether or
            // not insertOrThrow threw; after a failed insert there is simply nothing to commit.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Replaces the stored days of eventId with daysList inside one transaction. An empty list
     * leaves the stored days untouched. A null list skips the delete, then the loop throws a
     * NullPointerException that the catch logs, and the transaction is rolled back.
     */
    public void insertDaysList(ArrayList<Days> daysList, String eventId) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            // The delete only runs when there is something to put back in its place.
            if (daysList != null && daysList.size() > 0) {
                cidatabase.delete("dayTable",
                        "eventid = ?", new String[]{eventId});
            }
            long r = -1;
            ContentValues values;
            for (Days days : daysList) {
                values = new ContentValues();
                values.put("id", days.getId());
                values.put("opening", days.getOpening());
                values.put("closing", days.getClosing());
                // Each row takes eventid from its Days object, while the delete above uses the
                // eventId argument, so both must refer to the same event for the list to replace
                // itself.
                values.put("eventid", days.getEvent_id());
                values.put("day", days.getDay());

                r = cidatabase.insertOrThrow("dayTable", null,
                        values);

                switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                    case 1:
                        break;
                    case -1:
                        break;
                    case 0:
                        break;
                }

            }
            // Reached only after the last insert; any exception skips it, and endTransaction then
            // rolls back the delete and every insert together.
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Inserts one exhibitor like; the id comes from getEventSpeakerId on the LikeExhibitors
     * object. Duplicates are not checked, and the insert is committed in finally even when it
     * failed.
     */
    public void insertExhibitorLike(LikeExhibitors likeExhibitors, String status) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values = new ContentValues();
            // isExhibitorFavouriteForAddOfflineAndOnline can be used to see whether a row for this
            // id already exists, since this insert does not look.
            values.put("id", likeExhibitors.getEventSpeakerId());
            values.put("status", status);



            r = cidatabase.insertOrThrow("exhibitorLikeTable", null,
                    values);

            switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                case 1:
                    break;
                case -1:
                    break;
                case 0:
                    break;
            }
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            // Committing in finally means a failed insert still ends the transaction normally,
            // with nothing written.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }
    /**
     * Replaces every exhibitor like, not only those of one event. All rows get the same status
     * status.
     */
    public void insertExhibitorsLikeList(List<LikeExhibitors> likeExhibitors, String status) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            // An empty list leaves the table as it is; a null list skips this delete, and the loop
            // then throws and the catch rolls everything back.
            if (likeExhibitors != null && likeExhibitors.size() > 0) {
                cidatabase.execSQL("DELETE FROM exhibitorLikeTable");
            }
            long r = -1;
            ContentValues values = null;
            for (LikeExhibitors likeExhibitor : likeExhibitors) {
                values = new ContentValues();
                values.put("id", likeExhibitor.getEventSpeakerId());
                values.put("status", status);


                r = cidatabase.insertOrThrow("exhibitorLikeTable", null,
                        values);

                switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                    case 1:
                        break;
                    case -1:
                        break;
                    case 0:
                        break;
                }
            }
            // Only set after every insert succeeded, so one failing insert restores the old likes.
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Inserts one speaker like with the given status, without checking for an existing row, and
     * commits in finally.
     */
    public void insertPonentLike(LikePonents likePonent, String status) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values = new ContentValues();
            // isPonentFavouriteForAddOfflineAndOnline reports whether a row for this id is already
            // there.
            values.put("id", likePonent.getEventSpeakerId());
            values.put("status", status);



            r = cidatabase.insertOrThrow("speakerLikeTable", null,
                    values);

            switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                case 1:
                    break;
                case -1:
                    break;
                case 0:
                    break;
            }

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }
    /**
     * Replaces the whole speakerLikeTable with the given likes, all with the given status.
     */
    public void insertPonentLikeList(List<LikePonents> likePonents, String status) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            // Empty list keeps the table; otherwise every speaker like of every event is removed
            // before the new ones go in.
            if (likePonents != null && likePonents.size() > 0) {
                cidatabase.execSQL("DELETE FROM speakerLikeTable");
            }
            long r = -1;
            ContentValues values = null;
            for (LikePonents likePonent : likePonents) {
                values = new ContentValues();
                values.put("id", likePonent.getEventSpeakerId());
                values.put("status", status);


                r = cidatabase.insertOrThrow("speakerLikeTable", null,
                        values);

                switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                    case 1:
                        break;
                    case -1:
                        break;
                    case 0:
                        break;
                }
            }
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }
    /**
     * Writes speakers into both ponentsTable and the ponentsFTS search table in one transaction.
     * Only when trans is true and the list is not empty are the event's old rows deleted from both
     * first; with trans false the speakers are added to whatever is stored, so a repeated id gives
     * a second row.
     */
    public void insertPonentsList(List<Ponent> ponentListInsert, boolean trans, String eventID) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            // eventID decides which rows are deleted, while each inserted row takes its eventId
            // from its own Ponent.
            if (ponentListInsert != null && ponentListInsert.size() > 0 && trans) {
                cidatabase.delete("ponentsTable",
                        "eventId = ?", new String[]{eventID});

                cidatabase.delete("ponentsFTS",
                        "eventId = ?", new String[]{eventID});
            }
            long r = -1;
            long rfts = -1;
            ContentValues values = null;
            ContentValues valuesFTS = null;
            for (Ponent ponent : ponentListInsert) {
                values = new ContentValues();
                valuesFTS = new ContentValues();
                values.put("company", ponent.getCompany());
                values.put("email", ponent.getEmail());
                values.put("eventId", ponent.getEvent_id());
                values.put("first_name", ponent.getFirst_name());
                values.put("id", ponent.getId());
                values.put("language", ponent.getLanguaje());
                values.put("last_name", ponent.getLast_name());
                values.put("porder", ponent.getOrder());
                values.put("photo_url", ponent.getPhoto_url());
                values.put("role", ponent.getRole());
                values.put("description", ponent.getDescription());
                values.put("rate", (ponent.getRate()));
                values.put("facebook_url", (ponent.getFacebook_url()));
                values.put("youtube_url", (ponent.getYoutube_url()));
                values.put("instagram_url", (ponent.getInstagram_url()));
                values.put("twitter_url", (ponent.getTwitter_url()));
                values.put("linkedin_url", (ponent.getLinkedin_url()));
                values.put("translation_of", (ponent.getTranslation_of()));
                // fullname is first and last name joined by one space; getPonentsListBySearchWord
                // matches it anywhere for option 0.
                values.put("fullname", ponent.getFirst_name() + " " + ponent.getLast_name());

                // FTS VALUES

                valuesFTS.put("company", ponent.getCompany());
                valuesFTS.put("email", ponent.getEmail());
                valuesFTS.put("eventId", ponent.getEvent_id());
                valuesFTS.put("first_name", ponent.getFirst_name());
                valuesFTS.put("id", ponent.getId());
                valuesFTS.put("language", ponent.getLanguaje());
                valuesFTS.put("last_name", ponent.getLast_name());
                valuesFTS.put("porder", ponent.getOrder());
                valuesFTS.put("photo_url", ponent.getPhoto_url());
                valuesFTS.put("role", ponent.getRole());
                valuesFTS.put("facebook_url", (ponent.getFacebook_url()));
                valuesFTS.put("youtube_url", (ponent.getYoutube_url()));
                valuesFTS.put("instagram_url", (ponent.getInstagram_url()));
                valuesFTS.put("twitter_url", (ponent.getTwitter_url()));
                valuesFTS.put("linkedin_url", (ponent.getLinkedin_url()));
                valuesFTS.put("description", ponent.getDescription());


                // Both inserts run for each speaker, and if either throws the whole batch rolls
                // back, keeping ponentsTable and ponentsFTS in step.
                r = cidatabase.insertOrThrow("ponentsTable", null,
                        values);
                rfts = cidatabase.insertOrThrow("ponentsFTS", null,
                        valuesFTS);

                if (r > 0) {
                    switch (rfts > 0 ? 1 : rfts == 0 ? 0 : -1) {
                        case 1:
                            break;
                        case -1:
                            break;
                        case 0:
                            break;
                    }
                }

            }
            // Marked successful only after every speaker went into both tables.
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }
    /**
     * Replaces every stored session row of speaker idPonent with sessionPonentList. speaker_id and
     * eventid come from the arguments for every row, the rest from each SessionPonent.
     */
    public void insertPonentsSessionList(ArrayList<SessionPonent> sessionPonentList, String eventID, String idPonent) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            // An empty list keeps the speaker's stored sessions; the delete only runs when new
            // rows follow.
            if (sessionPonentList != null && sessionPonentList.size() > 0) {
                cidatabase.delete("sessionponentTable",
                        "speaker_id = ?", new String[]{idPonent});
            }
            long r = -1;
            ContentValues values = null;
            for (SessionPonent sessionPonent : sessionPonentList) {
                values = new ContentValues();
                values.put("id", sessionPonent.getId());
                values.put("eventday", sessionPonent.getEvent_day_id());
                values.put("time", sessionPonent.getTime());
                values.put("description", sessionPonent.getDescription());
                values.put("color", sessionPonent.getSession_color());
                values.put("image", sessionPonent.getSession_image());
                values.put("room", sessionPonent.getRoom());
                values.put("title", (sessionPonent.getTitle()));
                values.put("opening", (sessionPonent.getOpening()));
                values.put("closing", (sessionPonent.getClosing()));
                values.put("type", (sessionPonent.getType()));
                values.put("max_attendee", (sessionPonent.getMax_attendees()));
                values.put("language", (sessionPonent.getLanguaje()));
                values.put("translation", (sessionPonent.getTranslation_complete()));
                values.put("streamId", sessionPonent.getEvent_stream_id());
                values.put("register_session", sessionPonent.getRegister_per_session());
                values.put("speaker_alias", sessionPonent.getSpeakers_alias());
                values.put("session_private", (sessionPonent.getPrivates()));
                // getSessionBySpeaker filters on this column.
                values.put("speaker_id", idPonent);
                values.put("eventid", eventID);
                r = cidatabase.insertOrThrow("sessionponentTable", null,
                        values);
                switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                    case 1:
                        break;
                    case -1:
                        break;
                    case 0:
                        break;
                }


            }
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }
    /**
     * Replaces the speakers stored for sessionId in ponentsessionTable. Only the 11 speaker fields
     * that table holds are written, plus sessionId on every row; rate, links and fullname are not
     * stored here.
     */
    public void insertPonentsSessionsList(List<Ponent> ponentListInsert, String eventID, String sessionId) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            // The delete is scoped to sessionId, so other sessions keep their speakers.
            if (ponentListInsert != null && ponentListInsert.size() > 0) {
                cidatabase.delete("ponentsessionTable",
                        "sessionId = ?", new String[]{sessionId});
            }
            long r = -1;
            ContentValues values = null;
            ContentValues valuesFTS = null;
            for (Ponent ponent : ponentListInsert) {
                values = new ContentValues();
                valuesFTS = new ContentValues();
                values.put("company", ponent.getCompany());
                values.put("email", ponent.getEmail());
                values.put("eventId", ponent.getEvent_id());
                values.put("first_name", ponent.getFirst_name());
                values.put("id", ponent.getId());
                values.put("language", ponent.getLanguaje());
                values.put("last_name", ponent.getLast_name());
                values.put("porder", ponent.getOrder());
                values.put("photo_url", ponent.getPhoto_url());
                values.put("role", ponent.getRole());
                values.put("description", ponent.getDescription());
                // getPonentsSessionList reads the speakers back through this column.
                values.put("sessionId", sessionId);

                r = cidatabase.insertOrThrow("ponentsessionTable", null,
                        values);

                switch (r > 0 ? 1 : r == 0 ? 0 : -1) {
                    case 1:
                        break;
                    case -1:
                        break;
                    case 0:
                        break;
                }


            }
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }



    /**
     * Inserts one session like with the given status, without checking for an existing row for the
     * id.
     */
    public void insertSessionLike(LikeSession session, String status) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("id", session.getEventSessionId());
            values.put("status", status);

            long icVal = -1;
            icVal = cidatabase.insertOrThrow("sessionLikeTable", null,
                    values);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            // Committed in finally, so the transaction ends normally even after a failed insert.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }

    }

    public void insertSessionLikeList(List<LikeSession> listSessionLike, String status) {

        // if list has elements remove all likes except meeting ones ('MT' ids) and add all new elements
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            if (listSessionLike != null) {
                if (listSessionLike.size() > 0) {
                    // SQLite LIKE ignores ASCII case, so ids starting with 'mt' are kept as well.
                    String deleteTable = "DELETE FROM sessionLikeTable WHERE id NOT LIKE 'MT%'";
                    cidatabase.execSQL(deleteTable);
                }
            }
            // The first failing insert ends the loop before the transaction is marked
            // successful, so the delete and the rows inserted before it are rolled back.
            for (LikeSession likeSession : listSessionLike) {

                ContentValues values = new ContentValues();

                values.put("id", likeSession.getEventSessionId());
                // Every row gets the same status, whatever the element held.
                values.put("status", status);

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sessionLikeTable", null,
                        values);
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

    public void insertSessionList(ArrayList<Session> listSession, String eventId) {

        // if list has elements remove the event's non-meeting sessions and add all new elements
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            if (listSession != null) {
                if (listSession.size() > 0) {
                    // SQLite reads a double-quoted word that names no column as a string literal,
                    // so this compares isMeeting with the text '0'.
                    String whereClause = "eventid = ? AND isMeeting = \"0\"";
                    // This runs inside the transaction, so the old sessions are kept if a later
                    // insert fails.
                    cidatabase.delete("sessionTable", whereClause, new String[]{eventId});
                }
            }
            for (Session session : listSession) {

                ContentValues values = new ContentValues();

                values.put("id", session.getId());
                // eventid comes from the argument here, unlike days, streams and sponsors, which
                // take it from each item.
                values.put("eventid", eventId);
                values.put("eventday", session.getEvent_day_id());
                values.put("time", session.getTime());
                values.put("opening", session.getOpening());
                values.put("description", session.getDescription());
                values.put("shortdesc", session.getShort_description());
                values.put("room", session.getRoom());
                values.put("title", session.getTitle());
                values.put("sorder", session.getOrder());

                values.put("stream", session.getEvent_stream_id());
                values.put("closing", session.getClosing());
                values.put("rate", session.getRate());
                values.put("numspeakers", session.getNumspeakers());
                values.put("translation", session.getTranslationOf());
                // ContentValues binds false as the integer 0, and the VARCHAR column stores it as
                // the text "0", which the delete above matches and Boolean.parseBoolean reads as
                // false.
                values.put("isMeeting", false);

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sessionTable", null,
                        values);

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

    /*................... SPONSOR ...........*/

    public void insertSponsorLike(LikeSponsor likeSponsor, String status) {

        // Inserts one sponsor like whose id comes from getSponsorId, with no duplicate check,
        // committed in finally.
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("id", likeSponsor.getSponsorId());
            values.put("status", status);

            long icVal = -1;
            icVal = cidatabase.insertOrThrow("sponsorLikeTable", null,
                    values);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            // The commit happens here whatever the insert did.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }

    }

    /**
     * Replaces the whole sponsorLikeTable, every event included, with the given likes, all
     * carrying the same status.
     */
    public void insertSponsorLikeList(List<LikeSponsor> listSponsorLike, String status) {

        // if list has elements remove all from table and add all new elements
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            if (listSponsorLike != null) {
                if (listSponsorLike.size() > 0) {
                    // The table name is a fixed string, so the DELETE text never changes.
                    String table = "sponsorLikeTable";
                    String deleteTable = "DELETE FROM " + table;
                    cidatabase.execSQL(deleteTable);
                }
            }
            for (LikeSponsor likeSponsor : listSponsorLike) {

                ContentValues values = new ContentValues();

                values.put("id", likeSponsor.getSponsorId());
                values.put("status", status);

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sponsorLikeTable", null,
                        values);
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

    /**
     * The delete clears the sponsors of eventId only. Each inserted row takes its event from the
     * sponsor itself.
     */
    public void insertSponsorList(ArrayList<Sponsor> arrSponsor, String eventId) {
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            if (arrSponsor != null && arrSponsor.size() > 0) {
                String sql = "DELETE FROM sponsorTable WHERE eventId = ?";
                cidatabase.execSQL(sql, new Object[]{eventId});

            }

            for (Sponsor sponsor : arrSponsor) {

                ContentValues values = new ContentValues();

                // The sponsor id goes into the column named ig, which the favourite sponsor joins
                // compare with sponsorLikeTable.id.
                values.put("ig", sponsor.getId());
                values.put("eventId", sponsor.getEventId());
                values.put("title", sponsor.getTitle());
                values.put("image", sponsor.getImage());
                values.put("link", sponsor.getLink());
                values.put("facebook_url", sponsor.getFacebook_url());
                values.put("youtube_url", sponsor.getYoutube_url());
                values.put("twitter_url", sponsor.getTwitter_url());
                values.put("linkedin_url", sponsor.getLinkedin_url());
                values.put("instagram_url", sponsor.getInstagram_url());

                values.put("priority", sponsor.getPriority());
                values.put("categoryId", sponsor.getCategoryId());
                values.put("priorityType", sponsor.getType());
                values.put("description", sponsor.getDescription());

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sponsorTable", null,
                        values);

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

    /*.................... STREAM ................................*/

    public void insertStreamList(ArrayList<Stream> arrStream, String eventId) {

        // Replaces the streams of eventId in one transaction; an empty list keeps the stored ones,
        // and a failing insert rolls back the delete too.
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            if (arrStream != null) {
                if (arrStream.size() > 0) {
                    String whereClause = "eventid = ?";
                    cidatabase.delete("streamTable", whereClause, new String[]{eventId});
                }
            }

            for (Stream stream : arrStream) {

                ContentValues values = new ContentValues();

                values.put("color", stream.getColor());
                // Each row takes eventid from its Stream, while the delete uses the argument.
                values.put("eventid", stream.getEvent_id());
                values.put("id", stream.getId());
                values.put("languaje", stream.getLanguaje());
                values.put("name", stream.getName());
                values.put("sorder", stream.getOrder());
                values.put("translationof", stream.getTranslation_of());

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("streamTable", null,
                        values);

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


    /**
     * Returns true when any attendee like has a nonzero status. Returns false when there is none
     * or when the query fails.
     */
    public boolean isAnyFavoriteAttendeePending() {
        boolean value = false;
        Cursor cursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            // A NULL status does not satisfy != 0, so such rows don't count; a stored "1" or "2"
            // does.
            String sq = "SELECT  id  FROM attendeeLikeTable WHERE status != 0";

            cursor = cidatabase.rawQuery(sq, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) ;
                value = true;

            } else {
                Utils.printMessage(" Cursor is null or empty");
            }

        } catch (SQLiteException sqe) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");

        } catch (SQLException sqe) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + sqe.getMessage());

        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public boolean isAnyFavoritePonentPending() {
        boolean value = false;
        Cursor cursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            // Same check for speaker likes: true when at least one row has a status other than 0,
            // false when none or the query fails.
            String sq = "SELECT  *  FROM speakerLikeTable WHERE status != 0";

            cursor = cidatabase.rawQuery(sq, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) ;
                value = true;

            } else {
                Utils.printMessage(" Cursor is null or empty");
            }

        } catch (SQLiteException sqe) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");

        } catch (SQLException sqe) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + sqe.getMessage());

        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public boolean isAnyFavoriteSessionPending() {
        boolean value = false;
        Cursor cursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            // True when any session like, meeting ids included, has a nonzero status; false
            // otherwise or on error.
            String sq = "SELECT  *  FROM sessionLikeTable WHERE status!=0";

            cursor = cidatabase.rawQuery(sq, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) ;
                value = true;

            } else {
                Utils.printMessage(" Cursor is null or empty");
            }

        } catch (SQLiteException sqe) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");

        } catch (SQLException sqe) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + sqe.getMessage());

        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public boolean isAnyFavoriteSponsorPending() {
        boolean value = false;
        Cursor cursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            // True when any sponsor like has a nonzero status; false otherwise or on error.
            String sq = "SELECT  *  FROM sponsorLikeTable WHERE status!=0";
            cursor = cidatabase.rawQuery(sq, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) ;
                value = true;
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }


        } catch (SQLiteException sqe) {
            Utils.printMessageLog(TAG, "Could not open evnts in database");

        } catch (SQLException sqe) {
            Utils.printMessageLog(TAG, "Could not getCategoryName data");
            Utils.printMessageLog(TAG, "Exception:" + sqe.getMessage());

        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }



    /**
     * True when a row for cid exists with a status other than 2. A row with a NULL status counts
     * as not favourite here, unlike in isExhibitorFavourite and isPonentFavourite. Any error gives
     * false.
     */
    public boolean isAttendeeFavourite(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();

            // Parentheses group the id and status conditions; with only AND between them they
            // change nothing.
            query = "SELECT  id  FROM attendeeLikeTable WHERE (id=?"
                    + " AND status != 2)";

            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(cid)});

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                }
                likeData = true;
                // Returning from try still runs finally, which closes the handle and cursor.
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
     * True when a row for cid has a status other than 2 or no status at all. NULL != 2 is NULL,
     * not true, so the IS NULL test is what lets status-less rows count.
     */
    public boolean isExhibitorFavourite(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();

            // The OR is parenthesised so the id condition applies to both alternatives.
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
     * True when any row for cid exists, whatever its status, so an exhibitor with a status 2 row
     * is reported true here and false by isExhibitorFavourite.
     */
    public boolean isExhibitorFavouriteForAddOfflineAndOnline(final String cid) {
        boolean likeData = false;
        String query;
        Cursor cursor = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();

            // No status filter at all; only presence of the id matters.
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
     * True when a speaker like for cid has a status other than 2 or a NULL status; false when
     * there is none or the query fails.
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
     * True when any speaker like row for cid exists, whatever its status; false when none or on
     * error.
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
     * True when a session like for cid has a status other than 2; a NULL status counts as not
     * favourite. Any error gives false.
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
     * True when a sponsor like for cid has a status other than 2; a NULL status counts as not
     * favourite. Any error gives false.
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
     * Sets status to value on every attendeeLikeTable row with id cid. An id that is not stored
     * changes nothing and no row is inserted.
     */
    public boolean updateAttendeeLike(String cid, String value) {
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
            // Committed in finally, so the update stands even if something later in the try had
            // thrown.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }
        // Returns true in every path; the count of changed rows is not passed back.
        return true;
    }

    /**
     * Sets status on every exhibitor like row with id cid; a missing id changes nothing, and the
     * result is true in every path.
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
     * Sets status on every speaker like row with id cid; a missing id changes nothing, and the
     * result is true in every path.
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




    /**
     * Writes rate into the ponentsTable rows with id speakerId, committed in finally; returns true
     * in every path.
     */
    public boolean updatePonentRate(final String rate, final String speakerId){
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("rate", rate);
            String where = "id=?";
            String[] whereArgs = {speakerId};
            // Only ponentsTable is updated; ponentsFTS keeps no rate column.
            cidatabase.update("ponentsTable", values, where, whereArgs);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }

        return true;
    }

    /**
     * Sets status on every session like row with idSession, committed in finally; returns true in
     * every path.
     */
    public boolean updateSessionLike(final String idSession, final String likeStatus){
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("status", likeStatus);
            String where = "id=?";
            String[] whereArgs = {idSession};
            cidatabase.update("sessionLikeTable", values, where, whereArgs);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }

        return true;
    }

    /**
     * Sets status on every sponsor like row with idSponsor, committed in finally; returns true in
     * every path.
     */
    public boolean updateSponsorLike(final String idSponsor, final String likeStatus){
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("status", likeStatus);
            String where = "id=?";
            String[] whereArgs = {idSponsor};
            cidatabase.update("sponsorLikeTable", values, where, whereArgs);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }

        return true;
    }


    /**
     * Declared inner, not static, so it writes DATABASE_PATH on the enclosing handler.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Runs when the handler is built; it names the file and version but opens nothing.
         */
        DatabaseHelper(Context context) {
            // The name is the file under the app's databases directory, the same one exportDDBB
            // copies; null means the default cursor factory.
            super(context, "qualicer2020", null, DATABASE_VERSION);
            if (context != null) {
                // With a null context super is still called but DATABASE_PATH stays unset.
                DATABASE_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            }
        }

        /**
         * Runs when the file has no schema yet, and again from onUpgrade after every table was
         * dropped. Almost every column is VARCHAR, and only shareTable, eventsTable and leadsTable
         * declare a primary key. Reads here use SELECT * with positional getString, so adding,
         * removing or reordering columns shifts the indexes used to build the model objects.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            //GENERALES///////////////////////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table userTable (id VARCHAR,username VARCHAR,email VARCHAR,forgotten_password_time VARCHAR,created_on VARCHAR,last_login VARCHAR,active VARCHAR,linkedin_id VARCHAR,twitter_id VARCHAR,moderate VARCHAR,user_alias VARCHAR,first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,linkedin_url VARCHAR,twitter_user VARCHAR,public_account VARCHAR,facebook_url VARCHAR,googleplus_url VARCHAR,site_url VARCHAR,photo_url VARCHAR,motto VARCHAR,longitude VARCHAR,latitude VARCHAR,long_bio VARCHAR,user_token VARCHAR,user_qr VARCHAR,phone VARCHAR,eventid VARCHAR,ticketId VARCHAR,delegateId VARCHAR)");
            // Tables below are created in one pass with no existing-table checks; calling this on
            // a database that still has them would throw.
            sqLiteDatabase.execSQL("create table statusTable (eventId VARCHAR,feedStatus VARCHAR)");
            sqLiteDatabase.execSQL("create table shareTable (shareid VARCHAR PRIMARY KEY ,url VARCHAR,resourde_id VARCHAR,resource_type VARCHAR)");
            sqLiteDatabase.execSQL("create table chatTable (chatid VARCHAR,sender VARCHAR,receiver VARCHAR,lmmessage VARCHAR,lmread VARCHAR,lmtimestamp VARCHAR,lmuser VARCHAR,eventId VARCHAR,topic VARCHAR,topicId VARCHAR,type VARCHAR)");
            sqLiteDatabase.execSQL("create table chatToSendTable (topic VARCHAR,body VARCHAR,eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table surveysTable (eventID VARCHAR,hasSpeakers VARCHAR,hasSessions VARCHAR,hasPostEvent VARCHAR,postEventWeb VARCHAR)");
            sqLiteDatabase.execSQL("create table tokenTable (access_token VARCHAR)");
            sqLiteDatabase.execSQL("create table configTable (private VARCHAR,eventId VARCHAR,urlmenu VARCHAR,jsonmenu VARCHAR,multilanguage VARCHAR,defaultlanguage VARCHAR,main_color VARCHAR,secondary_color VARCHAR,backgorund_color VARCHAR,bartint_color VARCHAR,barcolor_color VARCHAR,hasbanners VARCHAR,jsonmenu_string VARCHAR,wl VARCHAR)");
            //GENERALES///////////////////////////////////////////////////////////////////////////////////////////////


            //PARTICIPANTES, STAFFS, MENUS,///////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table attendeesTable (eventId VARCHAR,guest_of VARCHAR,ticket_id VARCHAR,first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,user_id VARCHAR,id VARCHAR,confirmed VARCHAR,updated VARCHAR,qr_code VARCHAR,category_id VARCHAR,motto VARCHAR,longbio VARCHAR,public_profile VARCHAR,linkedin_url VARCHAR,twitter_user VARCHAR,facebook_url VARCHAR,googleplus_url VARCHAR)");
            sqLiteDatabase.execSQL("create table exhibitorTable (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,description VARCHAR,rate VARCHAR,twitter VARCHAR,linkedin VARCHAR,youtube VARCHAR,instagram VARCHAR,stand VARCHAR,link VARCHAR)");
            sqLiteDatabase.execSQL("create table exhibitorCategoryTable (id VARCHAR,categoryId VARCHAR,eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table bannerTable (imagePath VARCHAR,timePreview VARCHAR,timeRotation VARCHAR,type VARCHAR,eventId VARCHAR,id VARCHAR)");
            sqLiteDatabase.execSQL("create table privilegesTable (eventId VARCHAR,favs VARCHAR,rate VARCHAR,note VARCHAR,linkedin VARCHAR)");
            // 22 columns, read as indexes 0 to 21 by every speaker read; fullname is last, filled
            // by insertPonentsList.
            sqLiteDatabase.execSQL("create table ponentsTable (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,description VARCHAR,rate VARCHAR,link VARCHAR,facebook_url VARCHAR,youtube_url VARCHAR,instagram_url VARCHAR,twitter_url VARCHAR,linkedin_url VARCHAR,fullname VARCHAR)");
            sqLiteDatabase.execSQL("create table ponentsessionTable (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,description VARCHAR,sessionId VARCHAR)");
            //PARTICIPANTES, STAFFS, MENUS,///////////////////////////////////////////////////////////////////////////


            //FTS OPTIMIZED///////////////////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("CREATE VIRTUAL TABLE attendeesFTS USING fts3 (eventId VARCHAR,guest_of VARCHAR,ticket_id VARCHAR,first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,user_id VARCHAR,id VARCHAR,confirmed VARCHAR,updated VARCHAR,qr_code VARCHAR,category_id VARCHAR,motto VARCHAR,longbio VARCHAR,public_profile VARCHAR,linkedin_url VARCHAR,twitter_user VARCHAR,facebook_url VARCHAR,googleplus_url VARCHAR)");
            // FTS3 virtual tables take the column list but ignore the VARCHAR types;
            // insertPonentsList fills this one alongside ponentsTable.
            sqLiteDatabase.execSQL("CREATE VIRTUAL TABLE ponentsFTS USING fts3 (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,facebook_url VARCHAR,youtube_url VARCHAR,instagram_url VARCHAR,twitter_url VARCHAR,linkedin_url VARCHAR,description VARCHAR)");
            //FTS OPTIMIZED///////////////////////////////////////////////////////////////////////////////////////////


            //SESION,AGENDA/////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table notesTable (id VARCHAR,user_id VARCHAR,note VARCHAR,resource_type VARCHAR,resource_id VARCHAR,status VARCHAR)");
            // 16 columns, read as indexes 0 to 15, with isMeeting last; the stream columns in the
            // join reads start right after, at 16.
            sqLiteDatabase.execSQL("create table sessionTable (id VARCHAR,eventid VARCHAR,eventday VARCHAR,time VARCHAR,opening VARCHAR,description VARCHAR,shortdesc VARCHAR,room VARCHAR,title VARCHAR,sorder VARCHAR,stream VARCHAR,closing VARCHAR,rate VARCHAR,numspeakers VARCHAR,translation VARCHAR,isMeeting VARCHAR)");
            sqLiteDatabase.execSQL("create table memberTable (meetingId VARCHAR,firstName VARCHAR,lastName VARCHAR,userIs VARCHAR,company VARCHAR,role VARCHAR,photo VARCHAR)");
            // Like tables have just id and status with no key, so nothing in the schema stops one
            // id from being stored twice.
            sqLiteDatabase.execSQL("create table sessionLikeTable (id VARCHAR,status VARCHAR)");
            //SESION,AGENDA/////////////////////////////////////////////////////////////////////////////

            //OTHERS/////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table speakerLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table exhibitorLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table sponsorLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table attendeeLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table dayTable (id VARCHAR,opening VARCHAR,closing VARCHAR,eventid VARCHAR,day VARCHAR)");
            sqLiteDatabase.execSQL("create table roomTable (id VARCHAR,name VARCHAR,eventid VARCHAR)");
            sqLiteDatabase.execSQL("create table streamTable (id VARCHAR,name VARCHAR,color VARCHAR,languaje VARCHAR,translationof VARCHAR,eventid VARCHAR,sorder VARCHAR)");
            // 21 columns, read as indexes 0 to 20 by getSessionBySpeaker; speaker_id and eventid
            // come last.
            sqLiteDatabase.execSQL("create table sessionponentTable (id VARCHAR,eventday VARCHAR,time VARCHAR,description VARCHAR,color VARCHAR,image VARCHAR,short_description VARCHAR,room VARCHAR,title VARCHAR,opening VARCHAR,closing VARCHAR,type VARCHAR,max_attendee VARCHAR,language VARCHAR,translation VARCHAR,streamId VARCHAR,register_session VARCHAR,speaker_alias VARCHAR,session_private VARCHAR,speaker_id VARCHAR,eventid VARCHAR)");
            sqLiteDatabase.execSQL("create table sponsorCatTable (id VARCHAR,event_id VARCHAR,ame VARCHAR,translateof VARCHAR)");
            sqLiteDatabase.execSQL("create table mapsTable (id VARCHAR,image VARCHAR,eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table tabsTable (id VARCHAR,eventId VARCHAR,name VARCHAR,header VARCHAR,content VARCHAR)");
            // The first column, ig, holds the sponsor id that the like joins compare with.
            sqLiteDatabase.execSQL("create table sponsorTable (ig VARCHAR,eventId VARCHAR,title VARCHAR,image VARCHAR,link VARCHAR,facebook_url VARCHAR,youtube_url VARCHAR,instagram_url VARCHAR,twitter_url VARCHAR,linkedin_url VARCHAR,priority VARCHAR,categoryId VARCHAR,priorityType VARCHAR,description VARCHAR)");
            sqLiteDatabase.execSQL("create table registrationTable (id VARCHAR,question VARCHAR,type VARCHAR,language VARCHAR,response VARCHAR,attendeId VARCHAR)");
            //OTHERS/////////////////////////////////////////////////////////////////////////////


            //ALL EVENTS/////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table eventsTable (id VARCHAR PRIMARY KEY,ownerId VARCHAR,title VARCHAR,description VARCHAR,image VARCHAR,startTime VARCHAR,endTime VARCHAR,webSite VARCHAR,closed VARCHAR,timezone VARCHAR,venueAddress VARCHAR,venueName VARCHAR,latitude VARCHAR,longitude VARCHAR,language VARCHAR,url VARCHAR,isprivate VARCHAR,categoriId VARCHAR,twitterTag VARCHAR)");
            sqLiteDatabase.execSQL("create table eventsCategoryTable (id VARCHAR,status VARCHAR,name VARCHAR)");
            //ALL EVENTS/////////////////////////////////////////////////////////////////////////


            //MULTIMEDIA/////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table mediaTable (mediaType VARCHAR,mediaId VARCHAR,mediaeventId VARCHAR,mediafileId VARCHAR,mediafileTitle VARCHAR,mediafileurl VARCHAR,mediafileMime VARCHAR)");
            //MULTIMEDIA/////////////////////////////////////////////////////////////////////////


            //MULTILANGUAGE VALUES///////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table multilanguageTable (id VARCHAR,eventId VARCHAR,language VARCHAR)");
            //MULTILANGUAGE VALUES///////////////////////////////////////////////////////////////


            //INFORMATION DEFAULT VALUES/////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table info (eventid VARCHAR,feedNonRead VARCHAR)");
            //INFORMATION DEFAULT VALUES/////////////////////////////////////////////////////////


            //USER SUSCRIPTION VALUE/////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table firebaseSubscribed (suscription VARCHAR)");
            //USER SUSCRIPTION VALUE/////////////////////////////////////////////////////////////


            //DRAWER MENU VALUES/////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table menuTable (eventId VARCHAR,color VARCHAR,title VARCHAR,icon VARCHAR,witdh VARCHAR,heigth VARCHAR,action VARCHAR,object VARCHAR,is_private VARCHAR,withorder INT,colortxt VARCHAR,secondTitle VARCHAR)");
            sqLiteDatabase.execSQL("create table menuconfigTable (eventId VARCHAR,color VARCHAR,header VARCHAR,colortext VARCHAR,backimage VARCHAR)");
            //DRAWER MENU VALUES/////////////////////////////////////////////////////////////////


            sqLiteDatabase.execSQL("create table leadsTable (id VARCHAR PRIMARY KEY,attendeeId VARCHAR,rate VARCHAR,note VARCHAR,eventId VARCHAR,userId VARCHAR)");
            sqLiteDatabase.execSQL("create table cacheTable (id VARCHAR,timestamp VARCHAR DEFAULT '92233720368547758',eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table chatGrupalTable (id VARCHAR,name VARCHAR,imageurl VARCHAR,eventId VARCHAR,attendeeId VARCHAR)");

            sqLiteDatabase.execSQL("create table ExhibitorsFilterGroup (eventId VARCHAR,groupId VARCHAR,name VARCHAR)");
            sqLiteDatabase.execSQL("create table ExhibitorsFilterCategory (eventId VARCHAR,groupId VARCHAR,categoryId VARCHAR,name VARCHAR,descripcion VARCHAR)");
            sqLiteDatabase.execSQL("create table beaconTable (uuid VARCHAR,major VARCHAR,minor VARCHAR,id VARCHAR,eventId VARCHAR,uuidmm VARCHAR)");

        }

        /**
         * Nothing is migrated on upgrade. Every table is dropped on the handle passed in and
         * onCreate rebuilds them, so all cached rows, likes, notes and leads are lost whenever
         * DATABASE_VERSION rises. A schema change is made by editing onCreate and raising the
         * version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            ArrayList<String> tables = new ArrayList<>();
            // Lists every table, FTS3 shadow tables included; names starting with sqlite and
            // android_metadata, which SQLite and Android keep for themselves, are left out.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            // The cursor is closed before any table is dropped.
            cursor.close();
            for (String table : tables) {
                // The name is quoted so any stored table name is dropped as written. Dropping an
                // FTS3 virtual table also removes its shadow tables, and IF EXISTS keeps a later
                // drop of such an already removed name from failing.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
            }
            // Recreated on the handle passed in, inside the transaction SQLiteOpenHelper opens for
            // an upgrade, so a failure rolls back the drops as well.
            onCreate(sqLiteDatabase);
        }
    }
}
