/*
 * Reads and writes event attendees in a local SQLite store: a plain table (attendeesTable), a
 * full-text copy (attendeesFTS) that insertAttendeesList keeps in step with it, a likes table, and
 * the user table. Callers reach the one shared instance through getInstance, which also sets the
 * static helper that every method uses to open the database. Each query method opens the database,
 * runs one query, turns rows into Attendee objects through constructAttendeeWithCursor, and closes
 * the database and cursor in finally. The database handle is a static field that each call
 * reassigns. SQL errors are logged and turned into null, empty, zero or false results instead of
 * being thrown.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.MyAttendee;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton. The constructor is private, so the only way to get an instance is getInstance.
 */
public class ORMAttendee extends ORMbase {

	/**
	 * Created once, when the class loads. Every getInstance call returns this same object.
	 */
	private static ORMAttendee instance = new ORMAttendee();

	/**
	 * Opened by the method currently running and closed in that method's finally. Because the
	 * field is static, all callers share it.
	 */
	private static SQLiteDatabase database;
	/**
	 * Replaced on every getInstance call, so later calls use the helper built from the most recent
	 * Context.
	 */
	private static DatabaseHandler.DatabaseHelper dbHelper;

	private ORMAttendee() {
	}

	// Builds an attendee from the first 22 columns of the current cursor row
	private Attendee constructAttendeeWithCursor(Cursor cursor) {
		// The indices follow the table's column order under SELECT *. In the join queries,
		// attendeesTable is named first, so columns 0 to 21 are still its own.
		return new Attendee(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
				cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
				cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
				cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20),
				cursor.getString(21));
	}

	/**
	 * Each call builds a new DatabaseHandler and swaps in its helper before returning the shared
	 * instance.
	 */
	public static ORMAttendee getInstance(Context context) {
		dbHelper = new DatabaseHandler(context).getData();
		return instance;
	}

	/**
	 * Returns all attendees of eventId except the one whose id is attendee_id, sorted by name.
	 * Returns null, not an empty list, when no row matches or a SQL error occurs, so callers must
	 * check for null.
	 */
	public ArrayList<Attendee> getAttendeesChatList(String eventId,  String attendee_id){
		ArrayList<Attendee>attendeesChatList  = new ArrayList<Attendee>();

		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			// NOCASE sorts "anna", "Bob", "carl" in that order. A case-sensitive sort would put
			// "Bob" first, because uppercase letters sort before lowercase.
			String query = "SELECT  *  FROM attendeesTable WHERE (eventId = ? AND id != ?) ORDER by first_name COLLATE NOCASE ASC, last_name COLLATE NOCASE ASC";
			cursor = database.rawQuery(query, new String[]{eventId, attendee_id});
			// moveToFirst returns false for a result with no rows, so an empty result takes the
			// else branch.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Attendee attendee = constructAttendeeWithCursor(cursor);
					attendeesChatList.add(attendee);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				attendeesChatList  = null;
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open 34 in database");
			attendeesChatList  = null;
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendeesChatList  = null;
		} finally {
			// Runs on success and after a caught error alike, so every call releases the handle it
			// opened.
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendeesChatList;
	}

	/**
	 * Full-text search over one event's attendees, leaving out attendeeId. searchType 0 searches
	 * company, role and both names; 1 searches names; 2 company; 3 role. Every term is a prefix
	 * match, so "ann" with type 1 becomes "first_name: ann* OR last_name: ann*", and each further
	 * word adds such a group that must match too ("ann lee" also needs "first_name: lee* OR
	 * last_name: lee*"). An empty criteria falls back to getAttendeesChatList, which returns null
	 * when nothing is found. This method's own paths return an empty list instead.
	 */
	public ArrayList<Attendee> getAttendeesChatListFTSBySearchWord( String criteria, String eventId, int searchType, String attendeeId){

		String searchCriteria = "";
		// Each word goes to the chosen columns on its own; spaces, quotes and other punctuation
		// only separate words, as the FTS tokenizer does.
		for (String word : criteria.split("[\\s\\p{Punct}]+")) {
			// Leading separators make split return an empty first element. For example, " ann"
			// splits into "" and "ann", and the empty one is skipped here.
			if (word.isEmpty()) continue;
			// A searchType other than 0 to 3 adds nothing for any word, so the expression stays
			// empty.
			if (searchType == 0) {
				/* All */searchCriteria += " company: " + word + "* OR role: " + word + "* OR first_name: " + word + "* OR last_name: " + word + "*";
			} else if (searchType == 2) {
				/* By company */searchCriteria += " company: " + word + "*";
			}
			else if (searchType == 3) {
				/* By role */searchCriteria += " role: " + word + "*";
			}
			else if (searchType == 1) {
				/* By name */searchCriteria += " first_name: " + word + "* OR last_name: " + word + "*";
			}
		}
		ArrayList<Attendee> attendeesChatList  = new ArrayList<Attendee>();
		// Runs after the expression is built. A null criteria has already thrown
		// NullPointerException while the words were split.
		if(criteria.equals("")){
			return getAttendeesChatList(eventId, attendeeId);
		}
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();

			String queryPublic = "SELECT  *  FROM attendeesFTS WHERE attendeesFTS MATCH ? INTERSECT " +
					"SELECT  *  FROM attendeesFTS WHERE attendeesFTS MATCH ? AND public_profile = 1";
			// Both SELECTs read the FTS table, and INTERSECT keeps only rows found by both. The
			// first finds rows matching the built expression. The second finds rows whose eventId
			// matches and whose id is not attendeeId.
			String  query = "SELECT  *  FROM attendeesFTS WHERE attendeesFTS MATCH ? INTERSECT " +
					"SELECT  *  FROM attendeesFTS WHERE attendeesFTS MATCH ? AND id!= ?";

			// The arguments bind in order: the built expression, then "eventId: " plus the event
			// (for event 42 that is "eventId: 42"), then the id to leave out.
			cursor = database.rawQuery(query, new String[]{searchCriteria, "eventId: " + eventId, attendeeId});
			// Unlike getAttendeesChatList, this method turns a result with no rows into an empty
			// list rather than null.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Attendee attendee = constructAttendeeWithCursor(cursor);
					attendeesChatList.add(attendee);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				attendeesChatList  = new ArrayList<Attendee>();
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open evnts in database");
			attendeesChatList  = new ArrayList<Attendee>();
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendeesChatList  = new ArrayList<Attendee>();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendeesChatList ;

	}

	/**
	 * Works like getAttendeesChatListFTSBySearchWord but excludes no attendee and keeps only
	 * public profiles. A searchWord of "" falls back to getAttendeesList, which returns null when
	 * nothing matches. The search path returns an empty list instead.
	 */
	public ArrayList<Attendee> getAttendeesListFTSBySearchWord(String searchWord, String eventId, int searchType) {
		String searchCriteria = "";
		// Each word goes to the chosen columns on its own; spaces, quotes and other punctuation
		// only separate words, as the FTS tokenizer does.
		for (String word : searchWord.split("[\\s\\p{Punct}]+")) {
			if (word.isEmpty()) continue;
			if (searchType == 0) {
				/* All */searchCriteria += " company: " + word + "* OR role: " + word + "* OR first_name: " + word + "* OR last_name: " + word + "*";
			} else if (searchType == 2) {
				/* By company */searchCriteria += " company: " + word + "*";
			}
			else if (searchType == 3) {
				/* By role */searchCriteria += " role: " + word + "*";
			}
			else if (searchType == 1) {
				/* By name */searchCriteria += " first_name: " + word + "* OR last_name: " + word + "*";
			}
		}
		ArrayList<Attendee> attendeesList = new ArrayList<Attendee>();
		// Checked only after the loop, so a null searchWord has already thrown
		// NullPointerException in split.
		if (searchWord.equals("")) {
			return getAttendeesList(eventId);
		}
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
            // The public_profile filter sits in the first SELECT. The first ? takes the built
            // expression, and the second takes the event filter.
            String query = "SELECT  *  FROM attendeesFTS WHERE public_profile = '1' AND attendeesFTS MATCH ? INTERSECT " +
                    "SELECT  *  FROM attendeesFTS WHERE attendeesFTS MATCH ?";
            // Logs the SQL text with its placeholders, not the bound values.
            Utils.printMessage(query);
			cursor = database.rawQuery(query, new String[]{searchCriteria, "eventId: " + eventId});
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Attendee attendee = constructAttendeeWithCursor(cursor);
					attendeesList.add(attendee);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				attendeesList = new ArrayList<Attendee>();
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open evnts in database");
			attendeesList = new ArrayList<Attendee>();
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendeesList = new ArrayList<Attendee>();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendeesList;
	}

	/**
	 * Looks up the attendee id for a user in one event. Returns "" when there is no row or a SQL
	 * error occurs.
	 */
	public String getAttendeeId(String attendeeUserId, String eventId) {

		String attendeeId = "";
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			String query = "SELECT  id  FROM attendeesTable WHERE user_id = ? AND eventId = ?";
			cursor = database.rawQuery(query, new String[]{attendeeUserId, eventId});
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// If several rows match, each pass overwrites the value, so the id from the last
				// row is returned.
				do {
					attendeeId = cursor.getString(0);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				attendeeId = "";
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			attendeeId = "";
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendeeId = "";
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendeeId;
	}

	/**
	 * Returns true when at least one attendee row links user_id to eventId. An empty user_id
	 * returns false without a query. A null user_id throws NullPointerException at the equals
	 * call.
	 */
	public Boolean isUserAttendee(String user_id, String eventId){
		Boolean userFound = false;
		if(!user_id.equals("")){
			Cursor cursor = null;
			try{
				// READ DATA
				database = dbHelper.getReadableDatabase();
				String query = "SELECT  *  FROM attendeesTable WHERE user_id = ? AND eventId=?";
				cursor = database.rawQuery(query, new String[]{user_id, eventId});
				// A single row is enough. The loop only sets the same true value again for each
				// further row.
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						userFound = true;
					} while (cursor.moveToNext());
				} else {
					Utils.printMessage(" Cursor is null or empty");
					userFound = false;
				}
			} catch (SQLiteException sqlEx) {
				Utils.printMessageLog("ContentValues", "Could not open events in database");
				return false;
			} catch (SQLException e) {
				Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
				Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
				return false;
			} finally {
				if (database != null) {
					database.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return userFound;
	}

	/**
	 * Number of attendee rows for one event. It is 0 when a SQL error occurs.
	 */
	public int getAttendeeCount(String eventId){
		Cursor cursor = null;
		int numberOfAttendees = 0;
		try {
			// READ DATA
			database = dbHelper.getReadableDatabase();
			String query = "SELECT COUNT  (*)  FROM attendeesTable WHERE eventId = ?";
			cursor = database.rawQuery(query, new String[]{eventId});
			// COUNT(*) always returns one row, so an event with no attendees yields 0 from the
			// count itself. The value is read as text and parsed with Integer.parseInt.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				numberOfAttendees = Integer.parseInt(cursor.getString(0));
			} else {
				Utils.printMessage(" Cursor is null or empty");
			}
		} catch (SQLiteException sqlEx) {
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
		return  numberOfAttendees;
	}

	/**
	 * Same count without an event filter, covering the rows of every event.
	 */
	public int getAttendeeCount(){
		Cursor cursor = null;
		int numberOfAttendees = 0;
		try {
			// READ DATA
			database = dbHelper.getReadableDatabase();
			String query = "SELECT COUNT  (*)  FROM attendeesTable";
			// The query has no placeholders, so no argument array is passed.
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				numberOfAttendees = Integer.parseInt(cursor.getString(0));
			} else {
				Utils.printMessage(" Cursor is null or empty");
			}
		} catch (SQLiteException sqlEx) {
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
		return  numberOfAttendees;
	}


	/**
	 * The query looks only for rows marked public_profile = 0. A matching row with a non-null id
	 * gives false, and no matching row gives true. That includes a user with no row in the event
	 * at all. A SQL error also gives false.
	 */
	public boolean isPublicProfile(String userId, String eventId){
		Cursor cursor = null;
		boolean publicProfile = false;
		try {
			// READ DATA
			database = dbHelper.getReadableDatabase();
			String  query = "SELECT  id  FROM attendeesTable WHERE user_id = ? AND eventId = ? AND public_profile = 0 ";
			cursor = database.rawQuery(query, new String[]{userId, eventId});
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				String attendeeId = cursor.getString(0);
				if (attendeeId != null)
					publicProfile = false;
				else
					publicProfile = true;
			} else {
				Utils.printMessage(" Cursor is null or empty");
				publicProfile = true;
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			publicProfile = false;
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			publicProfile = false;
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return publicProfile;
	}

	/**
	 * Public-profile attendees of one event, sorted by name without regard to case. Returns null
	 * when none are found or a SQL error occurs. getAttendeesListFTSBySearchWord hands this result
	 * straight back for an empty searchWord.
	 */
	public ArrayList<Attendee> getAttendeesList( String eventId){

		ArrayList<Attendee> attendeesList  = new ArrayList<Attendee>();

		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			String query1 = "SELECT  *  FROM attendeesTable WHERE eventId = ? AND public_profile = 1  ORDER by first_name COLLATE NOCASE ASC, last_name COLLATE NOCASE ASC";
			String query = "SELECT  *  FROM attendeesTable WHERE (eventId = ? AND public_profile = '1' ) ORDER by first_name COLLATE NOCASE ASC, last_name COLLATE NOCASE ASC";
			// Only query is executed, with eventId as its single argument.
			cursor = database.rawQuery(query, new String[]{eventId});
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Attendee attendee = constructAttendeeWithCursor(cursor);
					attendeesList.add(attendee);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				attendeesList  = null;
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open 34 in database");
			attendeesList  = null;
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendeesList  = null;
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendeesList;
	}

	/**
	 * Attendees of the event who have a row in attendeeLikeTable, matched by user_id against the
	 * like table's id. Rows with status 2 are excluded. Returns an empty list, not null, when none
	 * are found.
	 */
	public ArrayList<Attendee> getMyFavsAttendeesList(String eventId) {
		ArrayList<Attendee> attendeesList = new ArrayList<Attendee>();
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			String query1 = "SELECT DISTINCT * FROM attendeesTable JOIN attendeeLikeTable ON attendeesTable.user_id"
					+ " = attendeeLikeTable.id AND attendeesTable.eventId"
					+ " = ?";
			String query = "SELECT * FROM attendeesTable JOIN attendeeLikeTable ON attendeesTable.user_id"
					+ " = attendeeLikeTable.id AND attendeesTable.eventId"
					+ " = ? AND status != 2";
			// The status value filtered here is the one insertAttendeeLikeList writes for every
			// row of a batch.
			cursor = database.rawQuery(query, new String[]{eventId});
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Attendee attendee = constructAttendeeWithCursor(cursor);
					attendeesList.add(attendee);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				attendeesList = new ArrayList<Attendee>();
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open 35 in database");
			attendeesList = new ArrayList<Attendee>();
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendeesList = new ArrayList<Attendee>();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendeesList;
	}

	/**
	 * Prefix search with LIKE among the same liked attendees. For example, criteria "ann" becomes
	 * the pattern "ann%". SQLite's LIKE ignores case for ASCII letters, and a % or _ typed in
	 * criteria acts as a wildcard. Returns null when nothing matches or a SQL error occurs.
	 */
	public ArrayList<Attendee> getMyFavsAttendeesListBySearchWord(String eventId, String criteria, int searchType) {
		String pattern = criteria + "%";
		String[] searchArgs = new String[0];
		String searchCriteria = "";
		// Each placeholder added here gets its own copy of the pattern in searchArgs, so the two
		// arrays stay the same length.
		if (searchType == 0) {
            /* All */searchCriteria = "company LIKE ? OR "
                                    + "role LIKE ? OR "
                                    + "first_name LIKE ? OR "
                                    + "last_name LIKE ?";
			searchArgs = new String[]{pattern, pattern, pattern, pattern};
		}
		else if (searchType == 2) {
            /* CHeck if the search criteria is by Company. */searchCriteria = "company LIKE ?";
			searchArgs = new String[]{pattern};
		}
		else if (searchType == 3) {
            /* CHeck if the search criteria is by role. */searchCriteria = "role LIKE ?";
			searchArgs = new String[]{pattern};
		}
		else if (searchType == 1) {
            /* CHeck if the search criteria is by name. */searchCriteria = "first_name LIKE ?  OR "
                                                                        + "last_name LIKE ?";
			searchArgs = new String[]{pattern, pattern};
		}
		// The parentheses keep the ORs together so the join condition still applies to every
		// alternative. With a searchType outside 0 to 3 they stay empty, and the resulting SQL
		// error is caught, which returns null.
		String WHERE = " WHERE ( " + searchCriteria + ")";
		ArrayList<Attendee> attendeesList = new ArrayList<Attendee>();
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			String query = "SELECT DISTINCT * FROM attendeesTable JOIN attendeeLikeTable ON attendeesTable.user_id"
					+ " = attendeeLikeTable.id AND attendeesTable.eventId"
					+ " = ? AND status != 2" + WHERE;
			// The eventId placeholder comes before the WHERE ones, so it goes first. For
			// searchType 1 and "ann", the arguments are eventId, "ann%", "ann%".
			String[] queryArgs = new String[searchArgs.length + 1];
			queryArgs[0] = eventId;
			System.arraycopy(searchArgs, 0, queryArgs, 1, searchArgs.length);
			cursor = database.rawQuery(query, queryArgs);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Attendee attendee = constructAttendeeWithCursor(cursor);
					attendeesList.add(attendee);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				attendeesList = null;
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open 36 in database");
			attendeesList = null;
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendeesList = null;
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendeesList;

	}

	/**
	 * Takes the event id from the first column of the info table, using the last row if there are
	 * several. It then finds the attendee whose user_id is id in that event. Returns null when
	 * info has no rows or no attendee matches.
	 */
	public Attendee getAttendeeInfo(String id) {
		Attendee attendee = null;
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			String query = "SELECT   * FROM info";
			String eventId = "";
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					eventId = cursor.getString(0);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				eventId = "";
			}
			// With no event id the second query never runs, and attendee stays null.
			if (!eventId.equals("")) {
				// Release the info cursor before the variable is reused
				cursor.close();
				query = "SELECT  *  FROM attendeesTable WHERE user_id = ? AND eventId = ?";
				cursor = database.rawQuery(query, new String[]{id, eventId});
				// If several rows match, the attendee built from the last row is returned.
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						attendee = constructAttendeeWithCursor(cursor);
					} while (cursor.moveToNext());
				} else {
					Utils.printMessage(" Cursor is null or empty");
					attendee = null;
				}
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			attendee = null;
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendee = null;
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendee;
	}

	/**
	 * Finds an attendee in the event whose qr_code or id equals qrId. An empty eventId skips the
	 * query and returns null.
	 */
	public Attendee getAttendeeInfoFromQR(String qrId, String eventId) {
		Attendee attendee = null;
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			if (!eventId.equals("")) {
				String query = "SELECT  *  FROM attendeesTable WHERE ("
						+ "qr_code = ? OR id = ?) AND " +
						"eventId = ?";
				// The same value is bound twice, once for each side of the OR. String.valueOf
				// turns a null qrId into the text "null" rather than binding null.
				cursor = database.rawQuery(query, new String[]{String.valueOf(qrId), String.valueOf(qrId), eventId});
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						attendee = constructAttendeeWithCursor(cursor);
					} while (cursor.moveToNext());
				} else {
					Utils.printMessage(" Cursor is null or empty");
					attendee = null;
				}
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			attendee = null;
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendee = null;
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendee;
	}

	/**
	 * Looks up by attendee id within one event. An empty eventId skips the query and returns null,
	 * and the last matching row wins.
	 */
	public Attendee getAttendeeInfoFromAttendeeId(String id, String eventId) {
		Attendee attendee = null;
		Cursor cursor = null;
		try {
			// Read data
			database = dbHelper.getReadableDatabase();
			if (!eventId.equals("")) {
				String query = "SELECT  *  FROM attendeesTable WHERE id = ? AND "
						+ "eventId = ?";
				cursor = database.rawQuery(query, new String[]{id, eventId});
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						attendee = constructAttendeeWithCursor(cursor);
					} while (cursor.moveToNext());
				} else {
					Utils.printMessage(" Cursor is null or empty");
					attendee = null;
				}
			}
		} catch (SQLiteException sqlEx) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			attendee = null;
		} catch (SQLException e) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
			attendee = null;
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return attendee;
	}

	/**
	 * Replaces all rows of eventId in both tables with the given list, all in one transaction. An
	 * empty list skips the deletes and inserts nothing, so the stored rows remain. A null list
	 * throws in the loop, which is caught, so nothing changes.
	 */
	public void insertAttendeesList(List<Attendee> attendees, String eventId) {

		database = dbHelper.getWritableDatabase();
		try {
			database.beginTransaction();
			if(attendees != null && attendees.size() > 0){
				// The deletes run inside the transaction and use the same eventId on both tables, so
				// they stay in step with each other and are undone if an insert fails.
				database.delete("attendeesTable", "eventId = ?", new String[]{eventId} );
				database.delete("attendeesFTS", "eventId = ?", new String[]{eventId} );
			}
			for (Attendee att : attendees) {
				ContentValues valuesA = new ContentValues();
				// The FTS row carries the same values as the plain row, except for category_id.
				ContentValues valuesFTS = new ContentValues();
				valuesA.put("eventId", eventId);
				valuesA.put("guest_of", att.getGuest_of());
				valuesA.put("ticket_id", att.getTicket_id());
				valuesA.put("first_name", att.getFirst_name());
				valuesA.put("last_name", att.getLast_name());
				valuesA.put("role", att.getRole());
				valuesA.put("company", att.getCompany());
				valuesA.put("photo_url", att.getPhoto_url());
				valuesA.put("email", att.getEmail());
				valuesA.put("user_id", att.getUser_id());
				valuesA.put("id", att.getId());
				valuesA.put("confirmed", att.getConfirmed());
				valuesA.put("updated", att.getUpdated());
				valuesA.put("qr_code", att.getQr_code());
				valuesA.put("category_id", att.getCategory_id());
				// The model's public account flag is stored in the public_profile column that the
				// public-only queries filter on.
				valuesA.put("public_profile", att.getPublic_account());
                valuesA.put("linkedin_url", att.getLinkedin());
                valuesA.put("twitter_user", att.getAttendeeTwitter());
                valuesA.put("facebook_url", att.getAttendeeFacebook());
                valuesA.put("googleplus_url", att.getAttendeeGoogleplus());


                valuesFTS.put("eventId", eventId);
				valuesFTS.put("guest_of", att.getGuest_of());
				valuesFTS.put("ticket_id", att.getTicket_id());
				valuesFTS.put("first_name", att.getFirst_name());
				valuesFTS.put("last_name", att.getLast_name());
				valuesFTS.put("role", att.getRole());
				valuesFTS.put("company", att.getCompany());
				valuesFTS.put("photo_url", att.getPhoto_url());
				valuesFTS.put("email", att.getEmail());
				valuesFTS.put("user_id", att.getUser_id());
				valuesFTS.put("id", att.getId());
				valuesFTS.put("confirmed", att.getConfirmed());
				valuesFTS.put("updated", att.getUpdated());
				valuesFTS.put("qr_code", att.getQr_code());
				valuesFTS.put("public_profile", att.getPublic_account());
                valuesFTS.put("linkedin_url", att.getLinkedin());
                valuesFTS.put("twitter_user", att.getAttendeeTwitter());
                valuesFTS.put("facebook_url", att.getAttendeeFacebook());
                valuesFTS.put("googleplus_url", att.getAttendeeGoogleplus());

				// insertOrThrow throws when an insert fails. The catch then skips
				// setTransactionSuccessful, so one bad attendee rolls back every insert and both
				// deletes.
				long result = database.insertOrThrow("attendeesTable", null, valuesA);
				long resultFTS = database.insertOrThrow("attendeesFTS", null, valuesFTS);

			}
			// Reached only after every row has gone into both tables.
			database.setTransactionSuccessful();

		} catch (Exception ex) {
			Utils.printMessage(ex.getMessage());
		} finally {
			// endTransaction commits when the transaction was marked successful and rolls back
			// otherwise.
			database.endTransaction();
			if(database != null)
				database.close();
		}
	}

	/**
	 * Finds attendees whose user_id equals the user's id, copies their ticket and category into
	 * that user's row in userTable as ticketId and delegateId, and returns a MyAttendee for the
	 * last such attendee. Returns null when none matches. The transaction is marked successful in
	 * finally, so updates made before an exception are still committed.
	 */
	public MyAttendee insertAttendeesList(List<Attendee> attendees, String eventId, User user) {
		database = dbHelper.getWritableDatabase();
		MyAttendee myAttendee = null;
		try {
			database.beginTransaction();
			for (Attendee att : attendees) {
				ContentValues values = new ContentValues();
				// The comparison is on the user's id string. A null user or user id throws, and
				// the catch leaves myAttendee unchanged.
				if(user.getId().equals(att.getUser_id())){
					values.put("ticketId", att.getTicket_id());
					values.put("delegateId", att.getCategory_id());
					myAttendee = new MyAttendee(att.getTicket_id(), att.getCategory_id());
					String[] whereArgs = {user.getId()};
					database.update("userTable", values, "id=?", whereArgs);
				}
			}
		} catch (Exception ex) {
			Utils.printMessage(ex.getMessage());
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
			if(database != null)
				database.close();
		}
		return myAttendee;
	}

	/**
	 * Updates only motto and longbio, keyed by attendee id. It returns false when no row matched
	 * or the update threw.
	 */
	public boolean updateAttendee(Attendee attendee) {

		database = dbHelper.getReadableDatabase();
		long result = 0;
		try {
			database.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("motto", attendee.getMotto());
			values.put("longbio", attendee.getLong_bio());
			String[] whereArgs = {attendee.getId()};
			// update returns the number of rows changed. Zero means no attendee has this id.
			result = database.update("attendeesTable", values, "id=?", whereArgs);

		} catch (Exception ex) {
			Utils.printMessage(ex.getMessage());
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
			if(database != null)
				database.close();
		}
		return result > 0;
	}

	/**
	 * Replaces the whole like table, across all events, with the ids in attendeesLike, each stored
	 * with the same status. An empty list keeps the existing rows. A failed insert or a null list
	 * skips setTransactionSuccessful, so the delete is rolled back too.
	 */
	public void insertAttendeeLikeList(List<LikeAttendees> attendeesLike, String status) {
		database = dbHelper.getReadableDatabase();
		try {
			database.beginTransaction();
			if (attendeesLike != null && attendeesLike.size() > 0) {
				database.execSQL("DELETE FROM attendeeLikeTable");
			}
			for (LikeAttendees slc : attendeesLike) {
				ContentValues values = new ContentValues();
				// The id stored here is the column that getMyFavsAttendeesList joins against
				// attendeesTable.user_id.
				values.put("id", slc.getEventAttendeeId());
				values.put("status", status);
				// insertOrThrow throws when an insert fails, so the catch skips
				// setTransactionSuccessful and endTransaction rolls back the whole batch.
				long result = database.insertOrThrow("attendeeLikeTable", null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Utils.printMessage(ex.getMessage());
		} finally {
			database.endTransaction();
			if(database != null)
				database.close();
		}
	}

}
