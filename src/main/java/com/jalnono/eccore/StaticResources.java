/*
 * Holds the app's screen state codes and the argument key strings that fragments are passed. The
 * fields are static but not final, so any code can reassign one, and every later reader sees the
 * new value.
 */
package com.jalnono.eccore;

/**
 * Defined constants for managing all statics  resources in the application.
 */

public class StaticResources {

    //States
    public static int STATE_MENU = 2;
    /**
     * The state numbers are not consecutive: 4, 15 and 16 are skipped here.
     */
    public static int STATE_ATTENDEES = 3;
    public static int STATE_CHAT = 5;
    public static int STATE_AGENDA = 6;
    public static int STATE_SPEAKERS = 7;
    public static int STATE_EXHIBITORS = 8;
    public static int STATE_SPONSOR = 9;
    public static int STATE_MYFAVS_ATTENDEES = 10;
    public static int STATE_MYFAVS_SPEAKERS = 11;
    public static int STATE_MYFAVS_SPONSORS = 12;
    public static int STATE_MYPROFILE = 13;
    public static int STATE_MYFAVS_ESHIBITORS = 14;
    public static int STATE_MYLEADS = 17;
    public static int STATE_MYSCHEDULE = 27;
    public static int STATE_QR = 26;

    //Fragment_StreamFilter Parameters
    public static String FRAGMENT_STREAMFILTER_PARAM_EVENTID = "eventID";
    /**
     * The event key has the text "eventID", the same as the Attendees, OnetwoOne and Web event
     * keys.
     */
    public static String FRAGMENT_STREAMFILTER_PARAM_STREAMSELECTEDID = "streamID";


    //Fragment_Attendees Parameters
    public static String FRAGMENT_ATTENDEES_PARAM_EVENTID = "eventID";
    public static String FRAGMENT_ATTENDEES_PARAM_PAGINATION = "pagination";
    public static String FRAGMENT_ATTENDEES_PARAM_NOTES = "notes";
    public static String FRAGMENT_ATTENDEES_PARAM_ISFIRST="isFirst";

    //Fragment_OnetwoOne Parameters
    public static String FRAGMENT_ONETWOONE_PARAM_EVENTID = "eventID";
    /**
     * Has the same text as FRAGMENT_WEB_PARAM_WEB, so both names read and write the same argument
     * entry.
     */
    public static String FRAGMENT_ONETWOONE_PARAM_WEB = "web";

    //Fragment_Web Parameters
    public static String FRAGMENT_WEB_EVENTID = "eventID";
    public static String FRAGMENT_WEB_PARAM_WEB = "web";

    //Fragment_EventsWithCategory parameters
    public static String FRAGMENT_EVENT_WITH_CATEGORY="categoryId";
    public static String FRAGMENT_EVENT_WITH_FILTER_STATUS="filterstatus";


}
