package com.jalnono.eccore.database;

import android.content.Context;

import com.jalnono.eccore.model.Languages;
import com.jalnono.eccore.utilities.Preferences;

import java.util.ArrayList;

/**
 * Access to the languages of each event, kept in the preferences
 */
public class ORMLanguages extends ORMbase {

    private static ORMLanguages ourInstance = new ORMLanguages();
    private static DatabaseHandler.DatabaseHelper dbHelper = null;
    private static Context mContext = null;

    /**
     * Singleton
     */
    private ORMLanguages() {
    }

    /**
     * Instance this class
     *
     * @param context Context
     * @return Instance of the class
     */
    public static ORMLanguages getInstance(Context context) {
        dbHelper = new DatabaseHandler(context).getData();
        // Kept statically, so both methods use the context from the latest getInstance call.
        mContext = context;
        return ourInstance;
    }

    /**
     * Get Languages from Event
     *
     * @param eventId Event id
     * @return Languages
     */
    public ArrayList<String> getLanguagesFromEvent(String eventId) {
        // Reads from preferences keyed by event id, not from the database.
        return Preferences.getLanguages(eventId, mContext);
    }

    /**
     * Insert Languages
     *
     * @param languages Languages
     * @param eventId   Event id
     */
    public void insertLanguages(ArrayList<Languages> languages, String eventId) {
        ArrayList<String> langs = new ArrayList<>();
        // Only each language's id is stored, in list order; the language objects themselves are
        // not kept.
        for (Languages language : languages) {
            langs.add(language.getId());
        }
        Preferences.putLanguages(langs, eventId, mContext);

    }
}
