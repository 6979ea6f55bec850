/*
 * Stand-in for Firebase Realtime Database references (DatabaseReference). setValue is the
 * server's part: it changes the tree and calls each lasting listener whose query sees the change.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, 0);
    }

    public Task<Void> setValue(Object value) {
        db.setValue(path, value);
        return Tasks.forResult(null);
    }
}
