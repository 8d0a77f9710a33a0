/*
 * Stores and reads one access token in tokenTable. insertToken writes only when isToken finds no
 * non-empty token already stored, so it never overwrites an existing token. getToken passes the
 * stored text through Utils.dc before returning it, and insertToken passes the token through
 * Utils.ec before writing it. Every method opens the database itself and closes it before
 * returning. getInstance must run first, because it sets the static helper they all use.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Token;

public class ORMToken extends ORMbase {

    // Database fields
    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;
    private static Context mContext;


    private static ORMToken ourInstance = new ORMToken();

    public static ORMToken getInstance(Context mContext) {
        DatabaseHandler dbHandler = new DatabaseHandler(mContext);
        // Open the database
        ORMToken.mContext = mContext;
        dbHelper = dbHandler.getData();
        return ourInstance;
    }

    private ORMToken() { }



    public String getToken() {

        Cursor cursor = null;String token = null;
        try {
            // Only a read is needed here, so the readable database is opened.
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT  access_token  FROM tokenTable", null);
            if (cursor == null || !cursor.moveToFirst()|| cursor.getCount() <= 0) {
                Utils.printMessage(" Cursor is null or empty");
            } else {
                String lastToken;
                do {
                    lastToken =  Utils.dc(cursor.getString(0));
                } while (cursor
                        .moveToNext());
                // When several rows exist, the last row's value is returned; an empty table or an
                // SQL error leaves token null.
                token = lastToken;
            }
        } catch (SQLiteException sqle) {
            Utils.printMessageLog("ContentValues",
                    "Could not open evnts in database");
        } catch (SQLException sql) {

            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + sql.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return token;
    }




    public void insertToken(Token token) {

        // isToken opens and closes the database through getToken before this method opens it again
        // for the write.
        if(!isToken())
        {
            database = dbHelper.getWritableDatabase();
            try {
                long row;
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("access_token", Utils.ec(token.getAccess_token()));
                row = database.insertOrThrow("tokenTable", null, values);
                // Marking success inside the try means endTransaction rolls the insert back when
                // insertOrThrow throws.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Utils.printMessage(e.getMessage());
            } finally {
                database.endTransaction();
                if (null != database) {
                    database.close();
                }

            }
        }
    }


    public boolean isToken()
    {
        // getToken runs twice here, each time with its own database open and close; a null or
        // empty value counts as no token.
        if(getToken() != null && !getToken().equals(""))
            return true;
        else
            return false;
    }
}
