package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage (not served here): files are kept in the app's own files
 * directory, under firebase-storage/.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
