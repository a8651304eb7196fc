/*
 * Works out which part of each page in a reader spread falls inside the current viewport, for
 * heatmap analytics. createVisibilityChange looks up the spread's layout attributes by item index
 * and unpacks the packed viewport offset and size into a Rect. It then calls
 * calculatePageVisibility for the left page and, if there is one, the right page. The results are
 * bundled with a page label and the viewport size into a SpreadVisibilityChange. Ad spreads,
 * out-of-range indexes and spreads with no left page produce null instead of a change.
 */
package fi.selbenix.editions.reader.editions.analytics.heatmap;

import androidx.compose.ui.geometry.Rect;

import fi.selbenix.editions.reader.editions.EditionsSpreadModel;
import fi.selbenix.editions.reader.editions.Page;
import fi.selbenix.editions.reader.editions.compose.ItemLayoutAttributes;
import fi.selbenix.editions.reader.editions.compose.LayoutInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VisibilityCalculatorKt {
    @Nullable
    public static final SpreadVisibilityChange createVisibilityChange(@NotNull LayoutInfo layoutInfo, long offset, long size, int index, @NotNull EditionsSpreadModel spread) {
        // An index outside the attribute list gives null rather than throwing, which makes the
        // method return null below.
        ItemLayoutAttributes itemLayoutAttributes = (index < 0 || index >= layoutInfo.getAttributes().size()) ? null : layoutInfo.getAttributes().get(index);
        if (itemLayoutAttributes == null || (spread instanceof EditionsSpreadModel.Ad)) {
            return null;
        }
        // The offset packs two float bit patterns, the size two ints (high 32 bits: x / width).
        int width = (int) (size >> 32);
        int height = (int) (size & 0xffffffffL);
        float x = Float.intBitsToFloat((int) (offset >> 32));
        float y = Float.intBitsToFloat((int) (offset & 0xffffffffL));
        // For example, an offset of (10, 20) and a size of 300 x 400 give a viewport from (10, 20)
        // to (310, 420).
        Rect viewport = new Rect(x, y, x + width, y + height);
        Page leftPage = layoutInfo.getModel().getEdition().leftPage(spread);
        if (leftPage == null) {
            return null;
        }
        Page rightPage = layoutInfo.getModel().getEdition().rightPage(spread);
        int pageNumber = leftPage.getPageNumber();
        // The label is "4-5" when a right page exists and just "4" for a single page.
        String pageLabel = rightPage != null ? pageNumber + "-" + rightPage.getPageNumber() : String.valueOf(pageNumber);
        // For a Cover spread the left page is measured against the right item rect. The right
        // page's visibility is null when the spread has no right page.
        return new SpreadVisibilityChange(spread, pageLabel, calculatePageVisibility(itemLayoutAttributes, spread instanceof EditionsSpreadModel.Cover ? itemLayoutAttributes.getRightItemRect() : itemLayoutAttributes.getLeftItemRect(), viewport, leftPage), rightPage != null ? calculatePageVisibility(itemLayoutAttributes, itemLayoutAttributes.getRightItemRect(), viewport, rightPage) : null, width, height);
    }

    private static final PageVisibilityInfo calculatePageVisibility(ItemLayoutAttributes itemLayoutAttributes, Rect pageRect, Rect viewport, Page page) {
        // pageRect is relative to the item, so the item's top-left is added to move each edge into
        // the same coordinates as the viewport.
        float left = itemLayoutAttributes.getRect().getLeft() + pageRect.getLeft();
        float top = itemLayoutAttributes.getRect().getTop() + pageRect.getTop();
        float right = itemLayoutAttributes.getRect().getLeft() + pageRect.getRight();
        float bottom = itemLayoutAttributes.getRect().getTop() + pageRect.getBottom();
        // A zero or negative page size is reported as not visible; this also keeps the divisions
        // below from dividing by zero.
        if (right - left <= 0.0f || bottom - top <= 0.0f) {
            return null;
        }
        // The overlap test is strict, so a page that only touches the viewport edge counts as not
        // visible.
        if (!((left < viewport.getRight()) & (viewport.getLeft() < right) & (top < viewport.getBottom()) & (viewport.getTop() < bottom))) {
            return null;
        }
        float visibleLeft = Math.max(left, viewport.getLeft());
        float visibleTop = Math.max(top, viewport.getTop());
        float visibleRight = Math.min(right, viewport.getRight());
        float visibleBottom = Math.min(bottom, viewport.getBottom());
        float pageWidth = right - left;
        float pageHeight = bottom - top;
        // Values are fractions of the page size. For a page spanning x 0..200 and y 0..400 and a
        // viewport spanning x 100..300 and y 0..200, the result is (0.5, 0, 0.5, 0.5).
        return new PageVisibilityInfo(page, new NormalizedRect((visibleLeft - left) / pageWidth, (visibleTop - top) / pageHeight, (visibleRight - visibleLeft) / pageWidth, (visibleBottom - visibleTop) / pageHeight), itemLayoutAttributes.getZoom());
    }
}
