/*
 * Sizes a page image for the cache's memory budget: bitmap byte count for plain images, tiled
 * bitmap sizeOf for tiled ones, otherwise zero.
 */
package fi.selbenix.editions.reader.editions.rendering;

public final class EditionsReaderImageCacheKt {
    static int imageMemory(PageBitmap image) {
        if (image instanceof PageBitmap.Image) {
            return ((PageBitmap.Image)image).getBitmap().getByteCount();
        } else if (image instanceof PageBitmap.TiledImage) {
            return ((PageBitmap.TiledImage)image).getTiledBitmap().sizeOf();
        } else {
            return 0;
        }
    }
}
