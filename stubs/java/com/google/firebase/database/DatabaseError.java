/* Stand-in for Firebase Realtime Database errors (DatabaseError): the reason a read failed. */
package com.google.firebase.database;

public class DatabaseError {
    private final String _message;

    DatabaseError(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }
}
