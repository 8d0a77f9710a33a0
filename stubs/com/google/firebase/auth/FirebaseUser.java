package com.google.firebase.auth;

/**
 * Stand-in for a Firebase Authentication user (not served here).
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
