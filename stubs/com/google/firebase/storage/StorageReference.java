// Stand-in for Firebase Storage (not served here): one object of the local-folder bucket.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    /**
     * Copies the object into destinationFile; fails when there is no such object.
     */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        try {
            if (!object.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + object);
            }
            Files.copy(object.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        if (!object.delete()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + object));
        }
        return Tasks.forResult(null);
    }
}
