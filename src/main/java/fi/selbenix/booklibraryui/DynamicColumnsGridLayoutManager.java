/*
 * A grid layout manager that recomputes its column count from the current width before every
 * layout pass and never goes below two columns.
 */
package fi.selbenix.booklibraryui;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class DynamicColumnsGridLayoutManager extends GridLayoutManager {
    private int maxColumnWidth;

    public DynamicColumnsGridLayoutManager(Context context) {
        super(context, 1);
    }

    private final void updateSpanCount() {
        if (this.maxColumnWidth == 0) {
            setSpanCount(2);
        } else {
            // Takes floor(width / maxColumnWidth) with a minimum of 2: a width of 1080 and 300
            // gives floor(3.6) = 3 columns of 360 each, while a width of 500 gives 1, which is
            // raised to 2.
            setSpanCount(Math.max(2, (int) Math.floor((float) getWidth() / this.maxColumnWidth)));
        }
    }

    public final int getMaxColumnWidth() {
        return this.maxColumnWidth;
    }

    @Override // androidx.recyclerview.widget.GridLayoutManager
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Does not request a layout, so the new value takes effect on the next onLayoutChildren;
     * setting 0 returns to a fixed two columns.
     */
    public final void setMaxColumnWidth(int maxColumnWidth) {
        this.maxColumnWidth = maxColumnWidth;
    }
}
