/*
 * Stand-in for Firebase Realtime Database (FirebaseDatabase): an in-memory JSON tree loaded from
 * the file named by the system property "drawresult.store" (default stubs/store.json). Listeners
 * are called on the main thread after a round trip's time; setValue plays the server's part and
 * failReads makes reads cancelled.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    public static final String STORE_PROPERTY = "drawresult.store";
    /** What a round trip to the server takes: answers never come before the caller's next frame. */
    static final long LATENCY_MS = 100;
    private static FirebaseDatabase _instance;

    private final Handler _main = new Handler(Looper.getMainLooper());
    private final List<Registration> _registrations = new ArrayList<>();
    private Map<String, Object> _root;
    private String _error;

    private FirebaseDatabase(String file) {
        try {
            _root = toMap(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            _error = "Can't read the store " + file + ": " + e;
        }
    }

    /**
     * Needs no FirebaseApp, whereas Firebase's getInstance() throws IllegalStateException until
     * the default app is initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (_instance == null) _instance = new FirebaseDatabase(System.getProperty(STORE_PROPERTY, "stubs/store.json"));
        return _instance;
    }

    /** Makes every later read cancelled with this message, as a refused or lost read is; null ends it. */
    public static synchronized void failReads(String error) {
        getInstance()._error = error;
    }

    /** Every app reads the same tree. */
    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return getInstance();
    }

    /**
     * No path check here, whereas Firebase throws a DatabaseException for a path holding '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object valueAt(String path) {
        Object node = _root;
        for (String part : parts(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    synchronized void setValue(String path, Object value) {
        List<String> parts = parts(path);
        if (parts.isEmpty()) {
            // Setting the root to a leaf such as a string or number leaves an empty tree here,
            // where Firebase stores that leaf at the root.
            _root = value instanceof Map ? normalized((Map<?, ?>) value) : new HashMap<>();
        } else {
            Map<String, Object> node = _root;
            for (String part : parts.subList(0, parts.size() - 1)) {
                Object next = node.get(part);
                if (!(next instanceof Map)) node.put(part, next = new HashMap<String, Object>());
                node = (Map<String, Object>) next;
            }
            String last = parts.get(parts.size() - 1);
            if (value == null) node.remove(last);
            else node.put(last, normalized(value));
        }
        for (Registration registration : new ArrayList<>(_registrations)) {
            String a = registration.query.path + "/", b = String.join("/", parts) + "/";
            if (a.startsWith(b) || b.startsWith(a) || b.equals("/")) deliver(registration);
        }
    }

    void listen(Query query, ValueEventListener listener, boolean lasting) {
        Registration registration = new Registration(query, listener, lasting);
        synchronized (this) {
            if (lasting) _registrations.add(registration);
        }
        registration.sent = new Object(); // never equal, so the first value always goes out
        deliver(registration);
    }

    synchronized void remove(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = _registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(path)) it.remove();
        }
    }

    private void deliver(final Registration registration) {
        if (_error != null) {
            _main.postDelayed(() -> registration.listener.onCancelled(new DatabaseError(_error)), LATENCY_MS);
            return;
        }
        final DataSnapshot snapshot = registration.query.snapshot();
        synchronized (this) {
            if (snapshot.value() == null ? registration.sent == null : snapshot.value().equals(registration.sent)) return;
            registration.sent = snapshot.value();
        }
        _main.postDelayed(() -> {
            if (!registration.lasting || _registrations.contains(registration))
                registration.listener.onDataChange(snapshot);
        }, LATENCY_MS);
    }

    static List<String> parts(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = fromJson(json.get(key));
            if (value != null) map.put(key, value);
        }
        return map;
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) map.put(String.valueOf(i), fromJson(((JSONArray) value).get(i)));
            return map;
        }
        return value == JSONObject.NULL ? null : normalized(value);
    }

    /** Values as Firebase gives them: whole numbers Long, fractions Double, lists as maps by index. */
    static Object normalized(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < ((List<?>) value).size(); i++) map.put(String.valueOf(i), ((List<?>) value).get(i));
            value = map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                if (entry.getValue() != null) map.put(entry.getKey().toString(), normalized(entry.getValue()));
            return map;
        }
        // Other objects are stored as they are, whereas Firebase turns a plain Java object into a
        // map of its fields and getters and rejects types it can't serialize.
        return value;
    }

    private static Map<String, Object> normalized(Map<?, ?> value) {
        return (Map<String, Object>) normalized((Object) value);
    }

    /** Firebase's key order: 32-bit integer keys first by value, then the rest as strings. */
    static LinkedHashMap<String, Object> ordered(Map<String, Object> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort((a, b) -> {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        });
        LinkedHashMap<String, Object> ordered = new LinkedHashMap<>();
        for (String key : keys) ordered.put(key, map.get(key));
        return ordered;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean lasting;
        Object sent;

        Registration(Query query, ValueEventListener listener, boolean lasting) {
            this.query = query;
            this.listener = listener;
            this.lasting = lasting;
        }
    }
}
