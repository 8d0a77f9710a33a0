package com.jalnono.eccore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jalnono.eccore.database.ORMLanguages;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.model.Event;

import java.util.ArrayList;
import java.util.Locale;

/**
 *  This class control the idiom displayed in each event, checks the device locale and compares it to the idioms available in the database,
 *  if the locale matches with a valid idiom, it loads this locale to the app, if not, the locale will be set "EN" or based on the default idiom
 */
public class Translation {

    /**
     * Compares case-insensitively with "events" and returns the localized action label. Any other
     * key comes back unchanged. The key must not be null.
     */
    public static String getMenuStringFromAction(Context context, String key){



        Resources resources=context.getResources();
        if(key.toUpperCase().equals("events".toUpperCase())){
            return  resources.getString(R.string.ACTION_EVENTS);
        }else{
            return key;
        }

    }


    /**
     * Sets the language of the app for showing the content in it
     *
     * @param context Context of the Activity where this function is running
     */
    public static void setLanguage(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String lclSelectedLanguage = preferences.getString("language", "");
        boolean isMultiEvent = preferences.getBoolean("ismultievent", false);
        String eventId = preferences.getString("eventId", "");
        String language = Locale.getDefault().getLanguage().toLowerCase();
        boolean getLangFromDevice = false;

        ORMLanguages orm = ORMLanguages.getInstance(context);
        String sysLang = language;
        ArrayList<String> listLangEvent = orm.getLanguagesFromEvent(eventId);
        Event ev = ORMevents.getInstance(context).getEventById(eventId);

        // The loop stops at the first entry that selects the device language. Later entries are
        // then not examined.
        for (int i = 0; Boolean.FALSE.equals(getLangFromDevice) && i < listLangEvent.size(); i++) {
            String lang = listLangEvent.get(i);
            // Square brackets and surrounding blanks are removed before comparing, so "[es]" is
            // compared as "es". Entries left empty are skipped.
            lang = lang.replace("[", "").trim().replace("]", "").trim();
            if (!lang.equals("")) {
                // In multi-event mode with no event id stored, any non-empty entry keeps the
                // device language.
                if (lang.toLowerCase().equals(language) || (isMultiEvent && eventId.equals(""))) {
                    getLangFromDevice = true;
                    sysLang = language;
                } else if (ev != null) {

                    // If the event offers English use it, otherwise use the event's default language.
                    if (listLangEvent.contains("EN")) {
                        sysLang = "EN";
                    } else {
                        sysLang = ev.getDefault_languaje();
                    }
                }
            }
        }

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // A language already stored in preferences wins. sysLang is used only when none is stored,
        // and not at all when it is null.
        if (lclSelectedLanguage.equals("") && sysLang != null) {
            lclSelectedLanguage = sysLang.toLowerCase();
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // "cn" is mapped to the Locale language "zh".
            if (lclSelectedLanguage.toLowerCase().equals("cn")) {

                conf.setLocale(new Locale("zh"));
            } else {
                conf.setLocale(new Locale(lclSelectedLanguage));
            }
            res.updateConfiguration(conf, dm);
        } else {
            // On releases before API 17, the locale is set through the Configuration field on a
            // copy instead of setLocale.
            Configuration config = new Configuration(conf);
            config.locale = new Locale(lclSelectedLanguage);

            res.updateConfiguration(config, res.getDisplayMetrics());
        }








    }



    /**
     * A non-empty forcedLanguage overrides both the stored selection and the device language. When it
     * is empty, the stored value applies, then the device language. forcedLanguage must not be null.
     */
    public static void setLanguage(Context context, String forcedLanguage) {

        SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String lclSelectedLanguage = preferences.getString("language", "");
        boolean isMultiEvent = preferences.getBoolean("ismultievent", false);
        String eventId = preferences.getString("eventId", "");
        String language = Locale.getDefault().getLanguage().toLowerCase();
        boolean getLangFromDevice = false;

        ORMLanguages orm = ORMLanguages.getInstance(context);
        ArrayList<String> listLangEvent = orm.getLanguagesFromEvent(eventId);

        for (int i = 0; Boolean.FALSE.equals(getLangFromDevice) && i < listLangEvent.size(); i++) {
            String lang = listLangEvent.get(i);
            if (lang.toLowerCase().equals(language) || (isMultiEvent && eventId.equals(""))) {
                getLangFromDevice = true;
            }
        }

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        if (lclSelectedLanguage.equals("")) {
            lclSelectedLanguage = language.toLowerCase();
        }
        if (!forcedLanguage.equals("")) {

            lclSelectedLanguage = forcedLanguage.toLowerCase();

        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (lclSelectedLanguage.toLowerCase().equals("cn")) {

                conf.setLocale(new Locale("zh"));
            } else {
                conf.setLocale(new Locale(lclSelectedLanguage));
            }
            res.updateConfiguration(conf, dm);
        } else {
            Configuration config = new Configuration(conf);
            config.locale = new Locale(lclSelectedLanguage);

            res.updateConfiguration(config, res.getDisplayMetrics());
        }

    }



    /**
     * Returns result unchanged.
     */
    public static String getMenuString(String idComponent, Context context, String result) {
        return result;
    }
}
