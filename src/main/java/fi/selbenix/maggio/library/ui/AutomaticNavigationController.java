/*
 * A single process-wide instance holds one static insertion-ordered map from string identifier to
 * SwiperScroller, which callers read and change directly.
 */
package fi.selbenix.maggio.library.ui;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the swiper scrollers used for automatic navigation, keyed by identifier.
 */
public final class AutomaticNavigationController {
    public static final AutomaticNavigationController INSTANCE = new AutomaticNavigationController();

    @NonNull
    private static final Map<String, SwiperScroller> swiperScrollers = new LinkedHashMap<>();

    private AutomaticNavigationController() { }

    @NonNull
    public final Map<String, SwiperScroller> getSwiperScrollers() {
        // Returns the live map, not a copy, so changes made through it are seen by every caller.
        return swiperScrollers;
    }
}
