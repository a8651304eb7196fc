/*
 * Maps between page indexes and per-page position markers, and builds a view for each page. The
 * page's bitmap is rendered asynchronously by a PageBitmapProvider at the fixed layout size.
 * mPositionMarkers is read by page index, and getPageIndexForPositionMarker scans it in order.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.IntSize;

class PagedViewLayout {

    static interface PageBitmapProvider {
        static interface Callback {
            void onBitmapRendered(@Nullable Bitmap bitmap);
        }
        void renderBitmap(int pageIndex, int maxWidth, int maxHeight, @NonNull Theme theme, @NonNull final Callback callback);
    }

    @NonNull
    private final PageBitmapProvider mPageBitmapProvider;
    @NonNull
    private final IntSize mLayoutSize;
    @NonNull
    private final PositionMarker[] mPositionMarkers;

    private int mPageCount;

    public PagedViewLayout(@NonNull PageBitmapProvider pageBitmapProvider, @NonNull PositionMarker[] positionMarkers,
                           int pageCount,
                           @NonNull IntSize layoutSize) {
        mPageBitmapProvider = pageBitmapProvider;
        mPositionMarkers = positionMarkers;
        mPageCount = pageCount;
        mLayoutSize = layoutSize;
    }

    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Finds the first page whose marker the given position does not compare after. Example:
     * markers A, B, C, position between B and C gives 1 (A→1, B→1, C→-1, break at 2, minus one).
     * Equal to B gives 1, past C gives 2, before A gives 0. A null position or zero pages gives 0.
     */
    public int getPageIndexForPositionMarker(@Nullable PositionMarker positionMarker) {
        if (positionMarker == null) {
            return 0;
        }

        int comparisonResult = 0;
        int index = 0;
        for (; index < mPageCount; ++index) {
            PositionMarker marker = mPositionMarkers[index];
            comparisonResult = positionMarker.compareTo(marker);
            if (comparisonResult != 1) {
                // The position marker should be found from this page at the latest.
                break;
            }
        }

        if (comparisonResult == 0) {
            // Found an exact match.
            return index;
        } else if (comparisonResult == 1) {
            // Didn't find a good page, let's just use the last one.
            return mPageCount - 1;
        }
        // A good option would be the page before the page, where the loop breaks.
        return Math.max(0, index - 1);
    }

    /**
     * Only the upper bound is checked; indexes at or past the array length give null.
     */
    @Nullable
    public PositionMarker getPositionMarker(final int pageIndex) {
        if (pageIndex >= mPositionMarkers.length) {
            return null;
        } else {
            return mPositionMarkers[pageIndex];
        }
    }

    /**
     * convertView supplies only the Context; a new view is built on every call. The rendered
     * bitmap is applied only when it is non-null and the image view still has a parent.
     */
    @NonNull
    public View getViewForPage(@NonNull Theme theme, int pageIndex, @NonNull View convertView) {
        final ImageView imageView = new ImageView(convertView.getContext());
        mPageBitmapProvider.renderBitmap(pageIndex, mLayoutSize.width, mLayoutSize.height, theme, new PageBitmapProvider.Callback() {
            @Override
            public void onBitmapRendered(@Nullable Bitmap bitmap) {
                if (bitmap == null || imageView.getParent() == null) {
                    return;
                }

                imageView.setImageBitmap(bitmap);
            }
        });
        final LinearLayout linearLayout = new LinearLayout(convertView.getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(imageView);
        return linearLayout;
    }

}
