package com.jalnono.eccore.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.Stream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Read-only queries over the event tables. Each method opens a readable database, closes it before
 * returning, and logs SQL failures, returning an empty result instead of throwing. It never
 * returns null.
 */
public class DatabaseHandler extends StaticResources
{
	private static String TAG = "DatabaseHandler";
	SQLiteDatabase cidatabase = null;
	/**
	 * Must be assigned before any query method runs; each method dereferences it without a check.
	 */
	DatabaseHelper mDBHelper = null;

	public ArrayList<Session> getSessionsbyEventDayBySearchWord(String title, String day)
	{
		Cursor cursor = null;
		ArrayList<Session> list = new ArrayList<Session>();
		ArrayList<Session> nullList = new ArrayList<Session>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			query = "SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id WHERE (eventday = ?)";
			// With DISTINCT * over this join, the session columns come first and then the stream
			// columns. The indices below depend on that: 0 to 15 are session columns and 16 to 22
			// are stream columns.
			query = "  SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id WHERE (eventday = ?"
					+ " AND title LIKE ?  AND sessionTable.id  NOT LIKE  'MT%' ) ORDER BY time";
			// The title is a prefix match, so "Key" matches "Keynote" and an empty title matches
			// every title. Ids starting with MT are always left out.
			cursor = cidatabase.rawQuery(query, new String[] { day, title + "%" });

			// An empty result makes moveToFirst return false, so no rows gives an empty list.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					// Column 15 becomes true only for the text "true", in any case. Any other
					// value, or null, gives false.
					Session session = new Session(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor
							.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), Boolean.parseBoolean(cursor.getString(15)));

					// Because of the LEFT JOIN, a session with no matching stream still appears;
					// its Stream is built from null columns.
					session.setStream(new Stream(cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getString(21), cursor.getString(22)));

					list.add(session);
				}
				while (cursor.moveToNext());
			}
			else
			{
				Utils.printMessage(" Cursor is null or empty");
				list = nullList;
			}
		} catch (SQLiteException exception)
		{
			// SQLiteException extends SQLException, so it must stay the first catch or the code
			// will not compile.
			Utils.printMessageLog(TAG, "Could not open 31 in database");
			list = nullList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			list = nullList;
		} finally
		{
			// Closing here covers the success path and both caught failures alike.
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
	public ArrayList<Session> getSessionsbyEventDayBySearchWordByStream(String title, String day,String streamId)
	{
		Cursor cursor = null;
		ArrayList<Session> list = new ArrayList<Session>();
		ArrayList<Session> nullList = new ArrayList<Session>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			// The stream filter is added only for a non-empty streamId. A null streamId throws
			// before the query runs.
			query="  SELECT   DISTINCT * FROM sessionTable LEFT JOIN streamTable ON sessionTable.stream=streamTable.id WHERE (eventday = ?  "+(!streamId.equals("")?"AND  streamTable.id = ?":"")+" AND title LIKE ?  AND sessionTable.id NOT LIKE  'MT%') ORDER BY sessionTable.time";
			// Arguments must follow the placeholder order of the query: day, then stream, then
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
				list = nullList;
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 32 in database");
			list = nullList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			list = nullList;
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
	 * Ids are assumed unique. If several rows match, the last one wins. With no match, the default
	 * Session is returned.
	 */
	public Session getSessionsbyId(String eventId)
	{
		Cursor cursor = null;
		Session session = new Session();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			query = "SELECT   * FROM sessionTable WHERE id = ?";

			cursor = cidatabase.rawQuery(query, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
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

	public ArrayList<Sponsor> getSponsorOrderByCategory(String eventId)
	{
		Cursor cursor = null;

		ArrayList<Sponsor> sponserList = new ArrayList<Sponsor>();
		ArrayList<Sponsor> nullList = new ArrayList<Sponsor>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			query = "SELECT  *  FROM sponsorTable WHERE eventId= ? ORDER BY ig";
			cursor = cidatabase.rawQuery(query, new String[] { eventId });

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					// Sponsor takes exactly the first 14 columns of sponsorTable, in table order.
					final Sponsor sponsor = new Sponsor(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13));
					sponserList.add(sponsor);

				}
				while (cursor.moveToNext());
			}
			else
			{
				Utils.printMessage(" Cursor is null or empty");
				sponserList = nullList;
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 20 in database");
			sponserList = nullList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			sponserList = nullList;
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
		return sponserList;
	}

	public LinkedList<Stream> getStreamsbyEventId(String eventId)
	{
		Cursor cursor = null;

		LinkedList<Stream> streamList = new LinkedList<Stream>();
		LinkedList<Stream> nullList = new LinkedList<Stream>();
		String query = "";
		try
		{
			cidatabase = mDBHelper.getReadableDatabase();
			// There is no ORDER BY, so the order of the streams is not guaranteed.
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
				streamList = nullList;
			}
		} catch (SQLiteException exception)
		{
			Utils.printMessageLog(TAG, "Could not open 23 in database");
			streamList = nullList;
		} catch (SQLException e)
		{
			Utils.printMessageLog(TAG, "Could not getCategoryName data");

			Utils.printMessageLog(TAG, "Exception:" + e.getMessage());
			streamList = nullList;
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

}
