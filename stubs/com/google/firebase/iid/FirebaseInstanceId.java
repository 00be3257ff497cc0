// Stand-in for the push token service's instance id, with the members ServerUtilities calls:
// a() gives the instance and d() the task of the token. No push service is reached: the token is
// a random UUID made once per process.
package com.google.firebase.iid;

import com.google.android.gms.f.g;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public g<a_2> d() {
        return new g<>(new a_2(token));
    }
}
