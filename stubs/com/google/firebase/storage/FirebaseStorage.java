// Stand-in for Firebase Storage (not served here): a small working replacement whose bucket is a
// local folder, named by the system property "replace.storage.dir" (default: replace-storage under
// the temporary folder). An object "images/x.jpg" is the file images/x.jpg in that folder.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static final String BUCKET_DIR_PROPERTY = "replace.storage.dir";

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty(BUCKET_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "replace-storage").getPath())));
    }

    public StorageReference getReference(String location) {
        return new StorageReference(new File(bucket, location));
    }

    /**
     * Takes "gs://bucket/path" and names the object at path in this bucket.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        int pathStart = fullUrl.indexOf('/', "gs://".length());
        if (!fullUrl.startsWith("gs://") || pathStart < 0) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        return getReference(fullUrl.substring(pathStart + 1));
    }
}
