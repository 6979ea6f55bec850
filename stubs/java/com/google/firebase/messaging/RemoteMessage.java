/* Stand-in for FCM's RemoteMessage: a data message built from its data map. */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> _data;

    public RemoteMessage(Map<String, String> data) {
        _data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return _data;
    }
}
