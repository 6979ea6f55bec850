/* Stand-in for Facebook Audience Network's AudienceNetworkAds: no ad server is reached. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean _initialized;

    public static void initialize(Context context) {
        _initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return _initialized;
    }
}
