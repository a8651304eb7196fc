// Stand-in for the display-ad SDK's app information helper (no registry serves the SDK), written
// from its callers, which read the hosting app's package name (the bundle id of ad macros).
package com.callara.displaysdk.coresdkdisplay.util;

import android.content.Context;

import androidx.annotation.NonNull;

public final class SCSAppUtil {

    private static SCSAppUtil sharedInstance;

    /** The hosting application's package name. */
    @NonNull
    public final String packageName;

    private SCSAppUtil(@NonNull Context context) {
        packageName = context.getPackageName();
    }

    /** One instance per process, made from the first context passed in. */
    @NonNull
    public static synchronized SCSAppUtil getSharedInstance(@NonNull Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SCSAppUtil(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sharedInstance;
    }
}
