/*
 * Records the page a ViewPager reports as selected and forwards each selection to registered
 * listeners. The listeners are held through weak references, so registering does not keep them
 * reachable. addListener skips an object already present, onPageSelected stores the page and then
 * calls every listener that is still reachable, and removeListener drops the first entry that
 * refers to the given object.
 */
package fi.selbenix.maggio.library.ui;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FrontSectionChangeNotifier extends ViewPager.SimpleOnPageChangeListener {
    private int currentPage;

    /**
     * getListeners hands out this same list, so a caller's changes to it affect dispatch.
     */
    private final List<WeakReference<FrontSectionChangeNotifierListener>> listeners = new ArrayList();

    public interface FrontSectionChangeNotifierListener {
        void onPageSelected(int page);
    }

    public final void addListener(FrontSectionChangeNotifierListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        Iterator<WeakReference<FrontSectionChangeNotifierListener>> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            // The check is by identity, so registering the same object twice keeps one entry. An
            // equal but distinct object gets its own entry.
            if (iterator.next().get() == listener) {
                return;
            }
        }

        this.listeners.add(new WeakReference(listener));
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    public final List<WeakReference<FrontSectionChangeNotifierListener>> getListeners() {
        return this.listeners;
    }

    @Override // androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener, androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageSelected(int currentPage) {
        // The page is stored before dispatch, so a listener that calls getCurrentPage in its
        // callback sees the new page.
        this.currentPage = currentPage;

        for (WeakReference<FrontSectionChangeNotifierListener> weakReference : this.listeners) {
            FrontSectionChangeNotifierListener listener = weakReference.get();

            // The reference is null once its listener has been collected. Such entries are
            // skipped, not removed.
            if (listener != null) {
                listener.onPageSelected(currentPage);
            }
        }
    }

    public final void removeListener(FrontSectionChangeNotifierListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        for (WeakReference<FrontSectionChangeNotifierListener> weakReference : this.listeners) {
            if (weakReference.get() == listener) {
                // Returning straight after remove stops the for-each from stepping over the
                // changed ArrayList, which would throw ConcurrentModificationException.
                this.listeners.remove(weakReference);
                return;
            }
        }
    }

    public final void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
