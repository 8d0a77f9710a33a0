/*
 * Checks that a database file found at an older version with a partial schema is brought to the
 * current one on first use. The test writes a raw SQLite file under the app's database name with a
 * two-column userTable holding one row, a two-column FTS3 attendees table and an extra table named
 * gone. It then works through ORMUser, ORMAttendee and DatabaseHandler and inspects the resulting
 * file.
 */
package com.jalnono.eccore.database;

import static com.jalnono.eccore.database.Fixtures.attendee;
import static com.jalnono.eccore.database.Fixtures.ids;
import static com.jalnono.eccore.database.Fixtures.list;
import static com.jalnono.eccore.database.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnono.eccore.model.Attendee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** An install with an older database file is brought to the current schema when first opened. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void olderDatabaseIsRebuiltToTheCurrentSchema() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The app created the current database at start-up; this install had an older one.
        ctx.deleteDatabase("qualicer2020");
        File file = ctx.getDatabasePath("qualicer2020");
        // The databases directory may not exist yet, and openOrCreateDatabase needs it in order to
        // create the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table userTable (id VARCHAR,username VARCHAR)");
        old.execSQL("insert into userTable values ('old','someone')");
        old.execSQL("CREATE VIRTUAL TABLE attendeesFTS USING fts3 (eventId VARCHAR,first_name VARCHAR)");
        old.execSQL("create table gone (x VARCHAR)");
        // A version below the 73 asserted at the end marks the file as older than the current
        // schema.
        old.setVersion(60);
        old.close();

        ORMUser users = ORMUser.getInstance(ctx);
        // Returns null although the old userTable held a row, so the old user is not carried over.
        assertNull(users.getUser());
        users.insertUser(user("u1", "tok", "D1"), "e1");
        assertEquals("tok", users.getUser().getUser_token());
        ORMAttendee attendees = ORMAttendee.getInstance(ctx);
        attendees.insertAttendeesList(list(attendee("e1", "u1", "a1", "Ana", "Ruiz", "Acme", "CTO", "1")), "e1");
        // Finding a1 by first name shows the full-text search works with the current attendee
        // columns.
        assertEquals(list("a1"), ids(attendees.getAttendeesListFTSBySearchWord("Ana", "e1", 1), Attendee::getId));

        SQLiteDatabase now = new DatabaseHandler(ctx).getData().getReadableDatabase();
        Cursor gone = now.rawQuery("SELECT name FROM sqlite_master WHERE name = 'gone'", null);
        try {
            assertEquals(73, now.getVersion());
            // No sqlite_master entry named gone means the extra table was dropped.
            assertEquals(0, gone.getCount());
        } finally {
            // Closed in finally so a failed assertion still releases the cursor and the database.
            gone.close();
            now.close();
        }
    }
}
