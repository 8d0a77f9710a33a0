/*
 * Copies the content behind a Uri into a local file on a background thread and reports the outcome
 * to success or failure listeners, so code written against a Storage upload runs without any
 * network. Unlike Firebase, nothing leaves the device, and this class has no progress, pause or
 * cancel calls.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Firebase Storage upload (not served here): the content is copied into the app's
 * files directory on a worker thread, and the listeners are told on the main thread, also when
 * added after the upload ended. The download URL is the file's own file: URL.
 */
public class UploadTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private TaskSnapshot result;
    private Exception exception;

    UploadTask(final String path, final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Uri stored = store(path, uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result = new TaskSnapshot(stored);
                            for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
                                listener.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exception = e;
                            for (OnFailureListener listener : failureListeners) {
                                listener.onFailure(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static Uri store(String path, Uri uri) throws IOException {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        File file = new File(new File(context.getFilesDir(), "firebase-storage"), path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return Uri.fromFile(file);
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        if (result != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        failureListeners.add(listener);
        if (exception != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }

    /**
     * What an upload reports when it is done.
     */
    public class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
