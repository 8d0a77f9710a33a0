package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database (not served here): one in-memory JSON tree for the
 * process. Values are maps (children by key), strings, numbers and booleans. Listeners are called
 * on the main thread, once when added and again after every change under their location.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The tree lives in memory only, so there is nothing to persist.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * Writes value at path (null removes it) and tells every listener whose location lies on the
     * changed path.
     */
    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        synchronized (this) {
            Map<String, Object> node = root;
            for (int i = 0; i < path.size() - 1; i++) {
                Object child = node.get(path.get(i));
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(path.get(i), child);
                }
                node = (Map<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
            } else {
                node.put(last, value);
            }
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.isOn(path)) {
                deliver(registration);
            }
        }
    }

    void deliver(final Query.Registration registration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registrations.contains(registration)) {
                    registration.fire();
                }
            }
        });
    }
}
