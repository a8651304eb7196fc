/*
 * Keeps rendered page bitmaps in memory in two maps: thumbnails keyed by UUID, and page images
 * keyed by image key, where each image entry holds either a plain bitmap or a tiled image. Every
 * setter stores a new entry and then evicts entries until the summed memory of both maps fits
 * within a fifth of the heap limit. Getters call update on the entry they find, and purge chooses
 * victims by each entry's used value. All public methods lock on the instance, and the private
 * helpers rely on that lock already being held.
 */
package fi.selbenix.editions.reader.editions.rendering;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class EditionsReaderImageCache {
    public static final int $stable = 0;

    /**
     * A fifth of the heap limit the runtime reports; with a 256 MB limit this is about 51 MB,
     * shared by thumbnails and images together.
     */
    private final long maxSize = Runtime.getRuntime().maxMemory() / 5;

    /**
     * LinkedHashMap keeps insertion order, but purge picks entries by their used value rather than
     * by map order.
     */
    private final Map<UUID, EditionsReaderImageCacheEntry<PageBitmap>> thumbnails = new LinkedHashMap<>();
    private final Map<EditionsReaderImageKey, EditionsReaderImageCacheEntry<PageBitmap>> images = new LinkedHashMap<>();
    /**
     * Recomputed from every entry on each call, so purge rescans both maps after each single
     * removal.
     */
    private long getTotalSize() {
        long size = 0;
        for (EditionsReaderImageCacheEntry<PageBitmap> entry : thumbnails.values()) {
            size += EditionsReaderImageCacheKt.imageMemory(entry.getImage());
        }
        for (EditionsReaderImageCacheEntry<PageBitmap> entry : images.values()) {
            size += EditionsReaderImageCacheKt.imageMemory(entry.getImage());
        }
        return size;
    }
    // Evicts the least recently used entries until the total memory use fits within maxSize.
    private void purge() {
        // maxSize is zero only when the heap limit is under five bytes; returning here stops the
        // loop from working against a zero budget.
        if (maxSize == 0) {
            return;
        }
        while (getTotalSize() > maxSize) {
            // Finds the entry with the smallest used value in each map, or null when that map is
            // empty.
            var oldestThumbnail = thumbnails.entrySet().stream().min((left, right) -> left.getValue().getUsed().compareTo(right.getValue().getUsed())).orElse(null);
            var oldestImage = images.entrySet().stream().min((left, right) -> left.getValue().getUsed().compareTo(right.getValue().getUsed())).orElse(null);

            if (oldestThumbnail != null && oldestImage != null) {
                // before is strict, so on a tie between the two candidates the image entry is the
                // one removed.
                if (oldestThumbnail.getValue().getUsed().before(oldestImage.getValue().getUsed())) {
                    thumbnails.remove(oldestThumbnail.getKey());
                } else {
                    images.remove(oldestImage.getKey());
                }
            } else if (oldestThumbnail != null) {
                thumbnails.remove(oldestThumbnail.getKey());
            } else if (oldestImage != null) {
                images.remove(oldestImage.getKey());
            } else {
                // Both maps are empty, so nothing is left to evict and the loop must stop.
                break;
            }
        }
    }

    /**
     * The entry is built with the image's size from imageMemory, worked out once when it is
     * inserted.
     */
    private static EditionsReaderImageCacheEntry<PageBitmap> newEntry(PageBitmap image) {
        return new EditionsReaderImageCacheEntry<>(image, EditionsReaderImageCacheKt.imageMemory(image));
    }

    // region EditionsReaderImageCache

    public void clear() {
        synchronized (this) {
            thumbnails.clear();
            images.clear();
        }
    }

    /**
     * Returns a bitmap only for a plain image entry; a tiled image stored under the same key
     * yields null, yet update is still called on it.
     */
    public Bitmap getImage(EditionsReaderImageKey imageKey) {
        Bitmap returnValue = null;
        synchronized (this) {
            var entry = images.get(imageKey);
            if (entry != null) {
                entry.update();
            }
            var image = entry != null ? entry.getImage() : null;
            if (image instanceof PageBitmap.Image) {
                returnValue = ((PageBitmap.Image)image).getBitmap();
            }
        }
        return returnValue;
    }

    public Bitmap getThumbnail(UUID id) {
        Bitmap returnValue = null;
        synchronized (this) {
            var entry = thumbnails.get(id);
            if (entry != null) {
                entry.update();
            }
            var image = entry != null ? entry.getImage() : null;
            if (image instanceof PageBitmap.Image) {
                returnValue = ((PageBitmap.Image)image).getBitmap();
            }
        }
        return returnValue;
    }

    /**
     * Counterpart of getImage for tiled entries: a plain bitmap under the key yields null.
     */
    public PageBitmap.TiledImage getTiledImage(EditionsReaderImageKey imageKey) {
        PageBitmap.TiledImage returnValue = null;
        synchronized (this) {
            var entry = images.get(imageKey);
            if (entry != null) {
                entry.update();
            }
            var image = entry != null ? entry.getImage() : null;
            if (image instanceof PageBitmap.TiledImage) {
                returnValue = (PageBitmap.TiledImage)image;
            }
        }
        return returnValue;
    }

    public void removeImage(EditionsReaderImageKey imageKey) {
        synchronized (this) {
            images.remove(imageKey);
        }
    }

    public void setImage(EditionsReaderImageKey imageKey, Bitmap bitmap) {
        synchronized (this) {
            // put replaces any earlier entry for the key, plain or tiled, and purge may then evict
            // entries from either map.
            images.put(imageKey, newEntry(new PageBitmap.Image(bitmap)));
            purge();
        }
    }

    public void setThumbnail(UUID id, Bitmap bitmap) {
        synchronized (this) {
            thumbnails.put(id, newEntry(new PageBitmap.Image(bitmap)));
            purge();
        }
    }

    public void setTiledImage(EditionsReaderImageKey imageKey, PageBitmap.TiledImage tiledImage) {
        synchronized (this) {
            images.put(imageKey, newEntry(tiledImage));
            purge();
        }
    }

    // endregion

}
