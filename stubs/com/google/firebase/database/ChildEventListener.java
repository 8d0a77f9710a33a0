package com.google.firebase.database;

/**
 * Stand-in for Firebase's listener of the children at a location (not served here).
 * previousChildName is the key of the child before this one in the query's order, null for the
 * first.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
