package fi.selbenix.editions.reader.editions.rendering;

import java.util.Date;

/**
 * An image cache entry, keeping track of the cached image, the date it was last used and
 * the byte count of the image.
 */
public final class EditionsReaderImageCacheEntry<T> {

    private final T image;
    private Date used;
    private final long byteCount;

    /**
     * Pairs the image with its last-use time and size. The size is fixed at creation; only the use
     * time changes, through update() or setUsed().
     */
    public static final int $stable = 8;

    public final long getByteCount() {
        return byteCount;
    }

    public final T getImage() {
        return image;
    }

    public EditionsReaderImageCacheEntry(T image, long byteCount) {
        this.image = image;
        this.byteCount = byteCount;
        this.used = new Date();
    }

    public final Date getUsed() {
        return this.used;
    }

    /**
     * Marks the entry as used now.
     */
    public final void update() {
        this.used = new Date();
    }

    public final void setUsed(Date used) {
        // A null use time is rejected, so getUsed() never returns null.
        if (used == null)
            throw new NullPointerException("used == null");
        this.used = used;
    }
}
