/*
 * Resolves per-app storage locations from a StorageOption. storageDir maps INTERNAL to the
 * context's files dir and EXTERNAL to a package-named folder under the SD card files dir. The
 * other methods append a fixed subfolder or file name to that result. When the SD card dir is
 * unavailable, storageDir returns null and each path builder passes that null on. Only
 * newsCacheFile creates a directory; the others just build File paths.
 */
package fi.selbenix.maggio.library;

import android.content.Context;

import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.io.File;

import kotlin.NoWhenBranchMatchedException;

public final class DataStorage {
    public static final DataStorage INSTANCE = new DataStorage();

    private DataStorage() {}

    /**
     * Creates the NewsCache folder if needed and returns the database file inside it. Returns null
     * when there is no storage dir or mkdirs fails, and leaves breadcrumbs for error reports in
     * both cases.
     */
    public static final File newsCacheFile(Context context, StorageOption storageOption) {
        File storageDir = INSTANCE.storageDir(context, storageOption);
        if (storageDir == null) {
            RichieErrorReporting.INSTANCE.addBreadcrumb("Could not get general data storage dir");
            return null;
        }
        File newsCacheDir = new File(storageDir, "NewsCache");
        // exists() is checked first because mkdirs returns false for a folder that is already
        // there, which would otherwise count as a failure.
        if (!newsCacheDir.exists() && !newsCacheDir.mkdirs()) {
            Log.error(() -> "Could not create news cache directory");
            RichieErrorReporting richieErrorReporting = RichieErrorReporting.INSTANCE;
            richieErrorReporting.addBreadcrumb("Could not create news cache directory (path: " + newsCacheDir.getAbsolutePath());
            // Free space is recorded so a report can show whether the volume was full when
            // creation failed.
            richieErrorReporting.addBreadcrumb("Free space in storage dir: " + storageDir.getFreeSpace() + " bytes");
            return null;
        }
        return new File(newsCacheDir, "newscache-2.db");
    }

    public final File maggioNewsDir(Context context, StorageOption storageOption) {
        File storageDir = storageDir(context, storageOption);
        if (storageDir == null) {
            return null;
        }
        return new File(storageDir, "maggionews2");
    }

    /**
     * The streak store's directory; only builds the path. Returns null when storageDir does.
     */
    public final File streakStoreDir(Context context, StorageOption storageOption) {
        File storageDir = storageDir(context, storageOption);
        if (storageDir == null) {
            return null;
        }
        return new File(storageDir, "streak");
    }

    /**
     * True only for EXTERNAL when sdCardFilesDir yields null, which is the same condition under
     * which storageDir returns null for that option.
     */
    public final boolean isUsingSdCardStorageButIsNotAvailable(StorageOption storageOption, Context context) {
        return storageOption == StorageOption.EXTERNAL && StorageOption.sdCardFilesDir(context) == null;
    }

    public final File storageDir(Context context, StorageOption storageOption) {
        if (storageOption == StorageOption.INTERNAL) {
            return context.getFilesDir();
        }
        if (storageOption == StorageOption.EXTERNAL) {
            File sdCardFilesDir = StorageOption.sdCardFilesDir(context);
            return sdCardFilesDir != null ? new File(sdCardFilesDir, context.getPackageName()) : null;
        }
        // Reached for a null storageOption or any enum value other than the two handled above.
        throw new NoWhenBranchMatchedException();
    }
}
