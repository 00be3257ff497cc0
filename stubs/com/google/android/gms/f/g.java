// Stand-in for the push token service's task, under the shortened name that PushServerRegistration
// imports: a(c) adds a completion listener, b() says whether it succeeded, d() gives the result
// and e() the failure. It is complete when made and never fails, so a listener is called as soon
// as it is added.
package com.google.android.gms.f;

public class g<T> {
    private final T result;

    public g(T result) {
        this.result = result;
    }

    public g<T> a(c<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean b() {
        return true;
    }

    public T d() {
        return result;
    }

    public Exception e() {
        return null;
    }
}
