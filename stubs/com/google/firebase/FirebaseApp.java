package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's core (not served here): it keeps the application context the other
 * stand-ins need (Storage keeps its files under it).
 */
public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private Context applicationContext;

    public static FirebaseApp initializeApp(Context context) {
        INSTANCE.applicationContext = context.getApplicationContext();
        return INSTANCE;
    }

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    /**
     * Null until initializeApp has run.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
