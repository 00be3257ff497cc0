// Stand-in for the push token service's completion listener, under the shortened name that
// PushServerRegistration and ServerUtilities import.
package com.google.android.gms.f;

public interface c<T> {
    void onComplete(g<T> task);
}
