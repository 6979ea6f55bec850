/*
 * Stand-in for Firebase Cloud Messaging (FirebaseMessaging): keeps the set of subscribed topics;
 * each call answers with a completed, successful Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging _instance = new FirebaseMessaging();
    private final Set<String> _topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return _instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        _topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        _topics.remove(topic);
        return Tasks.forResult(null);
    }
}
