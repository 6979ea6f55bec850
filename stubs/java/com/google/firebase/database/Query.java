/*
 * Stand-in for Firebase Realtime Database queries (Query): a path, with an optional limitToLast,
 * over the in-memory tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final int _limitToLast;

    Query(FirebaseDatabase db, String path, int limitToLast) {
        this.db = db;
        this.path = String.join("/", FirebaseDatabase.parts(path));
        _limitToLast = limitToLast;
    }

    /**
     * No check here, whereas Firebase throws IllegalArgumentException for a limit of 0 or less,
     * which snapshot() treats as no limit at all.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(path, listener);
    }

    DataSnapshot snapshot() {
        Object value = db.valueAt(path);
        if (value instanceof Map && _limitToLast > 0) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(FirebaseDatabase.ordered((Map<String, Object>) value).entrySet());
            Map<String, Object> last = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : entries.subList(Math.max(0, entries.size() - _limitToLast), entries.size()))
                last.put(entry.getKey(), entry.getValue());
            value = last;
        }
        List<String> parts = FirebaseDatabase.parts(path);
        return new DataSnapshot(parts.isEmpty() ? null : parts.get(parts.size() - 1), DataSnapshot.copy(value));
    }
}
