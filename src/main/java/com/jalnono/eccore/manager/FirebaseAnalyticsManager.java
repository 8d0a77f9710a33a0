/*
 * Holds one analytics client and writes named Firebase events through it. getInstance must run
 * before logging, because it is what sets the client field; each call rebinds that field from the
 * given context. updateFirebaseOpenOrInstall writes a parameterless app_open or app_install event.
 * logEvent writes a screen_view event with three string parameters.
 */
package com.jalnono.eccore.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics of the app: its first open or install, and the screens and menu entries used, each
 * with the event it belongs to.
 */
public class FirebaseAnalyticsManager {

    /**
     * The menu and screen constants are final instance fields rather than static ones, so they are
     * read through the object that getInstance returns.
     */
    public final String MENU_LEADS = "menu_leads";
    public final String MENU_ATTENDEES = "menu_attendees";
    public final String MENU_SPEAKERS = "menu_speakers";
    public final String MENU_EXHIBITORS = "menu_exhibitors";
    public final String MENU_SPONSORS = "menu_sponsors";
    public final String MENU_QR = "menu_qr";
    public final String MENU_PS = "menu_post_survey";
    public final String MENU_AGENDA = "menu_agenda";
    public final String MENU_MYAGENDA = "menu_my_agenda";
    public final String MENU_MYPROFILE = "menu_my_profile";
    public final String MENU_EVENTS = "menu_events";
    public final String MENU_MYFAVS = "menu_my_favourites";
    public final String MENU_FLOOR_MAP = "menu_floor_map";
    public final String MENU_FEED = "menu_feed";
    public final String MENU_CHAT = "menu_chat";
    public final String MENU_TAB = "menu_tab";
    public final String MENU_ONETOONE = "menu_one_to_one";
    public final String MENU_LOGIN = "menu_login";
    public final String AGENDA_GENERAL_DETAIL = "agenda_general_detail";

    /**
     * Created once when the class loads, and the constructor is private, so every caller shares
     * this object and its client field.
     */
    private static FirebaseAnalyticsManager ourInstance = new FirebaseAnalyticsManager();
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsManager() {
    }

    public static FirebaseAnalyticsManager getInstance(Context context) {
        // Runs on every call, so the client in use is the one built from the context of the most
        // recent caller.
        ourInstance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return ourInstance;
    }

    /**
     * true: the app came to the foreground; false: it was opened for the first time after install.
     */
    public void updateFirebaseOpenOrInstall(boolean isOpen) {
        // The empty Bundle means these two events carry no parameters.
        mFirebaseAnalytics.logEvent(isOpen ? "app_open" : "app_install", new Bundle());
    }

    /**
     * Each call logs one screen_view event. Its screen, event and entity parameters hold the three
     * arguments as given, with no trimming or null checks.
     */
    public void logEvent(String screenName, String eventTitle, String entity) {
        Bundle bundle = new Bundle();
        bundle.putString("screen", screenName);
        bundle.putString("event", eventTitle);
        bundle.putString("entity", entity);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }
}
