/*
 * Stateless singleton marker; only its identity can distinguish it.
 */
package fi.selbenix.maggio.library.n3k;

public final class IgnoreTap {
    public static final IgnoreTap INSTANCE = new IgnoreTap();

    private IgnoreTap() { }
}
