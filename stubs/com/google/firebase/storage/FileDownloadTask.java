// Stand-in for Firebase Storage (not served here): holds the snapshot of a finished download.
package com.google.firebase.storage;

public class FileDownloadTask {

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
