/*
 * Static helpers that signal failures by throwing IllegalStateException, so neither method ever
 * returns normally.
 */
package fi.selbenix.common.appconfig;

public final class ErrorReporter {
    private ErrorReporter() {}

    public static void report(String message) throws IllegalStateException {
        throw new IllegalStateException(message);
    }

    public static void unreachable() throws IllegalStateException {
        throw new IllegalStateException("Unreachable");
    }
}
