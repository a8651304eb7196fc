/*
 * Computes the pixel width of book list items from dimension resources and, for vertical lists,
 * keeps it in step with the host view's width. A vertical list registers a global layout listener
 * at construction. Each layout pass that sees a new width larger than twice the side padding
 * recomputes a two-column item width, and the Listener is notified only when that width changes.
 * Horizontal lists keep the small fixed width. onDestroy removes the layout listener.
 */
package fi.selbenix.booklibraryui;

import android.view.View;
import android.view.ViewTreeObserver;

import fi.selbenix.booklibraryui.adapters.BookListAdapter;

public final class BookListItemWidthCalculator {
    private Listener listener;
    private final BookListAdapter.ListType listType;
    private final int maxWidth;
    private final View view;
    private int itemWidth;
    private final int padding;
    /**
     * Computed once from the initial itemWidth and never updated, so after a layout-driven resize
     * it no longer equals itemWidth plus twice the padding.
     */
    private final int itemWidthWithPadding;
    /**
     * Last width handled; it starts at 0, so the first measured layout always triggers a
     * calculation.
     */
    private int viewWidth;
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> layoutUpdated();

    public interface Listener {
        void onItemSizeChanged();
    }

    public BookListItemWidthCalculator(View view, BookListAdapter.ListType listType) {
        this.view = view;
        this.listType = listType;
        this.padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_padding_side);
        this.maxWidth = view.getContext().getResources().getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_big);
        this.itemWidth = listType == BookListAdapter.ListType.VERTICAL ? view.getContext().getResources().getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_big) : view.getContext().getResources().getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_small);
        this.itemWidthWithPadding = (this.padding * 2) + this.itemWidth;
        if (this.listType == BookListAdapter.ListType.VERTICAL) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this.onGlobalLayoutListener);
        }
    }

    private final void layoutUpdated() {
        int width = this.view.getWidth();
        // Widths at or below twice the padding are skipped, which includes 0 before the view is
        // measured.
        if (width != this.viewWidth && width > this.padding * 2) {
            int newItemWidth = calculateItemWidth(width);
            if (newItemWidth != this.itemWidth) {
                this.itemWidth = newItemWidth;
                Listener listener = this.listener;
                if (listener != null) {
                    listener.onItemSizeChanged();
                }
            }
            // Stored even when the item width did not change, so the same view width is not
            // recomputed on later layout passes.
            this.viewWidth = width;
        }
    }

    // Two items per row, each padded on both sides, capped at maxWidth.
    private final int calculateItemWidth(int recyclerViewWidth) {
        int maxWidth = this.maxWidth;
        // Two items use four side paddings. Example: width 1080, padding 16 gives (1080 - 64) / 2
        // = 508, which is then capped at maxWidth. Integer division drops an odd pixel.
        int width = (recyclerViewWidth - (this.padding * 4)) / 2;
        if (width > maxWidth) {
            width = maxWidth;
        }
        return width;
    }

    public final int getItemWidth() {
        return this.itemWidth;
    }

    public final int getItemWidthWithPadding() {
        return this.itemWidthWithPadding;
    }

    public final BookListAdapter.ListType getListType() {
        return this.listType;
    }

    public final Listener getListener() {
        return this.listener;
    }

    public final void onDestroy() {
        // Removes the listener even for horizontal lists, where it was never added, so this can be
        // called for either list type when the calculator is no longer needed.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this.onGlobalLayoutListener);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }
}
