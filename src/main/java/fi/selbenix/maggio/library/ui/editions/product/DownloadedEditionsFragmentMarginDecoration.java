/*
 * Gives each cell of a RecyclerView grid its margins, turning the adapter's view type into an enum
 * by ordinal. The header gets the full spacing on three sides and half below it. Edition cells
 * split the horizontal spacing by column, so both outer edges and every gap between columns equal
 * the spacing, with half spacing above and below each row.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.editions.downloads.DownloadedEditionsFragmentViewType;

public final class DownloadedEditionsFragmentMarginDecoration extends RecyclerView.ItemDecoration {
    public static final int $stable = 8;
    private final GridLayoutManager layoutManager;

    public DownloadedEditionsFragmentMarginDecoration(@NonNull GridLayoutManager gridLayoutManager) {
        this.layoutManager = gridLayoutManager;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect rect, @NonNull View view,
            @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int viewType = adapter.getItemViewType(recyclerView.getChildAdapterPosition(view));
        int spacing = view.getResources().getDimensionPixelSize(R.dimen.m_editions_grid_view_spacing);

        // The view type is read as an enum ordinal, so it must lie in range; types with no case
        // here leave the rect as it was passed in.
        switch (DownloadedEditionsFragmentViewType.values()[viewType]) {
            case HEADER -> rect.set(spacing, spacing, spacing, spacing / 2);
            case EDITION -> {
                // The first position is taken by the header; the spacing is shared evenly between columns.
                int spanCount = layoutManager.getSpanCount();
                int col = (childAdapterPosition - 1) % spanCount;
                // For spacing 16 and three columns, columns 0, 1, 2 get left 16, 11, 6 and right
                // 5, 10, 16, so each inner gap sums to 16.
                rect.left = spacing - col * spacing / spanCount;
                rect.right = (col + 1) * spacing / spanCount;
                rect.bottom = rect.top = spacing / 2;
            }
        }
    }
}
