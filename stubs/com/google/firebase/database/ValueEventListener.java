// Stand-in for Firebase Realtime Database (not served here): what a listener of a location is told.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
