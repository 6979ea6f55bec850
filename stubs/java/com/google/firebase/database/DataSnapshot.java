/*
 * Stand-in for Firebase Realtime Database snapshots (DataSnapshot): a copy of a node, its children
 * in Firebase's key order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String _key;
    private final Object _value;

    DataSnapshot(String key, Object value) {
        _key = key;
        _value = value;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
            copy.put(entry.getKey(), copy(entry.getValue()));
        return copy;
    }

    Object value() {
        return _value;
    }

    public String getKey() {
        return _key;
    }

    /**
     * Nodes always come back as maps, even ones keyed 0, 1, 2 and so on, which Firebase returns as
     * a List.
     */
    public Object getValue() {
        return copy(_value);
    }

    public boolean exists() {
        return _value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (_value instanceof Map)
            for (Map.Entry<String, Object> entry : FirebaseDatabase.ordered((Map<String, Object>) _value).entrySet())
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
        return children;
    }

    public DataSnapshot child(String path) {
        Object node = _value;
        List<String> parts = FirebaseDatabase.parts(path);
        for (String part : parts) node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        return new DataSnapshot(parts.get(parts.size() - 1), node);
    }
}
