package fi.selbenix.maggio.reader.cache;

import android.util.SparseArray;

public class ImageCacheManager {

    public static final int CACHE_ID_FULLSIZE = 2;
    public static final int CACHE_ID_THUMBNAILS = 1;
    private SparseArray<ImageCache> mCaches;

    /**
     * Create an ImageCacheManager
     * @param cacheCount The number of ImageCaches
     */
    public ImageCacheManager(int cacheCount) {
        // cacheCount only sizes the initial storage; more caches can still be registered later.
        mCaches = new SparseArray<ImageCache>(cacheCount);
    }

    /**
     * Get a cache
     * @param id The cache ID
     * @return ImageCache The cache
     */
    public ImageCache getCache(int id) {
        // Only ids registered through setUpCache resolve; any other id, including the CACHE_ID
        // constants before setup, throws.
        ImageCache cache = mCaches.get(id);
        if (cache == null) {
            throw new IllegalArgumentException("no such cache: " + id);
        }
        return cache;
    }

    /**
     * Bypass API, creates the cache params and set a cache size percent.
     * @param id The cacheId
     * @param memCacheSizePercent The memory percentage to use for the cache
     */
    public void setUpCache(int id, float memCacheSizePercent) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(memCacheSizePercent);
        this.setUpCache(id, new ImageCache(cacheParams));
    }

    /**
     * Set up a cache
     *
     * @param id The cache ID
     * @param imageCache The cache
     */
    public void setUpCache(int id, ImageCache imageCache) {
        // Each id can be set up once; a second call for the same id throws instead of replacing
        // the cache.
        ImageCache cache = mCaches.get(id);
        if (cache != null) {
            throw new IllegalStateException("cache already exists: " + id );
        }
        mCaches.put(id, imageCache);
    }

    /**
     * Clear all caches
     */
    public void clearAllCaches() {
        // Iterates by index over the registered caches, so ids need not be contiguous.
        int size = mCaches.size();
        for (int i = 0; i < size; i++) {
            mCaches.get(mCaches.keyAt(i)).clearCache();
        }
    }
}
