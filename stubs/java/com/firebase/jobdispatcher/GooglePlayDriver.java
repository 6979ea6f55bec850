/* Stand-in for Firebase JobDispatcher's GooglePlayDriver. */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {
    public GooglePlayDriver(Context context) {
    }
}
