package fi.selbenix.editions.reader.editions.analytics.heatmap;

import androidx.compose.ui.geometry.Rect;

import fi.selbenix.editions.reader.editions.EditionsSpreadModel;
import fi.selbenix.editions.reader.editions.Page;
import fi.selbenix.editions.reader.editions.compose.ItemLayoutAttributes;
import fi.selbenix.editions.reader.editions.compose.LayoutInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VisibilityCalculatorKt {
    /**
     * Returns null for an index outside the layout attributes, for ad spreads, and for spreads
     * without a left page. Otherwise it reports visibility for the left page and, if present, the
     * right page.
     */
    @Nullable
    public static final SpreadVisibilityChange createVisibilityChange_Wz_N4T4(@NotNull LayoutInfo layoutInfo, long offset, long size, int index, @NotNull EditionsSpreadModel spread) {
        ItemLayoutAttributes itemLayoutAttributes = (index < 0 || index >= layoutInfo.getAttributes().size()) ? null : layoutInfo.getAttributes().get(index);
        if (itemLayoutAttributes == null || (spread instanceof EditionsSpreadModel.Ad)) {
            return null;
        }
        // The offset packs two float bit patterns, the size two ints (high 32 bits: x / width).
        int width = (int) (size >> 32);
        int height = (int) (size & 0xffffffffL);
        float x = Float.intBitsToFloat((int) (offset >> 32));
        float y = Float.intBitsToFloat((int) (offset & 0xffffffffL));
        Rect rect = new Rect(x, y, x + width, y + height);
        Page leftPage = layoutInfo.getModel().getEdition().leftPage(spread);
        if (leftPage == null) {
            return null;
        }
        Page rightPage = layoutInfo.getModel().getEdition().rightPage(spread);
        int pageNumber = leftPage.getPageNumber();
        // The label is "left-right", e.g. "4-5", or only the left page number when there is no
        // right page.
        String valueOf = rightPage != null ? pageNumber + "-" + rightPage.getPageNumber() : String.valueOf(pageNumber);
        // A cover's single page is measured against the right item rect, not the left one.
        return new SpreadVisibilityChange(spread, valueOf, calculatePageVisibility(itemLayoutAttributes, spread instanceof EditionsSpreadModel.Cover ? itemLayoutAttributes.getRightItemRect() : itemLayoutAttributes.getLeftItemRect(), rect, leftPage), rightPage != null ? calculatePageVisibility(itemLayoutAttributes, itemLayoutAttributes.getRightItemRect(), rect, rightPage) : null, width, height);
    }

    /**
     * Offsets the page rect by the item rect to get its bounds, then compares them with the
     * viewport. Returns null when the page area is empty or does not overlap. The result is the
     * visible part as fractions of the page: a page spanning 0..200 with the viewport starting at
     * 50 gives x 0.25 and width 0.75.
     */
    private static final PageVisibilityInfo calculatePageVisibility(ItemLayoutAttributes itemLayoutAttributes, Rect rect, Rect rect2, Page page) {
        float left = itemLayoutAttributes.getRect().getLeft() + rect.getLeft();
        float top = itemLayoutAttributes.getRect().getTop() + rect.getTop();
        float right = itemLayoutAttributes.getRect().getLeft() + rect.getRight();
        float bottom = itemLayoutAttributes.getRect().getTop() + rect.getBottom();
        if (right - left <= 0.0f || bottom - top <= 0.0f) {
            return null;
        }
        // Comparisons are strict, so rectangles that only share an edge count as not visible.
        if (!((left < rect2.getRight()) & (rect2.getLeft() < right) & (top < rect2.getBottom()) & (rect2.getTop() < bottom))) {
            return null;
        }
        float max = Math.max(left, rect2.getLeft());
        float max2 = Math.max(top, rect2.getTop());
        float min = Math.min(right, rect2.getRight());
        float min2 = Math.min(bottom, rect2.getBottom());
        float f = right - left;
        float f2 = bottom - top;
        return new PageVisibilityInfo(page, new NormalizedRect((max - left) / f, (max2 - top) / f2, (min - max) / f, (min2 - max2) / f2), itemLayoutAttributes.getZoom());
    }
}
