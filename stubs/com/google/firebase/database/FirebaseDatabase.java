package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the Firebase Realtime Database (not served here): one in-memory JSON tree for the
 * process. Values are maps (children by key), lists, strings, numbers (Long when whole, else
 * Double) and booleans; an empty map is no value, as in Firebase. Listeners are called on the main
 * thread, once when added and again after every change under their location.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * The 64 characters of Firebase push ids, in ASCII order so that ids sort as their times do.
     */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Random random = new Random();
    private long lastPushTime = 0L;
    private final int[] lastRandChars = new int[12];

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
            node = DataSnapshot.childOf(node, key);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Writes value at path (null removes it) and tells every listener whose location lies on the
     * changed path.
     */
    void set(List<String> path, Object value) {
        synchronized (this) {
            write(path, value);
        }
        notifyChange(path);
    }

    /**
     * Writes several values below path at once (keys may be paths), then tells the listeners once.
     */
    void update(List<String> path, Map<String, Object> children) {
        synchronized (this) {
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                write(DatabaseReference.append(path, entry.getKey()), DatabaseReference.toTree(entry.getValue()));
            }
        }
        notifyChange(path);
    }

    @SuppressWarnings("unchecked")
    private void write(List<String> path, Object value) {
        if (value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            value = null;
        }
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (child instanceof List) {
                child = DataSnapshot.listToMap((List<?>) child);
                node.put(path.get(i), child);
            } else if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // A parent left without children has no value any more, as in Firebase.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    private void notifyChange(List<String> path) {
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

    /**
     * A new child key as Firebase makes it: 8 characters of the time in milliseconds, then 12
     * random ones, increased by one instead when the time has not moved, so that keys sort in the
     * order they were made.
     */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now <= lastPushTime;
        if (duplicateTime) {
            now = lastPushTime;
        }
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(new String(timeChars));
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) {
                lastRandChars[i] = 0;
            }
            if (i >= 0) {
                lastRandChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id.append(PUSH_CHARS.charAt(lastRandChars[i]));
        }
        return id.toString();
    }
}
