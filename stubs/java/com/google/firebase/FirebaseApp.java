/*
 * Stand-in for FirebaseApp: named apps. getInstance(name) throws IllegalStateException until
 * initializeApp(context, options, name) has made that app.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> _apps = new HashMap<>();
    private final FirebaseOptions _options;

    private FirebaseApp(FirebaseOptions options) {
        _options = options;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = _apps.get(name);
        if (app == null) throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    /**
     * The context goes unused here, whereas the real FirebaseApp keeps the application context it
     * is given.
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (_apps.containsKey(name)) throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        FirebaseApp app = new FirebaseApp(options);
        _apps.put(name, app);
        return app;
    }
}
