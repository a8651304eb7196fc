package fi.selbenix.ads;

/**
 * Used where a caught checked exception must leave through an unchecked one.
 */
public final class ExceptionRethrower {
    // Wraps the throwable in an unchecked exception; never returns normally.
    public static void rethrow(Throwable t) {
        throw new IllegalStateException(t);
    }
}
