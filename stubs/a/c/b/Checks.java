// Stand-in for the Kotlin runtime's parameter null check, under the shortened name that
// PhoneReceiverManager imports.
package a.c.b;

public final class Checks {
    private Checks() {
    }

    /** Throws when a non-null parameter is null, naming the parameter. */
    public static void checkParam(Object value, String paramName) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
