/*
 * Sets margins for a RecyclerView grid of bookmarks below a header that sits at adapter position
 * 0, mapping each view type to an enum by its ordinal. The header is inset by the full spacing
 * except for half below it. Bookmark cells take their column from their position minus one and
 * split the spacing, so the touching right and left insets of neighbouring cells add up to one
 * full spacing.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.editions.bookmarks.EditionBookmarksFragmentViewType;

public final class EditionBookmarksFragmentMarginDecoration extends RecyclerView.ItemDecoration {
    public static final int $stable = 8;
    private final GridLayoutManager layoutManager;

    public EditionBookmarksFragmentMarginDecoration(@NonNull GridLayoutManager gridLayoutManager) {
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

        // View types outside the enum's cases leave the rect untouched, and an ordinal out of
        // range throws.
        switch (EditionBookmarksFragmentViewType.values()[viewType]) {
            case HEADER -> rect.set(spacing, spacing, spacing, spacing / 2);
            case BOOKMARK -> {
                // The first position is taken by the header; the spacing is shared evenly between columns.
                int spanCount = layoutManager.getSpanCount();
                // For example, position 4 with three columns falls in column 0, so it gets the
                // full spacing on the left and spacing/3 on the right.
                int col = (childAdapterPosition - 1) % spanCount;
                rect.left = spacing - col * spacing / spanCount;
                rect.right = (col + 1) * spacing / spanCount;
                rect.bottom = rect.top = spacing / 2;
            }
        }
    }
}
