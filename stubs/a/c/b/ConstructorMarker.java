// Stand-in for the Kotlin runtime's default-constructor marker, under the shortened name that
// AuthType imports. It is only ever passed as null.
package a.c.b;

public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
