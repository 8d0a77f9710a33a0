/*
 * Wraps the app's default SharedPreferences so that values can be read and written through static
 * calls, with no instance to pass around. The typed getters read plain values. put writes any
 * String, Integer, Boolean, Float or Long. Events are stored as Gson JSON under a key built from
 * PREF_EVENT and the event id, and putEvent and getEvent share that key format. Language lists are
 * flattened into one string under "L_" plus an id and split back on read. The only shared state is
 * mode, which only put consults.
 */
package com.jalnono.eccore.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Event;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class Preferences {

    /**
     * Starts at 0 as a static int. 0 makes put use the asynchronous apply(), and any other value
     * makes it use the blocking commit().
     */
    private static int mode;

    /**
     * Key prefixes. PREF_EVENT is joined to an event id with "_", so event 42 is stored under
     * "e_42".
     */
    public static String PREF_USER = "u";
    public static String PREF_EVENT = "e";
    public static String PREF_CUSTOM_CATEGORY_EVENTS = "ec";


    /**
     * All three getters read the same default preferences file that put writes to. A key holding a
     * different type makes SharedPreferences throw ClassCastException rather than return the
     * default.
     */
    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(key, defaultValue);
    }

    /**
     * Picks the editor call from the runtime type of value, and each branch opens its own editor.
     * A null value or any other type, such as Double, matches no branch, so nothing is stored and
     * only a message is logged.
     */
    @SuppressLint("CommitPrefEdits")
    public static void put(String key, Object value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (value instanceof String) {

            if (mode == 0)
                prefs.edit().putString(key, (String) value).apply();
            else
                prefs.edit().putString(key, (String) value).commit();

        } else if (value instanceof Integer) {

            if (mode == 0)
                prefs.edit().putInt(key, (Integer) value).apply();
            else
                prefs.edit().putInt(key, (Integer) value).commit();

        } else if (value instanceof Boolean) {

            if (mode == 0)
                prefs.edit().putBoolean(key, (Boolean) value).apply();
            else
                prefs.edit().putBoolean(key, (Boolean) value).commit();

        } else if (value instanceof Float) {

            if (mode == 0)
                prefs.edit().putFloat(key, (Float) value).apply();
            else
                prefs.edit().putFloat(key, (Float) value).commit();

        } else if (value instanceof Long) {

            if (mode == 0)
                prefs.edit().putLong(key, (Long) value).apply();
            else
                prefs.edit().putLong(key, (Long) value).commit();

        } else {
            // Reached for null as well, since instanceof is false for null.
            Utils.printMessage("UNKNOWN TYPE OF VALUE");
        }
    }

    /**
     * Returns null when context is null and when nothing is stored. An empty string counts as
     * absent because it is the default passed to getString.
     */
    public static Event getEvent(String eventId, Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new GsonBuilder().create();
            String event = prefs.getString(PREF_EVENT + "_" + eventId, "");
            if (!event.equals("")) {
                return gson.fromJson(event, Event.class);
            }
        }
        return null;
    }

    /**
     * Always uses apply(), whatever mode holds. It overwrites any earlier JSON for the same event
     * id, so getEvent reads back the latest version.
     */
    public static void putEvent(Event event, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gsonParser = new GsonBuilder().create();
        String json = gsonParser.toJson(event);
        prefs.edit().putString(PREF_EVENT + "_" + event.getId(), json).apply();
    }

    /**
     * Stores the list as one string through put, so mode decides between apply and commit here.
     */
    public static void putLanguages(ArrayList<String> languages, String id, Context context) {
        // ArrayList.toString gives "[es, en]", and stripping the brackets leaves "es, en". An
        // empty list gives "[]" and then "", which getLanguages reads back as an empty list.
        String allLanguages = languages.toString()
                .replaceAll("\\[", "").trim()
                .replaceAll("]", "").trim();
        Preferences.put("L_"+id, allLanguages, context);
    }

    /**
     * Splits on "," and the spaces after it, so "es, en" gives "es" and "en". When nothing is
     * stored, the list is empty.
     */
    public static ArrayList<String> getLanguages(String id, Context context) {
        String allLanguages = Preferences.getString("L_"+id, "", context);
        if (allLanguages.equals("")) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(allLanguages.split(",\\s*")));
    }
}
