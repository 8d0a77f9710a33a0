package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase query (not served here): a location, its children ordered by key (the
 * default) or by a child, optionally starting or ending at a value and limited to the last ones.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    String orderByChild;
    boolean orderByKey;
    Object startAt;
    Object endAt;
    Integer limitToLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByChild = orderByChild;
        query.orderByKey = orderByKey;
        query.startAt = startAt;
        query.endAt = endAt;
        query.limitToLast = limitToLast;
        return query;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderByChild = child;
        query.orderByKey = false;
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderByKey = true;
        query.orderByChild = null;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.startAt = value;
        return query;
    }

    /**
     * Keeps the children up to this key (ordered by key) or this child value.
     */
    public Query endAt(String value) {
        Query query = copy();
        query.endAt = value;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitToLast = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        add(new Registration(this, listener, false));
        return listener;
    }

    /**
     * The listener hears the current value once, then is dropped.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        add(new Registration(this, listener, true));
    }

    /**
     * The listener hears each current child as added, then every child added, changed or removed.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        add(new ChildRegistration(this, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void add(Registration registration) {
        database.registrations.add(registration);
        database.deliver(registration);
    }

    private void remove(Object listener) {
        for (Registration registration : new ArrayList<>(database.registrations)) {
            if (registration.listener == listener) {
                database.registrations.remove(registration);
            }
        }
    }

    /**
     * The current value of this query: a copy of the children that pass the filters, in the
     * query's order (nested children in key order).
     */
    DataSnapshot snapshot() {
        Object value = DataSnapshot.copy(database.get(path));
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (value instanceof List && startAt == null && endAt == null && limitToLast == null) {
            // read whole, a list comes back as a list, as Firebase gives back array-like nodes
            return new DataSnapshot(new DatabaseReference(database, path), key, value);
        }
        if (value instanceof List) {
            value = DataSnapshot.listToMap((List<?>) value);
        }
        if (value instanceof Map) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
            entries.sort(order());
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> entry : entries) {
                Object sortValue = sortValue(entry);
                if ((startAt == null || compareValues(sortValue, startAt) >= 0)
                        && (endAt == null || compareValues(sortValue, endAt) <= 0)) {
                    kept.add(entry);
                }
            }
            if (limitToLast != null && kept.size() > limitToLast) {
                kept = kept.subList(kept.size() - limitToLast, kept.size());
            }
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : kept) {
                ordered.put(entry.getKey(), entry.getValue());
            }
            value = ordered.isEmpty() ? null : ordered;
        }
        return new DataSnapshot(new DatabaseReference(database, path), key, value);
    }

    /**
     * What a child is ordered and filtered by: its key, or the value of the ordering child.
     */
    private Object sortValue(Map.Entry<String, Object> entry) {
        if (orderByChild == null) {
            return entry.getKey();
        }
        return DataSnapshot.childOf(entry.getValue(), orderByChild);
    }

    private Comparator<Map.Entry<String, Object>> order() {
        return (a, b) -> {
            if (orderByChild != null) {
                int byChild = compareValues(sortValue(a), sortValue(b));
                if (byChild != 0) {
                    return byChild;
                }
            }
            return compareKeys(a.getKey(), b.getKey());
        };
    }

    /**
     * Firebase's key order: keys that are 32-bit integers first, by number, then the others as
     * strings.
     */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Firebase's value order: no value, false, true, numbers, strings, then objects.
     */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (Boolean.FALSE.equals(value)) {
            return 1;
        }
        if (Boolean.TRUE.equals(value)) {
            return 2;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    static class Registration {
        final Query query;
        final Object listener;
        final boolean once;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        /**
         * A change at path concerns this listener when one location contains the other.
         */
        boolean isOn(List<String> changed) {
            int n = Math.min(changed.size(), query.path.size());
            return changed.subList(0, n).equals(query.path.subList(0, n));
        }

        void fire() {
            if (once) {
                query.database.registrations.remove(this);
            }
            ((ValueEventListener) listener).onDataChange(query.snapshot());
        }
    }

    /**
     * Remembers the children it last reported, to tell the listener what changed since.
     */
    static class ChildRegistration extends Registration {
        private Map<String, Object> reported = new LinkedHashMap<>();

        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener, false);
        }

        @Override
        void fire() {
            ChildEventListener childListener = (ChildEventListener) listener;
            DataSnapshot snapshot = query.snapshot();
            Map<String, Object> current = new LinkedHashMap<>();
            if (snapshot.getValue() instanceof Map) {
                current.putAll((Map<String, Object>) snapshot.getValue());
            }
            Map<String, Object> before = reported;
            reported = current;
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    childListener.onChildRemoved(new DataSnapshot(query.getRef().child(entry.getKey()), entry.getKey(), entry.getValue()));
                }
            }
            String previousKey = null;
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                DataSnapshot child = snapshot.child(entry.getKey());
                if (!before.containsKey(entry.getKey())) {
                    childListener.onChildAdded(child, previousKey);
                } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                    childListener.onChildChanged(child, previousKey);
                }
                previousKey = entry.getKey();
            }
        }
    }
}
