/*
 * Wraps a lookup function with an LruCache so each key is computed once while it stays cached.
 * LruCache rejects null values, so null results are not stored and are recomputed on each call.
 */
package fi.selbenix.maggio.library.n3k;

import android.util.LruCache;

import kotlin.jvm.functions.Function1;

public final class AssetAccessKt {
    static final <V> Function1<String, V> memoized(LruCache<String, V> lruCache, Function1<? super String, ? extends V> wrapped) {
        return key -> {
            V cached = lruCache.get(key);
            if (cached != null) {
                return cached;
            }
            V value = wrapped.invoke(key);
            if (value != null) {
                lruCache.put(key, value);
            }
            return value;
        };
    }
}
