package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.interfaces.IRefreshIsUserAttendeeBack;
import com.jalnono.eccore.model.MyAttendee;
import com.jalnono.eccore.model.User;

/**
 * The logged-in user, kept as a single row of userTable. The columns follow the User constructor
 * one to one: id ... long_bio, user_token, user_qr, phone, eventid (the event the user is logged
 * in to), ticketId, delegateId.
 *
 * Status of the user for an event, as used by the callers: 0 = nobody is logged in, 1 = logged in
 * but not an attendee of the event, 2 = attendee. Only 2 gives access to private items.
 */
public class ORMUser extends ORMbase {

    private static ORMUser ourInstance = new ORMUser();

    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    public static final int STATUS_NO_USER = 0;
    public static final int STATUS_NOT_ATTENDEE = 1;
    public static final int STATUS_ATTENDEE = 2;

    private ORMUser() {
    }

    /**
     * Each call replaces the shared helper with one built from the given context.
     */
    public static ORMUser getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        return ourInstance;
    }

    // ------------------------------------------------------------------------------------------
    // READS
    // ------------------------------------------------------------------------------------------

    /**
     * Returns the stored user, or null when nobody is logged in or the query fails.
     */
    public User getUser() {
        User user = null;
        try {
            database = dbHelper.getReadableDatabase();
            // Reads through the handle opened here; ORMbase leaves it open and only closes its
            // cursor.
            user = getUser(database);
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open userTable in database");
            user = null;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            user = null;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return user;
    }

    /**
     * Id of the stored user, or "" (never null) when nobody is logged in, because callers compare
     * the result with "".
     */
    public String getUserId(Context context) {
        User user = getUser();
        if (user == null) {
            return "";
        }
        return user.getId();
    }

    /**
     * 0 when nobody is logged in, 1 when the stored user is not in the stored attendees of
     * eventId, 2 when it is.
     */
    public int statusOfUserForThisEvent(String eventId, Context context) {
        return statusFromStoredData(getUser(), eventId, context);
    }

    /**
     * Answers through the listener whether the item may be opened for eventId:
     * <ul>
     * <li>an item that is not private is always allowed: onRefreshRequest(true, requestType,
     * extra);</li>
     * <li>a private item with nobody logged in: onRefreshRequestIsNotUser(0, context), which asks
     * for login;</li>
     * <li>a private item when the user is not an attendee of the event:
     * onRefreshRequestIsNotUser(1, context), which shows the attendance-required alert;</li>
     * <li>a private item for an attendee: onRefreshRequest(true, requestType, extra).</li>
     * </ul>
     * The user argument is not trusted: callers pass a field read earlier, which may be null or
     * stale, so the stored user is read again. Attendance is taken from the stored attendees
     * (attendeesTable), which the attendee requests refresh. Any unexpected failure is reported
     * with onRefreshErrorRequest(). The listener is called before this method returns.
     */
    public void statusOfUserForThisEvent(User user, boolean isPrivateItem, String eventId, Context context,
                                         IRefreshIsUserAttendeeBack listener, int requestType, String extra) {
        if (listener == null) {
            return;
        }
        if (!isPrivateItem) {
            listener.onRefreshRequest(true, requestType, extra);
            return;
        }
        int status;
        try {
            // The stored user decides: after a logout the argument can still hold the old user.
            status = statusFromStoredData(getUser(), eventId, context);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
            listener.onRefreshErrorRequest();
            return;
        }
        answer(status, listener, context, requestType, extra);
    }

    /**
     * The same answers as the online overload, for an item treated as private, decided from the
     * stored user and the stored attendees only.
     */
    public void offlineStatusOfUserForThisEvent(String eventId, Context context, IRefreshIsUserAttendeeBack listener,
                                                int requestType, String extra) {
        if (listener == null) {
            return;
        }
        int status;
        try {
            status = statusOfUserForThisEvent(eventId, context);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
            listener.onRefreshErrorRequest();
            return;
        }
        answer(status, listener, context, requestType, extra);
    }

    private int statusFromStoredData(User user, String eventId, Context context) {
        if (user == null || user.getId().equals("")) {
            return STATUS_NO_USER;
        }
        // isUserAttendee can answer null; only TRUE counts as attending.
        if (Boolean.TRUE.equals(ORMAttendee.getInstance(context).isUserAttendee(user.getId(),
                eventId == null ? "" : eventId))) {
            return STATUS_ATTENDEE;
        }
        return STATUS_NOT_ATTENDEE;
    }

    private void answer(int status, IRefreshIsUserAttendeeBack listener, Context context, int requestType,
                        String extra) {
        if (status == STATUS_ATTENDEE) {
            listener.onRefreshRequest(true, requestType, extra);
        } else if (status == STATUS_NOT_ATTENDEE) {
            listener.onRefreshRequestIsNotUser(STATUS_NOT_ATTENDEE, context);
        } else {
            listener.onRefreshRequestIsNotUser(STATUS_NO_USER, context);
        }
    }

    // ------------------------------------------------------------------------------------------
    // WRITES
    // ------------------------------------------------------------------------------------------

    /**
     * Empties userTable, which logs the user out locally.
     */
    public void deleteUser() {
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete("userTable", null, null);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null)
                database.close();
        }
    }

    /**
     * Stores the user who has just logged in, replacing any stored user. The user must already
     * carry its token. eventId is stored as the event the user logged in from ("" when logging in
     * from the events list); updateEventLogged changes it later.
     */
    public void insertUser(User user, String eventId) {
        if (user == null) {
            return;
        }
        database = dbHelper.getWritableDatabase();
        // Only one user is kept, so the old row goes first. This runs outside the transaction, as
        // in the other insert methods of this package.
        database.delete("userTable", null, null);
        try {
            database.beginTransaction();
            ContentValues values = profileValues(user);
            values.put("id", user.getId());
            values.put("user_token", user.getUser_token());
            values.put("user_qr", user.getQr());
            values.put("eventid", eventId);
            values.put("ticketId", user.getTicketId());
            values.put("delegateId", user.getDelegateType());
            database.insertOrThrow("userTable", null, values);
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null)
                database.close();
        }
    }

    /**
     * Overwrites the profile columns of the stored row with this user's id. The local state
     * columns (user_token, user_qr, eventid, ticketId, delegateId) are kept, because profile
     * replies do not carry them. A user that is not stored changes nothing.
     */
    public void updateUser(User user) {
        if (user == null) {
            return;
        }
        update(profileValues(user), user.getId());
    }

    /**
     * Copies the ticket and category of the user's attendance in eventId into ticketId and
     * delegateId. A null attendee means the user has no attendance there, so both are cleared.
     */
    public void updateCategoryAndTickedInfo(String eventId, String userId, Context context, MyAttendee attendee) {
        ContentValues values = new ContentValues();
        if (attendee != null) {
            values.put("ticketId", attendee.getTicketId());
            values.put("delegateId", attendee.getCategoryId());
        } else {
            values.put("ticketId", "");
            values.put("delegateId", "");
        }
        update(values, userId);
    }

    /**
     * Stores qr in user_qr of the user with this id.
     */
    public void updateUserQR(String qr, String userId) {
        ContentValues values = new ContentValues();
        values.put("user_qr", qr);
        update(values, userId);
    }

    /**
     * Stores eventId as the event the user is logged in to (User.getEventLoggedIn()).
     */
    public void updateEventLogged(String eventId, String userId, Context context) {
        ContentValues values = new ContentValues();
        values.put("eventid", eventId);
        update(values, userId);
    }

    /**
     * Stores a new profile picture URL for the user with this id.
     */
    public void updatePictureUser(String photoUrl, String userId) {
        ContentValues values = new ContentValues();
        values.put("photo_url", photoUrl);
        update(values, userId);
    }

    /**
     * Updates the row whose id is userId. Matching no row changes nothing.
     */
    private void update(ContentValues values, String userId) {
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            database.update("userTable", values, "id=?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
            if (database != null)
                database.close();
        }
    }

    /**
     * The profile columns, by name. id and the local state columns are left to the callers.
     */
    private ContentValues profileValues(User user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("email", user.getEmail());
        values.put("forgotten_password_time", user.getForgotten_password_time());
        values.put("created_on", user.getCreated_on());
        values.put("last_login", user.getLast_login());
        values.put("active", user.getActive());
        values.put("linkedin_id", user.getLinkedin_id());
        values.put("twitter_id", user.getTwitter_id());
        values.put("moderate", user.getModerate());
        values.put("user_alias", user.getUser_alias());
        values.put("first_name", user.getFirst_name());
        values.put("last_name", user.getLast_name());
        values.put("role", user.getRole());
        values.put("company", user.getCompany());
        values.put("linkedin_url", user.getLinkedin_url());
        values.put("twitter_user", user.getTwitter_user());
        values.put("public_account", user.getPublic_account());
        values.put("facebook_url", user.getFacebook_url());
        values.put("googleplus_url", user.getGoogleplus_url());
        values.put("site_url", user.getSite_url());
        values.put("photo_url", user.getPhoto_url());
        values.put("motto", user.getMotto());
        values.put("longitude", user.getLongitude());
        values.put("latitude", user.getLatitude());
        values.put("long_bio", user.getLong_bio());
        values.put("phone", user.getPhone());
        return values;
    }
}
