package com.jalnono.eccore.database;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.Sponsor;
import java.util.ArrayList;

/**
 * Reads the favourite speakers, exhibitors and sponsors of an event. Every method opens a readable
 * database through mDBHelper, closes it in its finally block, and returns a list that is never
 * null.
 */
public class DatabaseHandler extends StaticResources {
	private static String TAG = "DatabaseHandler";
	SQLiteDatabase cidatabase = null;
	/**
	 * Must be assigned before any query method runs. A null helper throws NullPointerException,
	 * which none of the catch blocks handle.
	 */
	DatabaseHelper mDBHelper = null;

	public ArrayList<Ponent> getMyFavsPonentsList(String eventId) {

		ArrayList<Ponent> data = null;

		String whereClaues = "SELECT * FROM ponentsTable JOIN speakerLikeTable ON ponentsTable.id = speakerLikeTable.id"
				+ " AND ponentsTable.eventId = ? AND status != 2";
		data = new ArrayList<Ponent>();
		Cursor cursor = null;
		try {

			cidatabase = mDBHelper.getReadableDatabase();

			cursor = cidatabase.rawQuery(whereClaues, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				do {

					// SELECT * returns the ponentsTable columns first, then the speakerLikeTable
					// ones. Only columns 0 to 21 are read, so their order must match the Ponent
					// constructor's arguments.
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

	public ArrayList<Ponent> getMyFavsPonentsListBySearchWord(String eventId, String searchWord, int showWhatNo) {
		String whereName = "";
		// The search word is bound as a query argument, one per LIKE placeholder
		String likeArg = searchWord + "%";
		String[] likeArgs = null;
		// 0 searches all four fields, 1 first and last name, 2 company and 3 role. Any other value
		// leaves the clause empty, so the query fails and the method returns an empty list.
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
		// The parentheses keep the ORs together as a single condition.
		whereName=" WHERE ( "+whereName+")";

		String whereClaues = "SELECT DISTINCT * FROM ponentsTable JOIN speakerLikeTable ON ponentsTable.id = speakerLikeTable.id"
				+ " AND ponentsTable.eventId = ? AND speakerLikeTable.status != 2" + whereName + " ";

		// eventId goes first because its placeholder comes before the LIKE ones. For showWhatNo 0
		// the arguments are {eventId, "w%", "w%", "w%", "w%"}, which fills five placeholders.
		String[] queryArgs;
		// likeArgs stays null only when showWhatNo is outside 0 to 3.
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

			cursor = cidatabase.rawQuery(whereClaues, queryArgs);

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

	public ArrayList<Exhibitor> getMyFavsExhibitorList(String eventId) {

		ArrayList<Exhibitor> data = null;

		String whereClaues = "SELECT * FROM exhibitorTable JOIN exhibitorLikeTable ON exhibitorTable.id = exhibitorLikeTable.id"
				+ " AND exhibitorTable.eventId = ? AND status != 2";
		data = new ArrayList<Exhibitor>();
		Cursor cursor = null;
		try {

			cidatabase = mDBHelper.getReadableDatabase();

			cursor = cidatabase.rawQuery(whereClaues, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				do {

					// exhibitorTable columns come first. Indices 0 to 20 must follow the Exhibitor
					// constructor's argument order.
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

	public ArrayList<Sponsor> getMyFavsSponsorsList(String eventId) {

		ArrayList<Sponsor> data = null;

		// The join uses sponsorTable.ig, not id. Indices 0 to 13 must follow the Sponsor
		// constructor's argument order.
		String whereClaues = "SELECT DISTINCT * FROM sponsorTable JOIN sponsorLikeTable ON sponsorTable.ig = sponsorLikeTable.id"
				+ " AND sponsorTable.eventId = ? AND status != 2";
		data = new ArrayList<Sponsor>();
		Cursor cursor = null;
		try {

			cidatabase = mDBHelper.getReadableDatabase();

			cursor = cidatabase.rawQuery(whereClaues, new String[] { eventId });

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

	public ArrayList<Sponsor> getMyFavsSponsorsListByCat(String categpryId,
			String eventId) {
		ArrayList<Sponsor> data = null;
        String whereName = "";
		String[] queryArgs;
		// An empty category means all of the event's favourite sponsors. A null category throws
		// NullPointerException here.
		if(!categpryId.equals("")) {
            whereName = "WHERE (categoryId=? AND "
                    +"eventId=?)";
            // Arguments follow the placeholder order, category first, then event.
            queryArgs = new String[] { categpryId, eventId };
		} else {
            whereName = "WHERE eventId=?";
            queryArgs = new String[] { eventId };
		}
		// Unlike getMyFavsSponsorsList, this query has no status filter, so rows of every status
		// are returned.
		String whereClaues = "SELECT DISTINCT * FROM sponsorTable JOIN sponsorLikeTable ON sponsorTable.ig = sponsorLikeTable.id "
				+ whereName;
		data = new ArrayList<Sponsor>();
		Cursor cursor = null;
		try {
			cidatabase = mDBHelper.getReadableDatabase();
			cursor = cidatabase.rawQuery(whereClaues, queryArgs);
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
}
