/*
 * Keeps one lazily created value per view and drops it when that view is detached from its window.
 * One listener instance is shared by all views. It is registered on a view when that view's value
 * is created, and on detach it removes the entry and unregisters itself from the view.
 */
package fi.selbenix.common;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class ViewStateCache<T> {
    private final Map<View, T> cache = new LinkedHashMap<>();
    private final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            ViewStateCache.this.cache.remove(view);
            view.removeOnAttachStateChangeListener(this);
        }
    };

    public final T getOrPut(View view, Function0 valueFactory) {
        Map<View, T> map = this.cache;
        T t = map.get(view);
        // A null from the factory is treated as absent, so the factory runs again on the next call
        // for that view.
        if (t != null) {
            return t;
        }
        T value = (T) valueFactory.invoke();
        // A view that is never attached keeps its entry, since only a detach removes it.
        view.addOnAttachStateChangeListener(this.listener);
        map.put(view, value);
        return value;
    }
}
