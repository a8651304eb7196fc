/*
 * Manages one horizontally scrolling row of news items: a HorizontalScrollView wraps a
 * RowContentView whose width comes from the row's item frames. setRowData stores the frames and
 * sizes the content. reloadItems, scrolling and width changes run syncVisibleItems, which compares
 * the indexes near the viewport with the indexes already shown, hands views that left that range
 * back to the delegate and asks the delegate for views at newly reached indexes. The views map,
 * keyed by item index, records which item views are attached. The delegate is held weakly, and
 * without it no views are added and released views are not returned.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import fi.selbenix.maggio.library.n3k.LayoutExtensionsKt;
import fi.selbenix.maggio.library.n3k.LayoutFloatExtensionsKt;
import fi.selbenix.maggio.library.n3k.LayoutRect;
import fi.selbenix.maggio.library.n3k.LayoutSize;
import fi.selbenix.maggio.library.n3k.ViewExtensionsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class News3000RowScrollViewController {
    private WeakReference<News3000RowScrollViewControllerDelegate> delegate;
    private final RowContentView contentView;
    private int rowIndex;
    /**
     * Frames in points with their y origin normalized. A position in this list is the item index
     * used by views and by delegate.viewAt.
     */
    private List<LayoutRect> row;
    private Map<Integer, NewsItemView> views;
    private final HorizontalScrollView scrollView;

    public static final class RowContentView extends FrameLayout {
        public RowContentView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // After the normal measure, a positive layout-param width, set in pixels by
            // setContentSize, replaces the measured width so the content spans the whole row. A
            // width of 0, the constructor's start value, or a negative value such as MATCH_PARENT
            // keeps the measured width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int width = layoutParams != null ? layoutParams.width : 0;
            if (width <= 0 || width == getMeasuredWidth()) {
                return;
            }
            setMeasuredDimension(width, getMeasuredHeight());
        }
    }

    public interface News3000RowScrollViewControllerDelegate {
        List<LayoutRect> itemFrames(News3000RowScrollViewController news3000RowScrollViewController);

        void releaseView(NewsItemView newsItemView, News3000RowScrollViewController news3000RowScrollViewController);

        Integer scrollableBackground(News3000RowScrollViewController news3000RowScrollViewController);

        NewsItemView viewAt(int index, News3000RowScrollViewController news3000RowScrollViewController);
    }

    public News3000RowScrollViewController(Context context) {
        this.row = CollectionsKt.emptyList();
        this.views = new LinkedHashMap();
        this.scrollView = new HorizontalScrollView(context);
        this.contentView = new RowContentView(context);
        this.contentView.setScrollContainer(true);
        this.contentView.setClipChildren(false);
        this.contentView.setClipToPadding(false);
        this.scrollView.addView(this.contentView);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        // The layout params exist only after addView above, so this must come after it. Width 0
        // means no row width until setRowData runs.
        ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = 0;
        this.contentView.setLayoutParams(layoutParams);
        this.scrollView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> syncVisibleItems());
        // Layout changes resync only when the previous width differs from the current width, while
        // every scroll change resyncs.
        this.scrollView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (oldRight - oldLeft != this.scrollView.getWidth()) {
                syncVisibleItems();
            }
        });
    }

    /**
     * Does nothing when the index is already shown, the delegate is gone or viewAt returns null.
     * The index must be valid in row, because its frame positions the view.
     */
    private final void displayItem(int index) {
        if (this.views.get(Integer.valueOf(index)) != null) {
            return;
        }
        WeakReference<News3000RowScrollViewControllerDelegate> weakReference = this.delegate;
        News3000RowScrollViewControllerDelegate news3000RowScrollViewControllerDelegate = weakReference != null ? weakReference.get() : null;
        if (news3000RowScrollViewControllerDelegate == null) {
            return;
        }
        NewsItemView viewAt = news3000RowScrollViewControllerDelegate.viewAt(index, this);
        if (viewAt == null) {
            return;
        }
        LayoutExtensionsKt.setFrame(viewAt, this.row.get(index));
        this.views.put(Integer.valueOf(index), viewAt);
        this.contentView.addView(viewAt);
    }

    private final void removeAllViews() {
        // The views are copied before clearing, so the map is already empty when the delegate
        // receives them.
        List<NewsItemView> viewList = CollectionsKt.toList(this.views.values());
        this.views.clear();
        removeViews(viewList);
    }

    private final void removeViews(Collection<NewsItemView> viewsToRemove) {
        for (NewsItemView newsItemView : viewsToRemove) {
            // Each view is reset, detached from its parent and only then handed back to the
            // delegate for reuse.
            newsItemView.prepareForReuse();
            ViewExtensionsKt.removeFromParent(newsItemView);
            WeakReference<News3000RowScrollViewControllerDelegate> weakReference = this.delegate;
            News3000RowScrollViewControllerDelegate news3000RowScrollViewControllerDelegate = weakReference != null ? weakReference.get() : null;
            if (news3000RowScrollViewControllerDelegate != null) {
                news3000RowScrollViewControllerDelegate.releaseView(newsItemView, this);
            }
        }
    }

    private final void setContentSize(LayoutSize newValue) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The width is converted from points to pixels. The height of the size is not used because
        // the content fills the parent vertically.
        layoutParams.width = (int) LayoutFloatExtensionsKt.dpToPixels(newValue.getWidth());
        this.contentView.setLayoutParams(layoutParams);
    }

    /**
     * Example: with visible {2,3,4} and displayed {1,2,3}, view 1 is removed and released, then
     * index 4 is displayed. Indexes 2 and 3 keep their views.
     */
    private final void syncVisibleItems() {
        Set visibleIndexes = CollectionsKt.toSet(getVisibleIndexes());
        Set displayedIndexes = CollectionsKt.toSet(this.views.keySet());
        Set hiddenIndexes = SetsKt.minus(displayedIndexes, (Iterable) visibleIndexes);
        if (!hiddenIndexes.isEmpty()) {
            Collection<NewsItemView> arrayList = new ArrayList<>();
            Iterator it = hiddenIndexes.iterator();
            while (it.hasNext()) {
                NewsItemView removedView = this.views.remove(Integer.valueOf(((Number) it.next()).intValue()));
                if (removedView != null) {
                    arrayList.add(removedView);
                }
            }
            removeViews(arrayList);
        }
        Iterator it2 = SetsKt.minus(visibleIndexes, (Iterable) displayedIndexes).iterator();
        while (it2.hasNext()) {
            displayItem(((Number) it2.next()).intValue());
        }
    }

    public final WeakReference<News3000RowScrollViewControllerDelegate> getDelegate() {
        return this.delegate;
    }

    public final int getRowIndex() {
        return this.rowIndex;
    }

    public final HorizontalScrollView getScrollView() {
        return this.scrollView;
    }

    public final List<Integer> getVisibleIndexes() {
        int measuredWidth = this.scrollView.getMeasuredWidth();
        // Before the first layout the measured width is 0, so nothing counts as visible.
        if (measuredWidth == 0) {
            return CollectionsKt.emptyList();
        }
        // Items within one viewport width on either side count as visible
        double rangeStart = LayoutFloatExtensionsKt.pxToPoints(this.scrollView.getScrollX() - measuredWidth);
        // Example: with a width of 400 px and scrollX 400, the pixel range is 0 to 1200, converted
        // with pxToPoints. Both comparisons are strict, so an item ending exactly at the range
        // start is left out.
        double rangeEnd = LayoutFloatExtensionsKt.pxToPoints(this.scrollView.getScrollX() + measuredWidth + measuredWidth);
        Iterable iterable = this.row;
        ArrayList arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            LayoutRect layoutRect = (LayoutRect) next;
            Integer numValueOf = layoutRect.getMaxX() > rangeStart && layoutRect.getX() < rangeEnd ? Integer.valueOf(i) : null;
            if (numValueOf != null) {
                arrayList.add(numValueOf);
            }
            i = nextIndex;
        }
        return arrayList;
    }

    /**
     * Releases every displayed view but keeps the row frames, row index and delegate.
     */
    public final void prepareForReuse() {
        this.scrollView.clearFocus();
        removeAllViews();
    }

    public final void reloadItems() {
        News3000RowScrollViewControllerDelegate news3000RowScrollViewControllerDelegate;
        Integer numScrollableBackground;
        // All views are released first so the delegate supplies fresh views for the current row.
        // The background falls back to color int 0, which is transparent, when there is no
        // delegate or it returns null.
        removeAllViews();
        RowContentView rowContentView = this.contentView;
        WeakReference<News3000RowScrollViewControllerDelegate> weakReference = this.delegate;
        int backgroundColor = 0;
        if (weakReference != null && (news3000RowScrollViewControllerDelegate = weakReference.get()) != null && (numScrollableBackground = news3000RowScrollViewControllerDelegate.scrollableBackground(this)) != null) {
            backgroundColor = numScrollableBackground.intValue();
        }
        rowContentView.setBackgroundColor(backgroundColor);
        syncVisibleItems();
    }

    public final void removeFromParent() {
        ViewGroup viewGroup = null;
        ViewParent viewParent = this.scrollView.getParent();
        if (viewParent instanceof ViewGroup) {
            viewGroup = (ViewGroup) viewParent;
        }
        if (viewGroup != null) {
            viewGroup.removeView(this.scrollView);
        }
    }

    public final void setDelegate(WeakReference<News3000RowScrollViewControllerDelegate> weakReference) {
        this.delegate = weakReference;
    }

    public final void setRowData(List<LayoutRect> newRow, int index) {
        // Only the frames and the content size change here, and views already shown keep their old
        // frames.
        List<LayoutRect> normalizedRow = News3000ListControllerKt.normalizeYOrigin(newRow);
        this.row = normalizedRow;
        boolean rowIndexChanged = index != this.rowIndex;
        this.rowIndex = index;
        LayoutRect.Companion companion = LayoutRect.Companion;
        LayoutRect zero = companion.getZero();
        Iterator it = normalizedRow.iterator();
        while (it.hasNext()) {
            zero = zero.union((LayoutRect) it.next());
        }
        LayoutSize size = new LayoutSize(zero.getWidth(), zero.getHeight());
        LayoutRect firstRect = CollectionsKt.firstOrNull(this.row);
        // The content width is the width of the union of all frames plus the first frame's x. For
        // example, a union width of 216 and a first x of 16 give 232. An empty row adds 0.
        size.setWidth(size.getWidth() + (firstRect != null ? firstRect.getX() : 0.0));
        setContentSize(size);
        // The scroll position resets only for a different row index, so updating the same row
        // keeps where the user scrolled.
        if (rowIndexChanged) {
            this.scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Disabling installs a ScrollPreventingOnTouchListener. Enabling clears the touch listener, so
     * any other listener set on the scroll view is removed too.
     */
    public final void setScrollingEnabled(boolean enabled) {
        if (enabled) {
            this.scrollView.setOnTouchListener(null);
        } else {
            this.scrollView.setOnTouchListener(new ScrollPreventingOnTouchListener());
        }
    }
}
