/*
 * Sets margins for the springboard grid, whose ConcatAdapter mixes product cells, edition cells
 * and editorial headers. Each cell's column comes from its position within its own sub-adapter.
 * The horizontal spacing is split so that the outer edges and the inner gaps all match. Product
 * cells in the first row get a full top margin. Later rows and edition cells get half spacing
 * above and below, which adds up to one full spacing between rows.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.editions.springboard.EditionsSpringboardFragmentViewType;

public final class SpringboardMarginDecoration extends RecyclerView.ItemDecoration {
    public static final int $stable = 8;
    private final GridLayoutManager layoutManager;

    public SpringboardMarginDecoration(@NonNull GridLayoutManager gridLayoutManager) {
        this.layoutManager = gridLayoutManager;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect rect, @NonNull View view,
            @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        ConcatAdapter concatAdapter = (adapter instanceof ConcatAdapter) ? (ConcatAdapter) adapter : null;
        if (concatAdapter == null) {
            return;
        }
        int pos = recyclerView.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);

        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter == null) {
            return;
        }
        int viewType = currentAdapter.getItemViewType(pos);
        // Position of the item inside the sub-adapter that holds it.
        int typePos = -1;
        for (RecyclerView.Adapter a : concatAdapter.getAdapters()) {
            // The first sub-adapter that recognises this holder supplies the relative position;
            // the others return -1.
            typePos = concatAdapter.findRelativeAdapterPositionIn(a, vh, pos);
            if (typePos != -1) {
                break;
            }
        }

        // Uses its own spacing dimension rather than the one the editions grids use.
        int spacing = view.getResources().getDimensionPixelSize(R.dimen.m_springboard_grid_view_spacing);
        switch (EditionsSpringboardFragmentViewType.values()[viewType]) {
            case PRODUCT:
                int spanCount = layoutManager.getSpanCount();
                // Products count columns from sub-adapter position 0, so with three columns
                // position 4 is in column 1 of row 1.
                int col = typePos % spanCount;
                int row = typePos / spanCount;
                rect.left = spacing - col * spacing / spanCount;
                rect.right = (col + 1) * spacing / spanCount;
                // Only the first product row gets full top spacing, because there is no row above
                // it to supply a bottom half.
                rect.top = row == 0 ? spacing : spacing / 2;
                rect.bottom = spacing / 2;
                break;
            case EDITION:
                spanCount = layoutManager.getSpanCount();
                // Editions count from position 1 instead, as in the editions grids.
                col = (typePos - 1) % spanCount;
                rect.left = spacing - col * spacing / spanCount;
                rect.right = (col + 1) * spacing / spanCount;
                rect.bottom = rect.top = spacing / 2;
                break;
            case EDITORIAL_HEADER:
                rect.set(spacing, spacing / 2, spacing, spacing / 2);
                break;
        }
    }
}
