package com.google.firebase.storage;

import android.net.Uri;

/**
 * Stand-in for a Firebase Storage location (not served here).
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String childPath = path;
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                childPath = childPath.isEmpty() ? part : childPath + "/" + part;
            }
        }
        return new StorageReference(childPath);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * Uploads the content behind the Uri to this location; the task reports when it is stored.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(path, uri);
    }
}
