/*
 * A single process-wide instance maps each book reference string to its FrontTabTracker in one
 * static insertion-ordered map.
 */
package fi.selbenix.maggio.library.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the FrontTabTracker in use for each book reference.
 */
public final class FrontTabTrackers {
    public static final FrontTabTrackers INSTANCE = new FrontTabTrackers();

    @NonNull
    private static final Map<String, FrontTabTracker> trackers = new LinkedHashMap<>();

    private FrontTabTrackers() { }

    @Nullable
    public final FrontTabTracker get(@NonNull final String bookReference) {
        // Returns null when no tracker has been set for this reference.
        return trackers.get(bookReference);
    }

    public final void set(@NonNull final String bookReference, @NonNull final FrontTabTracker tracker) {
        // Replaces any tracker already stored for the same reference.
        trackers.put(bookReference, tracker);
    }
}
