/*
 * Holds one private constant, a podcast progress logging interval in milliseconds.
 */
package fi.selbenix.booklibraryui.analytics;

public final class PodcastEventLoggerKt {
    private static final int PROGRESS_EVENT_LOG_INTERVAL_MS = 29999;
}
