/*
 * Chooses between internal and external storage and gives each choice a fixed integer code for
 * saving. It also finds a removable, non-emulated external files directory for the app, and
 * availableStorageOptions offers EXTERNAL only when such a directory exists.
 */
package fi.selbenix.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public enum StorageOption {
    INTERNAL, EXTERNAL;

    private static final int INT_INTERNAL = 0;
    private static final int INT_EXTERNAL = 1;

    public int integerValue() {
        switch (this) {
            case INTERNAL: return INT_INTERNAL;
            case EXTERNAL: return INT_EXTERNAL;
            default: throw new IllegalStateException("Unknown value");
        }
    }

    /**
     * Inverse of integerValue; any code other than 0 or 1 throws IllegalArgumentException.
     */
    public static StorageOption enumValue(int value) {
        switch (value) {
            case INT_INTERNAL: return INTERNAL;
            case INT_EXTERNAL: return EXTERNAL;
            default: throw new IllegalArgumentException("Unknown value");
        }
    }

    public static StorageOption[] availableStorageOptions(Context context) {
        final File sdCardFilesDir = sdCardFilesDir(context);
        if (sdCardFilesDir == null) {
            return new StorageOption[]{INTERNAL};
        } else {
            return new StorageOption[]{INTERNAL, EXTERNAL};
        }
    }

    public static File sdCardFilesDir(Context context) {
        // Entries can be null for volumes that are not currently available, and those are skipped.
        final File[] externalFileDirs = context.getExternalFilesDirs(null);
        for (File dir : externalFileDirs) {
            if (dir != null) {
                boolean isRemovable = false;
                try {
                    // A failing check leaves its flag false, so an error in the removable check
                    // excludes the directory while an error in the emulated check does not.
                    isRemovable = Environment.isExternalStorageRemovable(dir);
                } catch (Exception exception) {
                    Log.warn(exception);
                }
                boolean isEmulated = false;
                try {
                    isEmulated = Environment.isExternalStorageEmulated(dir);
                } catch (Exception exception) {
                    Log.warn(exception);
                }
                // The first directory passing both checks is returned; if none does, the result is
                // null.
                if (isRemovable && !isEmulated) {
                    return dir;
                }
            }
        }
        return null;
    }
}
