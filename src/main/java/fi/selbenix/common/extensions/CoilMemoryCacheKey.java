/*
 * Makes a Coil MemoryCache.Key from the URL's full string form, shared through the single
 * INSTANCE.
 */
package fi.selbenix.common.extensions;

import java.net.URL;
import java.util.Objects;

import coil3.memory.MemoryCache;

/**
 * Builds Coil memory cache keys from URLs.
 */
public final class CoilMemoryCacheKey {
    public static final CoilMemoryCacheKey INSTANCE = new CoilMemoryCacheKey();

    private CoilMemoryCacheKey() {
    }

    public final MemoryCache.Key from(URL url) {
        return new MemoryCache.Key(Objects.requireNonNull(url.toString()));
    }
}
