/*
 * Adds a session to the device calendar as an event, for attendees only, and handles the
 * permission and user-status branches. addToCalendar first checks the user's status for the event.
 * It then picks a target calendar through getCalendarForSession and builds the start and end times
 * in the event's time zone. It inserts the row unless sessionExistInCalendar finds an instance
 * with the same title in that time window. When a calendar permission is missing, it is requested
 * from the activity and nothing is inserted, so the user has to trigger the action again after
 * granting it. Users who are not logged in, or who are not attendees, get an alert instead.
 */
package com.jalnono.eccore.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.jalnono.eccore.R;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.model.CalendarModel;
import com.jalnono.eccore.model.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarManager {

    /**
     * context must be an Activity because permission requests need one, while ctx is used for the
     * event lookup and the alerts. A status other than the three handled values falls through
     * every branch and does nothing.
     */
    public static void addToCalendar(Activity context, Session session, String eventID, IUserRegistrationBack listener, Context ctx){

        // The time zone id comes from the stored event, and both calendars below use it so that
        // the session's wall-clock hours map to the right instants.
        TimeZone timeZone = TimeZone.getTimeZone(ORMevents.getInstance(ctx).getEventById(eventID).getTimezone());
        int statusCheck = ORMUser.getInstance(context.getApplicationContext()).statusOfUserForThisEvent(eventID, context.getApplicationContext());
        // status 2: attendee, 0: not logged in, 1: not an attendee
        if (statusCheck == ORMUser.STATUS_ATTENDEE ){
            // A CalendarModel with a null name or id means no calendar was found or a permission
            // was missing. Each getCalendarForSession call here runs the calendar query again.
            if (getCalendarForSession(context).getName()!= null && getCalendarForSession(context).getId()!= null) {
                long calID = Long.parseLong(getCalendarForSession(context).getId());
                long startMilliSec = 0;
                long endMilliSec = 0;

                Calendar bcal = Calendar.getInstance();
                bcal.setTimeZone(timeZone);
                // Calendar months are zero-based, hence the minus-one month, so month 3 is passed
                // as 2. Seconds and milliseconds keep the values that getInstance set.
                bcal.set(session.getSessionYear(), session.getSessionMonthMinusOne(), session.getSessionDay(),
                        session.getSessionOpenHour(), session.getSessionOpenMinutes());
                startMilliSec = bcal.getTimeInMillis();

                Calendar ecal = Calendar.getInstance();
                ecal.setTimeZone(timeZone);
                ecal.set(session.getSessionYear(), session.getSessionMonthMinusOne(), session.getSessionDay(),
                        session.getSessionCloseHour(), session.getSessionCloseMinutes());
                endMilliSec = ecal.getTimeInMillis();

                ContentResolver contentResolver = context.getContentResolver();

                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, startMilliSec);
                values.put(CalendarContract.Events.DTEND, endMilliSec);
                values.put(CalendarContract.Events.TITLE, session.getTitle());
                values.put(CalendarContract.Events.DESCRIPTION, session.getDescription());
                values.put(CalendarContract.Events.CALENDAR_ID, calID);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

                // Write permission is checked again at insert time. If it is missing, it is
                // requested with code 1 and nothing is inserted on this call.
                int permissionCheck = ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_CALENDAR);
                if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_CALENDAR}, 1);
                } else {

                    // Duplicates are detected by title within the session's time window only, not
                    // by calendar or description.
                    if (sessionExistInCalendar(context, session, ctx, eventID)) {
                        Toast.makeText(context.getApplicationContext(), R.string.session_already_exist_in_the_calendar, Toast.LENGTH_SHORT).show();
                    } else {
                        contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
                        Toast.makeText(context.getApplicationContext(), R.string.session_added_to_cal, Toast.LENGTH_SHORT).show();
                    }
                }
            }else Toast.makeText(context.getApplicationContext(), R.string.null_calendar, Toast.LENGTH_SHORT).show();
        }else if (statusCheck == ORMUser.STATUS_NO_USER){
            BaseService.showAlertUserLogged(ctx.getString(R.string.you_must_be_logged), listener,ctx);
        }else if(statusCheck == ORMUser.STATUS_NOT_ATTENDEE){
            BaseService.showAlertNotAttendee(ctx);
        }

    }


    /**
     * Prefers the first calendar, in cursor order, whose display name looks like an email address,
     * and otherwise the first other calendar. Without both read and write permission it requests
     * them and returns a model with null fields. It returns the same null model when no calendars
     * exist.
     */
    private static CalendarModel getCalendarForSession(Activity context) {

        ArrayList<CalendarModel> userCalendars = new ArrayList<>();
        ArrayList<CalendarModel> accountCalendars = new ArrayList<>();
        int permissionCheck = ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_CALENDAR);
        int permissionCheckRead = ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR);

        //Request permissions if they haven't been granted
        if(permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 for read and 1 for write match the codes used elsewhere in this
            // class.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALENDAR}, 2);
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_CALENDAR}, 1);
        } else {
            String[] proj = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
            Uri calendars = Uri.parse("content://com.android.calendar/calendars");

            Cursor cursor = context.getContentResolver().query(calendars, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int calName_col = cursor.getColumnIndex(proj[1]);
                int calId_col = cursor.getColumnIndex(proj[0]);
                String calName = "";
                String calId = "";

                do {
                    calId = cursor.getString(calId_col);
                    calName = cursor.getString(calName_col);

                    // Names shaped like an account address go to the preferred list, and any other
                    // display name goes to the fallback list.
                    if (isEmail(calName)) {
                        userCalendars.add(new CalendarModel(calName, calId));
                    } else {
                        accountCalendars.add(new CalendarModel(calName, calId));
                    }

                } while (cursor.moveToNext());

                cursor.close();
            }
        }
        if (userCalendars.size() != 0) {
            return userCalendars.get(0);
        } else if(accountCalendars.size() != 0) {
            return accountCalendars.get(0);
        }
        else return new CalendarModel(null,null);

    }

    private static boolean isEmail(String value) {

        Pattern emailPattern =  Pattern.compile("^[(a-zA-Z-0-9-\\_\\+\\.)]+@[(a-z-A-z)]+\\.[(a-zA-z)]{2,3}$");
        Matcher match= emailPattern.matcher(value);
        return match.matches();

    }


    /**
     * Returns true when any calendar instance overlapping the session's start-to-end window has
     * exactly the session title. When read permission is missing, it requests it and returns true,
     * so addToCalendar shows the "already exists" message and skips the insert.
     */
    private static Boolean sessionExistInCalendar(Activity context, Session session, Context ctx, String eventID){

        TimeZone timeZone = TimeZone.getTimeZone(ORMevents.getInstance(ctx).getEventById(eventID).getTimezone());
        long startMillis = 0;
        long endMillis   = 0;
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeZone(timeZone);  // time zone of the event

        startCal.set(session.getSessionYear(), session.getSessionMonthMinusOne(), session.getSessionDay(),
                session.getSessionOpenHour(), session.getSessionOpenMinutes());
        startMillis = startCal.getTimeInMillis();

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeZone(timeZone);

        endCal.set(session.getSessionYear(), session.getSessionMonthMinusOne(), session.getSessionDay(),
                session.getSessionCloseHour(), session.getSessionCloseMinutes());
        endMillis = endCal.getTimeInMillis();

        int permissionCheck = ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALENDAR}, 2);
        } else {
            String[] INSTANCE_PROJECTION = new String[] {
                    CalendarContract.Instances.TITLE
            };

            ContentResolver cr = context.getContentResolver();
            String[] args = new String[] {
                    session.getTitle()
            };
            String selection = CalendarContract.Instances.TITLE + " = ?";

            Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            // The Instances query takes its range from the URI, with begin then end in
            // milliseconds, and recurring events are expanded into individual instances.
            ContentUris.appendId(eventsUriBuilder, startMillis);
            ContentUris.appendId(eventsUriBuilder, endMillis);

            Cursor cursor = cr.query(eventsUriBuilder.build(), INSTANCE_PROJECTION, selection, args, null);

            ArrayList<String> titles = new ArrayList<>();
            if(cursor != null){
                while (cursor.moveToNext()) {
                    titles.add(cursor.getString(0));
                }
                cursor.close();
            } else {
                System.out.print("EMPTY CURSOR");
            }
            // Any matching title counts as a duplicate, even one from a different calendar than
            // the target.
            if (titles.size() != 0) {
                return true;
            } else return false;
        }
        return true;

    }
}
