/*
 * Sets margins for a RecyclerView grid backed by a ConcatAdapter, whose items are latest-edition,
 * header or edition types. The view type comes from the item's position in the whole adapter. The
 * column comes from the item's position inside its own sub-adapter, so edition columns are counted
 * only within that section. Nothing is set when the adapter is not a ConcatAdapter or the view has
 * no adapter position.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;

public final class EditionsProductFragmentMarginDecoration extends RecyclerView.ItemDecoration {
    public static final int $stable = 8;
    private final GridLayoutManager layoutManager;

    public EditionsProductFragmentMarginDecoration(@NonNull GridLayoutManager gridLayoutManager) {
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
        // NO_POSITION means the view is not currently bound to an adapter position, so there is no
        // view type to read.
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
            // findRelativeAdapterPositionIn returns -1 for sub-adapters that do not hold this view
            // holder, so the first match wins; if none matches, typePos stays -1.
            typePos = concatAdapter.findRelativeAdapterPositionIn(a, vh, pos);
            if (typePos != -1) {
                break;
            }
        }

        int spacing = view.getResources().getDimensionPixelSize(R.dimen.m_editions_grid_view_spacing);
        switch (EditionsProductFragmentViewType.values()[viewType]) {
            case LATEST_EDITION -> rect.set(spacing, spacing, spacing, spacing / 2);
            case HEADER -> rect.set(spacing, spacing / 2, spacing, spacing / 2);
            case EDITION -> {
                int spanCount = layoutManager.getSpanCount();
                // Sub-adapter position 1 maps to column 0, and position spanCount+1 maps to column
                // 0 of the next row.
                int col = (typePos - 1) % spanCount;
                rect.left = spacing - col * spacing / spanCount;
                rect.right = (col + 1) * spacing / spanCount;
                rect.bottom = rect.top = spacing / 2;
            }
        }
    }
}
