/*
 * Tracks the selected page of a ViewPager and forwards each selection to registered listeners.
 * Listeners are held through weak references, so registering does not keep them alive; cleared
 * references stay in the list and are simply skipped. currentPage is written by onPageSelected and
 * setCurrentPage, and only onPageSelected notifies anyone.
 */
package fi.selbenix.maggio.library.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.viewpager.widget.ViewPager;

public final class SectionFrontChangeNotifier extends ViewPager.SimpleOnPageChangeListener {
    public static final int $stable = 8;
    /**
     * Exposed as-is by getListeners; registration order is also notification order.
     */
    private final List<WeakReference<FrontSectionChangeNotifierListener>> listeners = new ArrayList<>();

    private int currentPage = 0;

    public final void addListener(SectionFrontChangeNotifier.FrontSectionChangeNotifierListener listener) {
        // getClass() throws NullPointerException for a null listener, serving as a null check.
        listener.getClass();
        // Matching is by identity on the referent, so adding the same listener twice leaves one
        // entry; a cleared reference never matches.
        Iterator<WeakReference<FrontSectionChangeNotifierListener>> iterator = this.getListeners().iterator();
        boolean listenerAlreadyPresent;
        while (true) {
            if (iterator.hasNext()) {
                if (iterator.next().get() != listener) {
                    continue;
                }
                listenerAlreadyPresent = true;
                break;
            }
            listenerAlreadyPresent = false;
            break;
        }
        if (!listenerAlreadyPresent) {
            this.getListeners().add(new WeakReference<>(listener));
        }
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    public final List<WeakReference<SectionFrontChangeNotifier.FrontSectionChangeNotifierListener>> getListeners() {
        return this.listeners;
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before notifying so a listener reading getCurrentPage already sees the new
        // position.
        this.currentPage = position;
        Iterator<WeakReference<SectionFrontChangeNotifier.FrontSectionChangeNotifierListener>> iterator = this.getListeners().iterator();
        while (iterator.hasNext()) {
            WeakReference<SectionFrontChangeNotifier.FrontSectionChangeNotifierListener> weakReference = iterator.next();
            SectionFrontChangeNotifier.FrontSectionChangeNotifierListener listener = weakReference.get();
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
    }

    public final void removeListener(SectionFrontChangeNotifier.FrontSectionChangeNotifierListener listener) {
        listener.getClass();
        // Stops at the first reference whose referent is the listener; if the list runs out,
        // weakRef ends null and nothing is removed.
        Iterator<WeakReference<SectionFrontChangeNotifier.FrontSectionChangeNotifierListener>> weakReferenceIterator = this.getListeners().iterator();
        WeakReference<SectionFrontChangeNotifier.FrontSectionChangeNotifierListener> weakRef;
        do {
            boolean hasMore = weakReferenceIterator.hasNext();
            if (hasMore) {
                weakRef = weakReferenceIterator.next();
            } else {
                weakRef = null;
            }
        } while (weakRef != null && !(weakRef.get() == listener));
        if (weakRef != null) {
            this.getListeners().remove(weakRef);
        }
    }

    public final void setCurrentPage(int currentPage) {
        // Changes the stored page without notifying any listener.
        this.currentPage = currentPage;
    }

    public interface FrontSectionChangeNotifierListener {
        void onPageSelected(int position);
    }
}
