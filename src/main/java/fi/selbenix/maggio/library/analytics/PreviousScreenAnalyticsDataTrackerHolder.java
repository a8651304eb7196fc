/*
 * Holds one process-wide previous-screen tracker, built from the analytics given to configure and
 * read back through getTracker.
 */
package fi.selbenix.maggio.library.analytics;

import fi.selbenix.maggio.library.event.LibraryAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class PreviousScreenAnalyticsDataTrackerHolder {

    private static PreviousScreenAnalyticsDataTracker tracker;

    public static final PreviousScreenAnalyticsDataTrackerHolder INSTANCE = new PreviousScreenAnalyticsDataTrackerHolder();

    private PreviousScreenAnalyticsDataTrackerHolder() {
    }

    public final void configure(LibraryAnalytics analytics) {
        Intrinsics.checkNotNullParameter(analytics, "analytics");
        // Each configure call builds a new tracker and replaces the previous one.
        tracker = new PreviousScreenAnalyticsDataTracker(analytics);
    }

    public final PreviousScreenAnalyticsDataTracker getTracker() {
        // Returns null until configure has been called.
        return tracker;
    }
}
