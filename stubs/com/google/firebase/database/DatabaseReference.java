package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase database location (not served here).
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, append(path, pathString));
    }

    static List<String> append(List<String> path, String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return childPath;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * A new child whose key sorts after every key pushed before it; nothing is written until a
     * value is set on it.
     */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /**
     * Stores a value; a bean is stored as the tree of its fields, as Firebase maps it.
     */
    public void setValue(Object value) {
        database.set(path, toTree(value));
    }

    /**
     * Sets each given child (a key or a relative path) and leaves the other children as they are.
     */
    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }

    public void removeValue() {
        database.set(path, null);
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        Gson gson = new Gson();
        return normalize(value instanceof Number ? value : gson.fromJson(gson.toJson(value), Object.class));
    }

    /**
     * Numbers as Firebase gives them back: Long when whole, else Double.
     */
    private static Object normalize(Object node) {
        if (node instanceof Number) {
            double d = ((Number) node).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        if (node instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object child : (List<?>) node) {
                list.add(normalize(child));
            }
            return list.isEmpty() ? null : list;
        }
        return node;
    }
}
