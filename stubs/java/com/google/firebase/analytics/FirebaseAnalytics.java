/* Stand-in for Firebase Analytics: setCurrentScreen records the screen name and logs it. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics _instance = new FirebaseAnalytics();
    private String _currentScreen;

    public static FirebaseAnalytics getInstance(Context context) {
        return _instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        _currentScreen = screenName;
        Log.i("FirebaseAnalytics", "screen: " + screenName);
    }

    /**
     * Not in Firebase Analytics: gives back the last name passed to setCurrentScreen, or null
     * before any.
     */
    public String getCurrentScreen() {
        return _currentScreen;
    }
}
