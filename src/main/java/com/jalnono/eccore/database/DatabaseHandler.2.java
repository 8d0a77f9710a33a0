package com.jalnono.eccore.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Days;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.model.User;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the project Database abstraction class that is responsible for
 * persisting items to a SQLite database
 *
 */
public class DatabaseHandler extends StaticResources{


	/**
	 * variables
	 */
	private static String TAG = "DatabaseHandler";
	/**
	 * Database helper
	 */
	SQLiteDatabase cidatabase = null;
	DatabaseHelper mDBHelper = null;


	//-------------------------------------------------------------------------------------------------------//
	//------------------------------------------ DATA READS -------------------------------------------//
	//-------------------------------------------------------------------------------------------------------//



	//-------------------------------------------------------------------------------------------------------//
	//---------------------------------------------- REQUIRE Arraylist STRINGS-------------------------------//
	//-------------------------------------------------------------------------------------------------------//

	public ArrayList<String> getMyExhibitorsString() {

		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;

		try {

			// mDBHelper starts as null and must be set before any read. A NullPointerException is
			// not caught by the SQLException handlers here.
			cidatabase = mDBHelper.getReadableDatabase();

			// Rows with status 2 are the ones getMyAttendeesDeleteStringToSincro-style methods
			// collect for deletion, so they are left out of this list.
			String selectQuery = "SELECT  id FROM exhibitorLikeTable WHERE status != 2";

			cursor = cidatabase.rawQuery(selectQuery, null);


			// When the cursor is null or has no rows, an empty list is returned. The finally block
			// still runs on that early return, so the database and cursor are closed.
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
			Utils.printMessageLog(TAG, "Could not open 3 in database");
			list = new ArrayList<String>();
		}

		catch (SQLException se) {
			Utils.printMessageLog(TAG, "Could not getCategoryName data");
			Utils.printMessageLog(TAG, "Exception:"+ se.getMessage());

			list = new ArrayList<String>();
		} finally {
			// The shared cidatabase field is reassigned and closed on every call, so every read
			// opens the database again.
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

		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;

		try {

			cidatabase = mDBHelper.getReadableDatabase();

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

		ArrayList<LikeAttendees> list = new ArrayList<LikeAttendees>();

		// When there is no user, the database is never opened and an empty list is returned.
		User user = getUser();
		Cursor cursor = null;

		//verify to is not empty
		if(user !=null){

			try {


				cidatabase = mDBHelper.getReadableDatabase();

				// Only rows with status 2 are collected here. They are the same rows that the id
				// lists leave out.
				String selectQuery = "SELECT  * FROM attendeeLikeTable WHERE status=2";
				cursor = cidatabase.rawQuery(selectQuery, null);

				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					// looping through all rows and adding to list
					do {
						// Each entry pairs column 0 of the row with the current user's id.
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

		ArrayList<LikeAttendees> list = new ArrayList<LikeAttendees>();

		User user = getUser();
		Cursor cursor = null;

		//verify to is not empty
		if(user !=null){

			try {


				cidatabase = mDBHelper.getReadableDatabase();

				// Only rows with status 1 are collected for posting. Rows with any other status
				// are skipped.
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

		HashMap<String,String> list = new HashMap<String,String>();
		Cursor cursor = null;

		try {


			cidatabase = mDBHelper.getReadableDatabase();


			String selectQuery = "SELECT   * FROM dayTable WHERE eventid = ? ORDER BY day ASC ";
			cursor = cidatabase.rawQuery(selectQuery, new String[]{eventId});

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// looping through all rows and adding to list
				do {
					new Days(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));

					// The key is column 4 and the value is column 0. If two rows share a key, the
					// later row in day order overwrites the earlier one. The HashMap does not keep
					// the ORDER BY order.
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



	public ArrayList<Session> getFavsSessionsbyEventDayBySearchWordByStream(String searchWord,String eventDay, String streamId) {
		ArrayList<Session> list = new ArrayList<Session>();


		Cursor cursor = null;

		// A null streamId is treated like an empty one, which drops the stream filter from the
		// query.
		if(streamId == null){
			streamId ="";
		}

		try {

			cidatabase = mDBHelper.getReadableDatabase();

			// the search word is bound as an argument of the LIKE clause
			boolean hasStream = !streamId.equals("");
			// SELECT * makes the column indices used below depend on the table layouts:
			// sessionTable columns come first, then streamTable, then sessionLikeTable. DISTINCT
			// applies to the whole joined row.
			String selectQuery = "  SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id"+
					"  JOIN sessionLikeTable ON sessionLikeTable.id =sessionTable.id"+

					"  WHERE (eventday = ?  "+(hasStream ? "AND  streamTable.id = ?" :"")+" AND title LIKE ?" +
					"  AND sessionLikeTable.status!=2 ) ORDER BY sessionTable.time";

			// The order of the arguments must match the order of the ? placeholders. The stream id
			// is bound only when its clause was added to the query.
			String[] selectionArgs = hasStream
					? new String[]{eventDay, streamId, searchWord + "%"}
					: new String[]{eventDay, searchWord + "%"};

			cursor = cidatabase.rawQuery(selectQuery, selectionArgs);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// looping through all rows and adding to list
				do {
					// Indices 0 to 15 are read as sessionTable columns. Boolean.parseBoolean gives
					// true only for "true" in any case, so a null or other value becomes false.
					Session session = new Session(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),Boolean.parseBoolean(cursor.getString(15)));
					// Indices 16 to 22 are read as streamTable columns. Because of the LEFT JOIN,
					// a session with no matching stream still gets a Stream, built from null
					// values.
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

}
