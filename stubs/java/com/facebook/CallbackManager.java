/*
 * Stand-in for Facebook's CallbackManager: onActivityResult reports RESULT_OK as success and
 * anything else as cancel to the callback registered for that request code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<Sharer.Result>> _callbacks = new HashMap<>();

    public void register(int requestCode, FacebookCallback<Sharer.Result> callback) {
        _callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Sharer.Result> callback = _callbacks.get(requestCode);
        if (callback == null) return false;
        if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Sharer.Result());
        else callback.onCancel();
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
