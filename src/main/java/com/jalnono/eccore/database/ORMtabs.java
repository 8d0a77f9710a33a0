/*
 * Stores and reads event tab rows in tabsTable through one shared instance. getInstance must run
 * before either method, because it sets the static helper that both methods open the database
 * from, and each call replaces that helper for every caller. The lookup turns matching rows into a
 * Tabs. The insert first clears an event's rows, then writes the new list inside a transaction
 * that the base class ends.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Tabs;

import java.util.ArrayList;

public class ORMtabs extends ORMbase
{

    /**
     * Static, so the helper from the latest getInstance call is used by every caller of the single
     * instance.
     */
    private static DatabaseHandler.DatabaseHelper dbHelper;
    /**
     * Shared by both methods; the lookup closes it when done, so each method reopens it from the
     * helper first.
     */
    private static SQLiteDatabase cidatabase;

    private static ORMtabs ourInstance = new ORMtabs();

    private ORMtabs()
    {

    }

    public static ORMtabs getInstance(Context context)
    {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    public Tabs getTabListByIdByEventId(String eventId, String id)
    {
        Tabs tabslItem = null;
        Cursor cursor = null;

        try
        {
            cidatabase = dbHelper.getWritableDatabase();
            String query = "SELECT   * FROM tabsTable WHERE eventId=? AND id = ?";
            cursor = cidatabase.rawQuery(query, new String[]{String.valueOf(eventId), String.valueOf(id)});

            if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0)
            {
                // The last matching row wins; it is only kept once all rows were read
                Tabs tabsRow;
                do
                {
                    // Columns are read by position 0 to 4, so the Tabs fields depend on the column
                    // order of tabsTable, not on column names.
                    tabsRow = new Tabs(cursor.getString(0), cursor.getString(1),
                                       cursor.getString(2), cursor.getString(3), cursor.getString(4));
                }
                while (cursor.moveToNext());
                tabslItem = tabsRow;
            }
            else
            {
                Utils.printMessage(" Cursor is null or empty");
            }
        }
        catch (SQLiteException sqlExc)
        {
            // SQLiteException is a subclass of SQLException, so it has to be caught first; in
            // either case the lookup returns null.
            Utils.printMessageLog("ContentValues", "Could not open events in database");
        }
        catch (SQLException sqlExc)
        {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + sqlExc.getMessage());
        }
        finally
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

        return tabslItem;
    }


    /**
     * Replaces the tabs stored for eventId with the given list, so an empty list just clears that
     * event's rows. A null list skips the delete, and its size call then throws inside the try,
     * where it is only logged.
     */
    public void insertTabList(ArrayList<Tabs> tabsArrayList, String eventId)
    {
        cidatabase = dbHelper.getWritableDatabase();
        //Eliminar los datos si ya exisitan

        if (tabsArrayList != null)
            cidatabase.execSQL("DELETE FROM tabsTable WHERE eventId = ?", new Object[]{eventId});

        try
        {
            // The delete above runs before this transaction begins, so it stays in effect even if
            // an insert below fails.
            cidatabase.beginTransaction();

            if (tabsArrayList.size() > 0)
            {
                ContentValues Content;
                for (Tabs tabs : tabsArrayList)
                {
                    Content = new ContentValues();
                    Content.put("id", tabs.getId());
                    Content.put("eventId", tabs.getEventId());
                    Content.put("header", tabs.getHeaderImage());
                    Content.put("content", tabs.getContent());
                    Content.put("name", tabs.getName());
                    // insertOrThrow throws on a row it cannot insert, such as one with a clashing
                    // key; the catch below logs it and the rest of the list is not inserted.
                    cidatabase.insertOrThrow("tabsTable", null, Content);
                }

            }

        }
        catch (Exception e)
        {
            Utils.printMessage(e.getMessage());
        }
        finally
        {
            endTransaction(cidatabase);
        }
    }
}
