/*
 * Helpers for the image network client's disk cache. They resolve a named directory under the app
 * cache dir and create it if needed, and name the older cache directory without touching it. They
 * also size the cache from the capacity of the file system that holds a given location.
 */
package fi.selbenix.common;

import android.content.Context;
import android.os.StatFs;

import fi.selbenix.common.urldownload.FileExtensionsKt;

import java.io.File;

public final class CoilCronetNetworkClientKt {
    /**
     * 50 MiB (50 × 1024 × 1024); the 5 MiB minimum below is 5 × 1024 × 1024.
     */
    private static final int MAX_DISK_CACHE_SIZE = 52428800;
    private static final int MIN_DISK_CACHE_SIZE = 5242880;

    static final File cacheDir(Context context, String dirName) {
        File file = new File(context.getApplicationContext().getCacheDir(), dirName);
        FileExtensionsKt.ensureDirExists(file);
        return file;
    }

    static final File legacyCacheDir(Context context) {
        // Unlike cacheDir, this only builds the path and does not create the directory.
        return new File(context.getApplicationContext().getCacheDir(), "picasso-cache-2");
    }

    // Uses 2% of the total space of the location's file system, kept within the min and max bounds
    static final long calculateDiskCacheSize(File location) {
        long cacheSize;
        try {
            StatFs statFs = new StatFs(location.getAbsolutePath());
            cacheSize = ((statFs.getBlockCountLong() * statFs.getBlockSizeLong()) / 50) * 1;
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot stat, so an unreadable
            // location falls back to the minimum size.
            cacheSize = MIN_DISK_CACHE_SIZE;
        }
        // Worked numbers: a 32 GB volume gives 640 MB, capped to 50 MiB; a 100 MiB volume gives 2
        // MiB, raised to 5 MiB; a 1 GiB volume gives about 20 MiB, kept as is.
        return Math.max(Math.min(cacheSize, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
