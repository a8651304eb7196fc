/*
 * Maps taps on a page's rendered image back to page coordinates and calls onLinkClicked with the
 * first link whose rect contains the point. The caller must set size to the rendered size; while
 * either dimension is zero, taps are ignored.
 */
package fi.selbenix.editions.reader.editions.compose;

import fi.selbenix.editions.reader.editions.EditionsLink;
import fi.selbenix.editions.reader.editions.Page;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class LinksOverlayState {
    public static final int $stable = 8;

    @NotNull
    private final Page page;

    @NotNull
    private final Function1<? super EditionsLink, Unit> onLinkClicked;
    /**
     * Packed width and height of the rendered page, starting at zero.
     */
    private long size;

    public LinksOverlayState(@NotNull Page page, @NotNull Function1<? super EditionsLink, Unit> onLinkClicked) {
        this.page = page;
        this.onLinkClicked = onLinkClicked;
        this.size = 0L;
    }

    @NotNull
    public final Page getPage() {
        return this.page;
    }

    @NotNull
    public final Function1<? super EditionsLink, Unit> getOnLinkClicked() {
        return this.onLinkClicked;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void handleTap(long offset) {
        // The size packs width and height as ints, the tap offset packs x and y as float bits.
        if ((int) (this.size >> 32) == 0 || (int) (this.size & 0xffffffffL) == 0) {
            return;
        }
        // The casts make this a float division. A 1000 x 1400 page shown at 500 x 700 gives a
        // scale of 2, so a tap at (100, 50) maps to (200, 100).
        float widthScale = (float) (int) (this.page.getSize() >> 32) / (int) (this.size >> 32);
        float heightScale = (float) (int) (this.page.getSize() & 0xffffffffL) / (int) (this.size & 0xffffffffL);
        float x = Float.intBitsToFloat((int) (offset >> 32)) * widthScale;
        float y = Float.intBitsToFloat((int) (offset & 0xffffffffL)) * heightScale;
        List<EditionsLink> links = this.page.getLinks();
        // A null link list means no links. Links are checked in list order, so where rects overlap
        // only the earlier link fires.
        if (links != null) {
            EditionsLink tappedLink = null;
            Iterator<EditionsLink> it = links.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                EditionsLink next = it.next();
                if (next.getRect().contains(x, y)) {
                    tappedLink = next;
                    break;
                }
            }
            if (tappedLink != null) {
                this.onLinkClicked.invoke(tappedLink);
            }
        }
    }
}
