package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.LikeSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.Stream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method reopens the shared cidatabase field and closes it before returning, so overlapping
 * calls on one instance would share and close the same handle.
 */
public class DatabaseHandler extends StaticResources {

    private static String TAG = "DatabaseHandler";
    SQLiteDatabase cidatabase = null;

    /**
     * This must be assigned before any method runs, because every method dereferences it as its
     * first step.
     */
    DatabaseHelper mDBHelper = null;

    /**
     * Stores one session like under the given status; insertOrThrow fails on a constraint
     * violation, and that failure is only logged.
     */
    public void insertSessionLike(LikeSession session, String id) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues affinityValues = new ContentValues();

            affinityValues.put("id", session.getEventSessionId());
            affinityValues.put("status", id);

            long icVal = -1;
            icVal = cidatabase.insertOrThrow("sessionLikeTable", null,
                    affinityValues);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            // The transaction is marked successful even when an insert threw, so any rows written
            // before the failure are committed.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }

    }

    /**
     * A null or empty list deletes nothing. A null list then throws inside the try, which is
     * caught and logged, so the table stays unchanged.
     */
    public void insertSessionLikeList(List<LikeSession> listSessionLike, String toEnd) {

        // if list has elements remove all likes except meeting ones ('MT' ids) and add all new elements
        cidatabase = mDBHelper.getWritableDatabase();
        if (listSessionLike != null) {
            if (listSessionLike.size() > 0) {
                // SQLite LIKE ignores ASCII case, so ids starting with 'mt' are kept as well. This
                // delete runs before the transaction begins, so it stays in effect even if the
                // inserts below fail.
                String deleteTable = "DELETE FROM sessionLikeTable WHERE id NOT LIKE 'MT%'";
                cidatabase.execSQL(deleteTable);
            }
        }

        try {
            cidatabase.beginTransaction();
            // The first failing insert ends the loop; the rows inserted before it are still
            // committed by the finally block.
            for (LikeSession meetingTime : listSessionLike) {

                ContentValues affinityValues = new ContentValues();

                affinityValues.put("id", meetingTime.getEventSessionId());
                // Every row gets the same status, toEnd, whatever the element held.
                affinityValues.put("status", toEnd);

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sessionLikeTable", null,
                        affinityValues);
            }

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }

    }

    /**
     * Replaces only this event's non-meeting sessions, so sessions of other events and meeting
     * sessions are kept.
     */
    public void insertSessionList(ArrayList<Session> listSession, String eventId) {

        // if list has elements remove the event's non-meeting sessions and add all new elements
        cidatabase = mDBHelper.getWritableDatabase();

        if (listSession != null) {
            if (listSession.size() > 0) {
                String selectQuery = "eventid = ? AND isMeeting = \"0\"";
                // This runs outside the transaction, so the old sessions are already gone if a
                // later insert fails.
                cidatabase.delete("sessionTable", selectQuery, new String[]{eventId});
            }
        }

        try {
            cidatabase.beginTransaction();
            for (Session session : listSession) {

                ContentValues affinityValues = new ContentValues();

                affinityValues.put("id", session.getId());
                affinityValues.put("eventid", eventId);
                affinityValues.put("eventday", session.getEvent_day_id());
                affinityValues.put("time", session.getTime());
                affinityValues.put("opening", session.getOpening());
                affinityValues.put("description", session.getDescription());
                affinityValues.put("shortdesc", session.getShort_description());
                affinityValues.put("room", session.getRoom());
                affinityValues.put("title", session.getTitle());
                affinityValues.put("sorder", session.getOrder());

                affinityValues.put("stream", session.getEvent_stream_id());
                affinityValues.put("closing", session.getClosing());
                affinityValues.put("rate", session.getRate());
                affinityValues.put("numspeakers", session.getNumspeakers());
                affinityValues.put("translation", session.getTranslationOf());
                // Rows written here are non-meeting, which is what the delete above matches, so
                // the next refresh removes them again.
                affinityValues.put("isMeeting", Boolean.valueOf(false));

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sessionTable", null,
                        affinityValues);

            }

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }


    }

    /*................... SPONSOR ...........*/

    public void insertSponsorLike(LikeSponsor session, String id) {

        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues affinityValues = new ContentValues();

            affinityValues.put("id", session.getSponsorId());
            affinityValues.put("status", id);

            long icVal = -1;
            icVal = cidatabase.insertOrThrow("sponsorLikeTable", null,
                    affinityValues);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }

    }

    /**
     * Unlike the session likes, this clears the whole table whenever the list has elements, with
     * no ids kept.
     */
    public void insertSponsorLikeList(List<LikeSponsor> listSessionLike, String status) {

        // if list has elements remove all from table and add all new elements
        cidatabase = mDBHelper.getWritableDatabase();
        if (listSessionLike != null) {
            if (listSessionLike.size() > 0) {
                String table = "sponsorLikeTable";
                String deleteTable = "DELETE FROM " + table;
                cidatabase.execSQL(deleteTable);
            }
        }

        try {
            cidatabase.beginTransaction();
            for (LikeSponsor meetingTime : listSessionLike) {

                ContentValues affinityValues = new ContentValues();

                affinityValues.put("id", meetingTime.getSponsorId());
                affinityValues.put("status", status);

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sponsorLikeTable", null,
                        affinityValues);
            }

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }

    }

    /**
     * The delete clears sponsors for every event, not just eventId. Each inserted row takes its
     * event from the sponsor itself, and eventId is not used.
     */
    public void insertSponsorList(ArrayList<Sponsor> arrSponsor, String eventId) {
        cidatabase = mDBHelper.getWritableDatabase();

        // An empty list leaves the existing sponsors in place. A null list skips the delete, then
        // throws inside the try, and the exception is logged.
        if (arrSponsor != null && arrSponsor.size() > 0) {
            String sql = "DELETE FROM sponsorTable";
            cidatabase.execSQL(sql);

        }

        try {
            cidatabase.beginTransaction();

            for (Sponsor sponsor : arrSponsor) {

                ContentValues affinityValues = new ContentValues();

                affinityValues.put("ig", sponsor.getId());
                affinityValues.put("eventId", sponsor.getEventId());
                affinityValues.put("title", sponsor.getTitle());
                affinityValues.put("image", sponsor.getImage());
                affinityValues.put("link", sponsor.getLink());
                affinityValues.put("facebook_url", sponsor.getFacebook_url());
                affinityValues.put("youtube_url", sponsor.getYoutube_url());
                affinityValues.put("twitter_url", sponsor.getTwitter_url());
                affinityValues.put("linkedin_url", sponsor.getLinkedin_url());
                affinityValues.put("instagram_url", sponsor.getInstagram_url());

                affinityValues.put("priority", sponsor.getPriority());
                affinityValues.put("categoryId", sponsor.getCategoryId());
                affinityValues.put("priorityType", sponsor.getType());
                affinityValues.put("description", sponsor.getDescription());

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("sponsorTable", null,
                        affinityValues);

            }

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }


    }

    /*.................... STREAM ................................*/

    public void insertStreamList(ArrayList<Stream> arrStream, String evenId) {

        cidatabase = mDBHelper.getWritableDatabase();
        if (arrStream != null) {
            if (arrStream.size() > 0) {
                String selectQuery = "eventid = ?";
                cidatabase.delete("streamTable", selectQuery, new String[]{evenId});
            }
        }

        try {
            cidatabase.beginTransaction();

            for (Stream stream : arrStream) {

                ContentValues affinityValues = new ContentValues();

                affinityValues.put("color", stream.getColor());
                affinityValues.put("eventid", stream.getEvent_id());
                affinityValues.put("id", stream.getId());
                affinityValues.put("languaje", stream.getLanguaje());
                affinityValues.put("name", stream.getName());
                affinityValues.put("sorder", stream.getOrder());
                affinityValues.put("translationof", stream.getTranslation_of());

                long icVal = -1;
                icVal = cidatabase.insertOrThrow("streamTable", null,
                        affinityValues);

            }

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }
        }


    }


    /**
     * Returns true when at least one attendee like has status 1. Returns false when there is none
     * or when the query fails.
     */
    public boolean isAnyFavoriteAttendeePending() {
        boolean value = false;
        Cursor categoryCursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            // Only status 1 counts here, while the speaker, session and sponsor checks count any
            // nonzero status.
            String sq = "SELECT  id  FROM attendeeLikeTable WHERE status=1";

            categoryCursor = cidatabase.rawQuery(sq, null);

            // A true moveToFirst already means there is at least one row; the loop only walks the
            // cursor to its end.
            if (categoryCursor != null && categoryCursor.moveToFirst() && categoryCursor.getCount() > 0) {
                while (categoryCursor.moveToNext()) ;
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
            // The database is closed before the cursor, and both are closed on every path,
            // including after a caught exception.
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (categoryCursor != null) {
                categoryCursor.close();
            }
        }
        return value;
    }

    /**
     * Returns true when any speaker like has a nonzero status. Returns false when there is none or
     * when the query fails.
     */
    public boolean isAnyFavoritePonentPending() {
        boolean value = false;
        Cursor categoryCursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            String sq = "SELECT  *  FROM speakerLikeTable WHERE status != 0";

            categoryCursor = cidatabase.rawQuery(sq, null);

            if (categoryCursor != null && categoryCursor.moveToFirst() && categoryCursor.getCount() > 0) {
                while (categoryCursor.moveToNext()) ;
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

            if (categoryCursor != null) {
                categoryCursor.close();
            }
        }
        return value;
    }

    /**
     * Returns true when any session like has a nonzero status. This includes the 'MT' rows that
     * insertSessionLikeList keeps.
     */
    public boolean isAnyFavoriteSessionPending() {
        boolean value = false;
        Cursor categoryCursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            String sq = "SELECT  *  FROM sessionLikeTable WHERE status!=0";

            categoryCursor = cidatabase.rawQuery(sq, null);

            if (categoryCursor != null && categoryCursor.moveToFirst() && categoryCursor.getCount() > 0) {
                while (categoryCursor.moveToNext()) ;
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

            if (categoryCursor != null) {
                categoryCursor.close();
            }
        }
        return value;
    }

    /**
     * Returns true when any sponsor like has a nonzero status. Returns false when there is none or
     * when the query fails.
     */
    public boolean isAnyFavoriteSponsorPending() {
        boolean value = false;
        Cursor categoryCursor = null;
        try {

            cidatabase = mDBHelper.getReadableDatabase();

            String sq = "SELECT  *  FROM sponsorLikeTable WHERE status!=0";
            categoryCursor = cidatabase.rawQuery(sq, null);

            if (categoryCursor != null && categoryCursor.moveToFirst() && categoryCursor.getCount() > 0) {
                while (categoryCursor.moveToNext()) ;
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

            if (categoryCursor != null) {
                categoryCursor.close();
            }
        }
        return value;
    }

}
