/*
 * Log filter that enables every level, shared through a lazily created instance guarded by a
 * synchronized getter. The shared SCSLog uses it, so INFO, WARNING and ERROR always pass, while
 * DEBUG output still depends only on the logger's debug flag.
 */
package com.callara.displaysdk.coresdkdisplay.util.logging;

import androidx.annotation.NonNull;

public final class SCSLogDefaultDataSource implements SCSLogDataSource {
    public static SCSLogDefaultDataSource sharedInstance;

    public SCSLogDefaultDataSource() {
    }

    @NonNull
    public static synchronized SCSLogDefaultDataSource getSharedInstance() {
        if (SCSLogDefaultDataSource.sharedInstance == null) {
            SCSLogDefaultDataSource.sharedInstance = new SCSLogDefaultDataSource();
        }

        return SCSLogDefaultDataSource.sharedInstance;
    }

    public boolean isLogEnabled(int logLevel) {
        return true;
    }
}
