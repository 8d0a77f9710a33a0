package com.google.firebase.database;

/**
 * Stand-in for Firebase's listener of the value at a location (not served here).
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
