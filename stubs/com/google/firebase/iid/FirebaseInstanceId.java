// Stand-in for Firebase's FirebaseInstanceId: no Firebase push server can be reached here, so the
// token is one random UUID per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public String getToken() { return token; }
}
