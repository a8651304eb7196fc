package fi.selbenix.maggio.library.ui;

/**
 * Holds the launch overlay dismissal timeout. 10000L milliseconds is ten seconds.
 */
public final class LibraryActivityControllerKt {
    // Timeout for the launch overlay dismissal, in milliseconds.
    private static final long LAUNCH_OVERLAY_DISMISS_TIMEOUT_MS = 10000L;
}
