/*
 * Holds a ten-second progress update interval, in milliseconds.
 */
package fi.selbenix.booklibraryui;

public final class PlayerStateManagerKt {
    private static final long PROGRESS_UPDATE_INTERVAL_MS = 10000L;
}
