package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Days;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikeExhibitors;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.SessionPonent;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.model.User;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the event's local SQLite tables. Every method opens the database through
 * mDBHelper and closes it before returning, so mDBHelper must be non-null before any call. No
 * connection is held between calls.
 */
public class DatabaseHandler extends StaticResources {


    private static String TAG = "DatabaseHandler";
    SQLiteDatabase cidatabase = null;
    DatabaseHelper mDBHelper = null;
    private Context mContext=  null;


    /**
     * Returns the stream with this id, or null when no row matches or a SQLite error is caught.
     * Errors are logged and never reach the caller.
     */
    public Stream getStreamsbyStreamId(String streamId) {

        Stream stream = null;

        Cursor cidac = null;
        String streamquery = null;

        try {
            cidatabase = mDBHelper.getReadableDatabase();
            // SELECT * makes the positions 0 to 6 below depend on the column order of streamTable.
            // A change to that order shifts every Stream constructor argument.
            streamquery = "SELECT   * FROM streamTable WHERE id = ?";
            cidac = cidatabase.rawQuery(streamquery, new String[]{streamId});

            if (cidac != null && cidac.moveToFirst() && cidac.getCount() > 0) {
                do {

                    // Each row overwrites the previous one, so if several rows share the id, the
                    // last row the cursor returns is the result.
                    stream = new Stream(cidac.getString(0), cidac.getString(1), cidac.getString(2), cidac.getString(3), cidac.getString(4), cidac.getString(5), cidac.getString(6));

                } while (cidac.moveToNext());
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
            if (cidac != null) cidac.close();
        }

        return stream;
    }
    /**
     * Reads the user through ORMUser with mContext, not through mDBHelper.
     */
    public User getUser() {

        return ORMUser.getInstance(mContext).getUser();

    }
    /**
     * Stores one attendee like with the given status. An insert failure is caught and logged, so
     * the caller gets no signal that it failed.
     */
    public void insertAttendeeLike(LikeAttendees likeAttendees, String LIKED) {

        // Opening the database happens outside the try, so a failure to open propagates to the
        // caller. This differs from insert failures, which are swallowed.
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            long r = -1;

            ContentValues values = new ContentValues();
            values.put("id", likeAttendees.getEventAttendeeId());
            values.put("status", LIKED);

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
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

    /**
     * Replaces the days of an event. Old rows are removed by the eventId argument, but each new
     * row stores its own getEvent_id(). The two must match, or a later call with the same eventId
     * will not clear these rows.
     */
    public void insertDaysList(ArrayList<Days> daysList, String eventId) {

        cidatabase = mDBHelper.getWritableDatabase();


        // A non-empty list is required before anything is deleted, so an empty list leaves the
        // stored days as they are.
        if (daysList != null && daysList.size() > 0) {
            // This delete runs before the transaction begins and outside the try, so a delete
            // error reaches the caller.
            cidatabase.delete("dayTable",
                    "eventid = ?", new String[]{eventId});
        }
        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values;
            for (Days days : daysList) {
                values = new ContentValues();
                values.put("id", days.getId());
                values.put("opening", days.getOpening());
                values.put("closing", days.getClosing());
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
     * Stores one exhibitor like. The id is taken from getEventSpeakerId().
     */
    public void insertExhibitorLike(LikeExhibitors likeExhibitors, String LIKED) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values = new ContentValues();
            values.put("id", likeExhibitors.getEventSpeakerId());
            values.put("status", LIKED);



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
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }
    /**
     * Replaces every exhibitor like, not only those of one event. All rows get the same LIKED
     * status.
     */
    public void insertExhibitorsLikeList(List<LikeExhibitors> likeExhibitors, String LIKED) {

        cidatabase = mDBHelper.getWritableDatabase();

        // The table is cleared only when the list has entries, so an empty list keeps the current
        // likes.
        if (likeExhibitors != null && likeExhibitors.size() > 0) {
            cidatabase.execSQL("DELETE FROM exhibitorLikeTable");
        }
        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values = null;
            for (LikeExhibitors likeExhibitors1 : likeExhibitors) {
                values = new ContentValues();
                values.put("id", likeExhibitors1.getEventSpeakerId());
                values.put("status", LIKED);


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
     * Stores one speaker like in speakerLikeTable.
     */
    public void insertPonentLike(LikePonents likePonent, String LIKED) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values = new ContentValues();
            values.put("id", likePonent.getEventSpeakerId());
            values.put("status", LIKED);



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
     * Replaces the whole speakerLikeTable with the given likes, all with the status LIKED.
     */
    public void insertPonentLikeList(List<LikePonents> likePonents, String LIKED) {

        cidatabase = mDBHelper.getWritableDatabase();

        // The table is emptied only for a non-empty list. An empty list leaves it untouched.
        if (likePonents != null && likePonents.size() > 0) {
            cidatabase.execSQL("DELETE FROM speakerLikeTable");
        }
        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values = null;
            for (LikePonents likePonent : likePonents) {
                values = new ContentValues();
                values.put("id", likePonent.getEventSpeakerId());
                values.put("status", LIKED);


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
     * Writes each speaker to ponentsTable and to the full-text table ponentsFTS. When trans is
     * false, nothing is deleted first, and the rows are added to whatever is already stored for
     * the event.
     */
    public void insertPonentsList(List<Ponent> ponentListInsert, boolean trans, String eventID) {

        cidatabase = mDBHelper.getWritableDatabase();

        // Both tables are cleared for the event together, so search rows and main rows describe
        // the same set of speakers.
        if (ponentListInsert != null && ponentListInsert.size() > 0 && trans) {
            cidatabase.delete("ponentsTable",
                    "eventId = ?", new String[]{eventID});

            cidatabase.delete("ponentsFTS",
                    "eventId = ?", new String[]{eventID});
        }
        try {
            cidatabase.beginTransaction();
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
                // For example, "Ana" and "Ruiz" give "Ana Ruiz". Java string concatenation turns a
                // null part into the text "null".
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


                r = cidatabase.insertOrThrow("ponentsTable", null,
                        values);
                // Both inserts for one speaker run inside the same transaction as the rest of the
                // list.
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
     * Replaces all sessions stored for one speaker. The delete is keyed on speaker_id alone, so
     * that speaker's sessions from other events are removed too.
     */
    public void insertPonentsSessionList(ArrayList<SessionPonent> ponentListInsert, String eventID, String idPonent) {

        cidatabase = mDBHelper.getWritableDatabase();

        // The delete is skipped when the list is empty, so the speaker's previous sessions remain.
        if (ponentListInsert != null && ponentListInsert.size() > 0) {
            cidatabase.delete("sessionponentTable",
                    "speaker_id = ?", new String[]{idPonent});
        }


        try {
            cidatabase.beginTransaction();
            long r = -1;
            ContentValues values = null;
            for (SessionPonent ponent : ponentListInsert) {
                values = new ContentValues();
                values.put("id", ponent.getId());
                values.put("eventday", ponent.getEvent_day_id());
                values.put("time", ponent.getTime());
                values.put("description", ponent.getDescription());
                values.put("color", ponent.getSession_color());
                values.put("image", ponent.getSession_image());
                values.put("room", ponent.getRoom());
                values.put("title", (ponent.getTitle()));
                values.put("opening", (ponent.getOpening()));
                values.put("closing", (ponent.getClosing()));
                values.put("type", (ponent.getType()));
                values.put("max_attendee", (ponent.getMax_attendees()));
                values.put("language", (ponent.getLanguaje()));
                values.put("translation", (ponent.getTranslation_complete()));
                values.put("streamId", ponent.getEvent_stream_id());
                values.put("register_session", ponent.getRegister_per_session());
                values.put("speaker_alias", ponent.getSpeakers_alias());
                values.put("session_private", (ponent.getPrivates()));
                // speaker_id and eventid come from the arguments, not from the SessionPonent,
                // which keeps every row under the id used by the delete above.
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
     * Replaces the speakers linked to one session in ponentsessionTable. Only the basic profile
     * fields are kept, together with the session id passed in.
     */
    public void insertPonentsSessionsList(List<Ponent> ponentListInsert, String eventID, String sessionId) {

        cidatabase = mDBHelper.getWritableDatabase();

        // Speakers are cleared only for this sessionId and only when the list has entries.
        if (ponentListInsert != null && ponentListInsert.size() > 0) {
            cidatabase.delete("ponentsessionTable",
                    "sessionId = ?", new String[]{sessionId});
        }
        try {
            cidatabase.beginTransaction();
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
                // Each row is tagged with the session argument, which matches the key of the
                // delete above.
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
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }
    }

}
