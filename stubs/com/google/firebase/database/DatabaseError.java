// Stand-in for Firebase Realtime Database (not served here): the reason a listener was cancelled.
// The in-memory tree never cancels one.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;

    DatabaseError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
