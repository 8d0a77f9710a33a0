package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase query (not served here): a location, optionally ordered by a child and
 * starting at a value.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    String orderByChild;
    Double startAt;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByChild = orderByChild;
        query.startAt = startAt;
        return query;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderByChild = child;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.startAt = value;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(this, listener);
        database.registrations.add(registration);
        database.deliver(registration);
        return listener;
    }

    /**
     * The current value of this query: the children that pass the filter, ordered by the child
     * the query is ordered by.
     */
    DataSnapshot snapshot() {
        Object value = database.get(path);
        if (orderByChild != null && value instanceof Map) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Object child = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderByChild) : null;
                if (startAt == null || (child instanceof Number && ((Number) child).doubleValue() >= startAt)) {
                    entries.add(entry);
                }
            }
            entries.sort((a, b) -> Double.compare(order(a.getValue()), order(b.getValue())));
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : entries) {
                ordered.put(entry.getKey(), entry.getValue());
            }
            value = ordered;
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        return new DataSnapshot(new DatabaseReference(database, path), key, value);
    }

    private double order(Object node) {
        Object child = node instanceof Map ? ((Map<?, ?>) node).get(orderByChild) : null;
        return child instanceof Number ? ((Number) child).doubleValue() : Double.NEGATIVE_INFINITY;
    }

    static class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * A change at path concerns this listener when one location contains the other.
         */
        boolean isOn(List<String> changed) {
            int n = Math.min(changed.size(), query.path.size());
            return changed.subList(0, n).equals(query.path.subList(0, n));
        }

        void fire() {
            listener.onDataChange(query.snapshot());
        }
    }
}
