// Stand-in for the desugaring runtime's j$.util.Objects (core library desugaring rewrites java.util.Objects to it);
// on the JVM the real java.util.Objects does the work.
package j$.util;

public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return java.util.Objects.hash(values);
    }

    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }

    public static <T> T requireNonNull(T obj, String message) {
        return java.util.Objects.requireNonNull(obj, message);
    }

    public static int hashCode(Object o) {
        return java.util.Objects.hashCode(o);
    }
}
