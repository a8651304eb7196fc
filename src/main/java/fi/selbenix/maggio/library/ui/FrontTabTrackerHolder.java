/*
 * Holds one process-wide map from string keys to FrontTabTracker objects, reached through
 * INSTANCE. The setter replaces the whole map, so a map obtained earlier from the getter is no
 * longer the one held.
 */
package fi.selbenix.maggio.library.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class FrontTabTrackerHolder {
    public static final FrontTabTrackerHolder INSTANCE = new FrontTabTrackerHolder();
    private static Map<String, FrontTabTracker> frontTabTrackers = new LinkedHashMap();

    private FrontTabTrackerHolder() {
    }

    public final Map<String, FrontTabTracker> getFrontTabTrackers() {
        return frontTabTrackers;
    }

    public final void setFrontTabTrackers(Map<String, FrontTabTracker> map) {
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        frontTabTrackers = map;
    }
}
