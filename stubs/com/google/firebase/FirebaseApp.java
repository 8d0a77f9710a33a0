package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's core (not served here): the app's stand-ins need no set-up, so this
 * only hands back the app object.
 */
public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
