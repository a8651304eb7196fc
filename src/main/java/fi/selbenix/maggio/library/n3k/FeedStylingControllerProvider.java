/*
 * Caches one FeedStylingController per string key. Each controller is created lazily from a
 * factory, which must be set before the first lookup of any uncached key.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.Log;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;

public final class FeedStylingControllerProvider {
    private final HashMap<String, FeedStylingController> store = new HashMap<>();
    private Function0 factory;

    public final FeedStylingController getFeedStylingController(String key) {
        FeedStylingController controller = store.get(key);
        if (controller == null) {
            Function0 factory = this.factory;
            if (factory != null) {
                controller = (FeedStylingController) factory.invoke();
                if (controller != null) {
                    Log.debug("creating new FeedStylingController");
                    store.put(key, controller);
                    return controller;
                }
            }

            // Reached when the factory is unset or returns null. The key stays uncached, so a
            // later call tries again.
            throw new IllegalStateException("FeedStylingControllerHolder factory not set");
        } else {
            return controller;
        }
    }

    /**
     * Removing the entry makes the next lookup for this key build a fresh controller.
     */
    public final void invalidateFeedStylingController(String key) {
        store.remove(key);
    }

    public final void setFactory(Function0 factory) {
        this.factory = factory;
    }
}
