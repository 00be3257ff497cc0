// Stand-in for the push token service's instance id result, under the shortened name that
// PushServerRegistration imports: a() gives the token.
package com.google.firebase.iid;

public class a_2 {
    private final String token;

    a_2(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
