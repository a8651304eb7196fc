/*
 * Keeps one controller per key in a process-wide map and builds each one on its first request
 * through a factory that setFactory must install beforehand. A controller stays cached until it is
 * invalidated for its key, and the next request for that key then builds a fresh one. The map and
 * the factory are static, so every caller of INSTANCE shares them.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.Log;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class FeedStylingControllerHolder {
    public static final FeedStylingControllerHolder INSTANCE = new FeedStylingControllerHolder();

    private FeedStylingControllerHolder() {}

    // Controllers by key, created lazily with the factory
    private static final HashMap<String, FeedStylingController> store = new HashMap<>();

    public final FeedStylingController getFeedStylingController(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        FeedStylingController controller = store.get(key);
        if (controller == null) {
            FeedStylingController result = null;
            Function0 factory = FeedStylingControllerHolder.factory;
            if (factory != null) {
                result = (FeedStylingController) factory.invoke();
            }
            // Thrown both when no factory was set and when the factory returns null; nothing is
            // stored in either case.
            if (result == null) {
                throw new IllegalStateException("FeedStylingControllerHolder factory not set");
            }
            Log.debug("creating new FeedStylingController");
            store.put(key, result);
            controller = result;
        }
        return controller;
    }

    public final void invalidateFeedStylingController(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        store.remove(key);
    }

    private static Function0 factory;
    /**
     * Replacing the factory affects only keys that are not yet cached.
     */
    public final void setFactory(Function0 factory) {
        Intrinsics.checkNotNullParameter(factory, "factory");
        FeedStylingControllerHolder.factory = factory;
    }

}
