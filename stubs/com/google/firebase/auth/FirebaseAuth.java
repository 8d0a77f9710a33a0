package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, a sign-in service that is not served here. Only the
 * members the app calls.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Nobody is signed in to the stand-in, so there is nothing to sign out.
     */
    public void signOut() {
    }
}
