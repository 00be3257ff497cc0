// Stand-in for the push token service's task, under the shortened name that PushServerRegistration
// imports: a(c) adds a completion listener, b() says whether it succeeded, d() gives the result
// and e() the failure. It is complete when made, so a listener is called as soon as it is added.
package com.google.android.gms.f;

public class g<T> {
    private final T result;
    private final Exception exception;

    public g(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public g<T> a(c<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean b() {
        return exception == null;
    }

    public T d() {
        return result;
    }

    public Exception e() {
        return exception;
    }
}
