/*
 * Stores edition cover images as files in one folder, each named by a key derived from its
 * edition, and reads them back as raw bytes, decoded bitmaps or just pixel dimensions. Every
 * method first checks the folder, so a null folder makes reads return null and makes saves and
 * purges do nothing. Reads and saves run on the calling thread. Purge hands its scan to the
 * file-system executor and, when the folder exceeds the size cap, deletes the oldest files first
 * unless the keep-in-cache policy claims their edition UUID. Purge calls the policy's prepare
 * before it queues that job.
 */
package fi.selbenix.editions.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.IntSize;
import fi.selbenix.common.Log;
import fi.selbenix.editions.Edition;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class EditionsCoverCache {
    public static final int $stable = 8;

    /**
     * May be null; every method then skips file access entirely.
     */
    private final File cacheFolder;

    /**
     * Runs only the purge scan; reads and saves do not use it.
     */
    private final Executor fsExecutor;
    /**
     * Byte cap on the summed length of all files in the folder, checked only by purge.
     */
    private final int maxSize;

    /**
     * Decides, by edition UUID, which files purge must spare even when the folder is over the cap.
     */
    private final KeepInCachePolicy keepInCachePolicy;

    public EditionsCoverCache(File cacheFolder, Executor fsExecutor, KeepInCachePolicy keepInCachePolicy) {
        this.cacheFolder = cacheFolder;
        this.fsExecutor = fsExecutor;
        this.keepInCachePolicy = keepInCachePolicy;

        // Equals 104,857,600 bytes.
        this.maxSize = 100 * 1024 * 1024; // 100MB
    }

    public final byte[] coverBytesForEdition(Edition edition) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return null;
        }

        // The file name comes from the edition's cache key, so every method for the same edition
        // touches the same file.
        File file = new File(cacheFolder, EditionCoverProviderImplKt.cacheKeyForEdition(edition));
        if (!file.exists()) {
            return null;
        }
        // Reads the whole file into memory at once.
        return FilesKt.readBytes(file);
    }

    public final Bitmap coverForEdition(Edition edition) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return null;
        }

        File file = new File(cacheFolder, EditionCoverProviderImplKt.cacheKeyForEdition(edition));
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel with no alpha channel, so it uses half the memory of
        // ARGB_8888, and any transparency in the cover is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public final IntSize coverSizeForEdition(Edition edition) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return null;
        }

        File file = new File(cacheFolder, EditionCoverProviderImplKt.cacheKeyForEdition(edition));
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed, so no pixel memory is allocated and decodeFile returns null
        // here; the dimensions come back through the options object.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // An image that can't be read leaves the out fields below 1, so the method returns null
        // rather than a size of zero or less.
        if (options.outWidth < 1 || options.outHeight < 1) {
            return null;
        }
        return new IntSize(options.outWidth, options.outHeight);
    }

    public final void purge() {
        File folder = this.cacheFolder;
        if (folder == null) {
            return;
        }

        // Runs on the caller's thread before the job is queued, so the policy is prepared before
        // keepInCache is called on the executor.
        this.keepInCachePolicy.prepare();
        this.fsExecutor.execute(() -> {
            try {
                // listFiles returns null if the folder is missing or unreadable, and the job then
                // does nothing.
                File[] files = folder.listFiles();
                if (files != null) {
                    if (files.length > 1) {
                        final Comparator<File> comparator = new Comparator<File>() {
                            @Override
                            public final int compare(File lhs, File rhs) {
                                // The long difference is reduced to its sign instead of being cast
                                // to int, which could overflow for timestamps far apart; ascending
                                // order puts the oldest file first.
                                long lastModified = lhs.lastModified() - rhs.lastModified();
                                if (lastModified < 0) {
                                    return -1;
                                }
                                return lastModified > 0 ? 1 : 0;
                            }
                        };
                        if (files.length > 1) {
                            Arrays.sort(files, comparator);
                        }
                    }

                    long totalSize = 0;
                    for (File file : files) {
                        totalSize += file.length();
                    }
                    // Example: 110 MB on disk gives a toDelete of 10 MB (10,485,760 bytes), and
                    // files are then visited oldest first until that much has been removed.
                    if (totalSize > this.maxSize) {
                        long toDelete = totalSize - this.maxSize;
                        int i = 0;
                        int length = files.length;
                        while (i < length) {
                            File file = files[i];
                            // Checked before each file, so the loop stops as soon as enough bytes
                            // are gone and never examines the newer files.
                            if (toDelete <= 0) {
                                break;
                            }

                            String name = file.getName();
                            List componentStrings = StringsKt.split(name, new String[]{"@"}, false, 0);
                            // A name must split on '@' into exactly two parts; any other name is
                            // logged and the file deleted.
                            if (componentStrings.size() != 2) {
                                Log.error("invalid cache file name: " + file.getName());
                                file.delete();
                            } else {
                                String uuidText = (String) CollectionsKt.firstOrNull(componentStrings);
                                if (uuidText != null) {
                                    try {
                                        KeepInCachePolicy keepInCachePolicy = this.keepInCachePolicy;
                                        // The first part must parse as a UUID; fromString throws
                                        // otherwise, and the catch below deletes the file.
                                        UUID uuid = UUID.fromString(uuidText);
                                        // Files the policy keeps stay in place and do not reduce
                                        // toDelete, so the loop moves on to newer files.
                                        if (!keepInCachePolicy.keepInCache(uuid)) {
                                            toDelete -= file.length();
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                        file.delete();
                                    }
                                }
                            }
                            i++;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure during the scan is logged and ends the purge; nothing is thrown back
                // to the executor.
                Log.error(e.getLocalizedMessage());
            }
        });
    }

    public final void saveCoverForEdition(Edition edition, byte[] data) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return;
        }

        // Writes to the same file the read methods use, on the calling thread.
        Helpers.saveBytesToDisk(new File(cacheFolder, EditionCoverProviderImplKt.cacheKeyForEdition(edition)), data);
    }
}
