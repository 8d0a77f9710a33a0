package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase snapshot (not served here): the value at a location when it was read.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final String key;
    private final Object value;

    DataSnapshot(DatabaseReference ref, String key, Object value) {
        this.ref = ref;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value mapped into a bean of the given class by its field names.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(value), valueType);
    }

    public DataSnapshot child(String childKey) {
        return new DataSnapshot(ref.child(childKey), childKey, childOf(value, childKey));
    }

    /**
     * The children in the order the snapshot holds them: the query's order, else by key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        Object node = value instanceof List ? listToMap((List<?>) value) : value;
        if (node instanceof Map) {
            for (Object childKey : ((Map<?, ?>) node).keySet()) {
                children.add(child(String.valueOf(childKey)));
            }
        }
        return children;
    }

    /**
     * The child of a tree node: a map's entry, or a list's element by its index.
     */
    static Object childOf(Object node, String childKey) {
        if (node instanceof Map) {
            return ((Map<?, ?>) node).get(childKey);
        }
        if (node instanceof List) {
            try {
                int index = Integer.parseInt(childKey);
                List<?> list = (List<?>) node;
                return index >= 0 && index < list.size() ? list.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A list as Firebase keeps it: children keyed "0", "1", ...
     */
    static Map<String, Object> listToMap(List<?> list) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                map.put(String.valueOf(i), list.get(i));
            }
        }
        return map;
    }

    /**
     * A deep copy of a tree node, so that a snapshot keeps the value it was read with; the children
     * of every map in key order.
     */
    static Object copy(Object node) {
        if (node instanceof Map) {
            List<String> keys = new ArrayList<>();
            for (Object childKey : ((Map<?, ?>) node).keySet()) {
                keys.add(String.valueOf(childKey));
            }
            keys.sort(Query::compareKeys);
            Map<String, Object> map = new LinkedHashMap<>();
            for (String childKey : keys) {
                map.put(childKey, copy(((Map<?, ?>) node).get(childKey)));
            }
            return map;
        }
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object child : (List<?>) node) {
                list.add(copy(child));
            }
            return list;
        }
        return node;
    }
}
