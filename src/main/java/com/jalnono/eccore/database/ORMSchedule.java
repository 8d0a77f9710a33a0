package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Meeting;
import com.jalnono.eccore.model.MeetingMember;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One-to-one meetings and agenda counts. A confirmed meeting is stored as a session row of
 * sessionTable so that it shows with the user's sessions:
 * <ul>
 * <li>its id is the meeting id prefixed with "MT". The agenda search leaves MT ids out, the
 * session-like refresh keeps MT likes, and the session refresh deletes only rows whose isMeeting is
 * "0";</li>
 * <li>isMeeting is the text "true", which the session readers turn into true with
 * Boolean.parseBoolean;</li>
 * <li>the other party is stored in memberTable (meetingId, firstName, lastName, userIs, company,
 * role, photo) under the same MT id, and read back by position into MeetingMember.</li>
 * </ul>
 */
public class ORMSchedule extends ORMbase {

    /**
     * Prefix of the session ids of meetings.
     */
    public static final String MEETING_PREFIX = "MT";

    private static ORMSchedule ourInstance = new ORMSchedule();

    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    private ORMSchedule() {
    }

    /**
     * Each call replaces the shared helper with one built from the given context.
     */
    public static ORMSchedule getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    /**
     * Number of stored schedule streams (streamTable rows, all events). The agenda shows its
     * stream filter only when this is above 0.
     */
    public int getCountScheduleCategories() {
        return count("SELECT  COUNT(*)  FROM streamTable");
    }

    /**
     * Number of stored session rows (sessionTable, all events, meetings included). Used offline to
     * tell whether the agenda has anything to show.
     */
    public int getSessionsCount() {
        return count("SELECT  COUNT(*)  FROM sessionTable");
    }

    private int count(String query) {
        int count = 0;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            c = database.rawQuery(query, null);
            // COUNT(*) yields exactly one row. The count stays 0 when a query error is caught.
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    count = c.getInt(0);
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open schedule in database");
            count = 0;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            count = 0;
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        return count;
    }

    /**
     * The other party of the meeting whose session id (with its MT prefix) is sessionId. The
     * caller uses the result without a null check, so when nothing is stored (or a query error is
     * caught) a member with empty fields is returned instead of null.
     */
    public MeetingMember getMemberMeetingById(String sessionId) {
        MeetingMember member = null;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
            String query = "SELECT  *  FROM memberTable WHERE meetingId = ?";
            c = database.rawQuery(query, new String[]{String.valueOf(sessionId)});
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                do {
                    // If several rows share the id, the last one read wins.
                    member = new MeetingMember(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                            c.getString(4), c.getString(5), c.getString(6));
                } while (c.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open members in database");
            member = null;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            member = null;
        } finally {
            if (database != null)
                database.close();
            if (c != null)
                c.close();
        }
        if (member == null) {
            member = new MeetingMember(sessionId, "", "", "", "", "", "");
        }
        return member;
    }

    /**
     * Replaces the stored meetings of the event with this list (a null list keeps them; an empty
     * list clears them, since it is a successful reply with no meetings).
     *
     * dayToDayId maps dayTable.day to dayTable.id (DatabaseHandler.getHashDaysbyEventId), so a
     * meeting is filed under the id of its day, like the sessions. When the day is not found, its
     * first ten characters (the date of a date-time) are tried, and then the day itself is stored.
     *
     * Each meeting also gets a row in sessionLikeTable with status "0" (synced) unless one exists,
     * so that it appears among the user's sessions without being sent to the server as a new like;
     * DatabaseHandler.insertSessionLikeList keeps these MT rows.
     */
    public void insertMeetingList(ArrayList<Meeting> meetings, String eventId, HashMap<String, String> dayToDayId) {
        database = dbHelper.getWritableDatabase();

        // Old meetings of the event go first, their members before them because memberTable has
        // no event column. This runs outside the transaction, as in the other insert methods.
        if (meetings != null) {
            String meetingIds = MEETING_PREFIX + "%";
            database.execSQL("DELETE FROM memberTable WHERE meetingId IN (SELECT id FROM sessionTable"
                    + " WHERE eventid = ? AND id LIKE ?)", new Object[]{String.valueOf(eventId), meetingIds});
            database.delete("sessionTable", "eventid = ? AND id LIKE ?", new String[]{String.valueOf(eventId), meetingIds});
        }

        try {
            database.beginTransaction();
            for (Meeting meeting : meetings) {
                String sessionId = MEETING_PREFIX + meeting.getId();

                ContentValues values = new ContentValues();
                values.put("id", sessionId);
                values.put("eventid", eventId);
                values.put("eventday", dayIdOf(meeting.getDay(), dayToDayId));
                // The agenda sorts by time, a session's being its date and hour, so the meeting's
                // is the date of its day and its opening time.
                String day = meeting.getDay();
                values.put("time", day == null ? meeting.getOpening() : day.substring(0, Math.min(10, day.length())) + " " + meeting.getOpening());
                values.put("opening", meeting.getOpening());
                values.put("description", meeting.getDescription());
                values.put("shortdesc", "");
                // MeetingDetailActivity calls matches() on the room, so it must not be null.
                values.put("room", meeting.getRoom() == null ? "" : meeting.getRoom());
                values.put("title", meeting.getTitle());
                values.put("sorder", "");
                values.put("stream", "");
                values.put("closing", meeting.getClosing());
                values.put("rate", "");
                values.put("numspeakers", "");
                values.put("translation", "");
                values.put("isMeeting", "true");
                database.insertOrThrow("sessionTable", null, values);

                ContentValues member = new ContentValues();
                member.put("meetingId", sessionId);
                member.put("firstName", meeting.getFirst_name());
                member.put("lastName", meeting.getLast_name());
                member.put("userIs", meeting.getUser_id());
                member.put("company", meeting.getCompany());
                member.put("role", meeting.getRole());
                member.put("photo", meeting.getPhoto_url());
                database.insertOrThrow("memberTable", null, member);

                if (!hasSessionLike(sessionId)) {
                    ContentValues like = new ContentValues();
                    like.put("id", sessionId);
                    like.put("status", "0");
                    database.insertOrThrow("sessionLikeTable", null, like);
                }
            }
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null)
                database.close();
        }
    }

    private String dayIdOf(String day, HashMap<String, String> dayToDayId) {
        if (day == null) {
            return null;
        }
        if (dayToDayId != null) {
            if (dayToDayId.containsKey(day)) {
                return dayToDayId.get(day);
            }
            if (day.length() > 10 && dayToDayId.containsKey(day.substring(0, 10))) {
                return dayToDayId.get(day.substring(0, 10));
            }
        }
        return day;
    }

    /**
     * Runs on the database opened by insertMeetingList, inside its transaction, and leaves it
     * open.
     */
    private boolean hasSessionLike(String sessionId) {
        boolean found = false;
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT  id  FROM sessionLikeTable WHERE id = ?", new String[]{sessionId});
            found = c != null && c.moveToFirst() && c.getCount() > 0;
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open session likes in database");
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        return found;
    }
}
