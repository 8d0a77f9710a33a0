package com.jalnono.eccore.manager;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The app's access to Firebase: its sign-in and its database.
 */
public class FirebaseManager {

    private static FirebaseManager ourInstance = new FirebaseManager();

    private FirebaseManager() {
    }

    public static FirebaseManager getInstance() {
        return ourInstance;
    }

    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }
}
