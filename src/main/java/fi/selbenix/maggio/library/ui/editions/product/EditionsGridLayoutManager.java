/*
 * Grid layout manager that sets its column count from its own width before each layout pass; it
 * starts with one column.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;

public final class EditionsGridLayoutManager extends GridLayoutManager {
    public static final int $stable = 8;
    private final int targetWidth;

    public EditionsGridLayoutManager(Context context) {
        super(context, 1);
        this.targetWidth = context.getResources().getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width);
    }

    // Fits as many target-width columns as possible, between 2 and 5.
    private final void updateSpanCount() {
        // A width of 1000 px with a target of 300 gives floor(3.33) = 3. A width of 0 before the
        // first measure gives 0, which is raised to 2. A width of 2000 gives 6, which is capped at
        // 5.
        setSpanCount(Math.min(Math.max(2, (int) Math.floor((float) getWidth() / this.targetWidth)), 5));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The span count must be set before the superclass lays out the children.
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }
}
