// Stand-in for the push token service's instance id result, with the member PushServerRegistration
// calls: getToken() gives the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
