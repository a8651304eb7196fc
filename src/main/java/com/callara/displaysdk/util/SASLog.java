/*
 * Provides the SDK's shared logger, tagged "displaysdk". It is driven by SASConfiguration's log
 * data source, which enables only level 4 and throws on level 0.
 */
package com.callara.displaysdk.util;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLogDataSource;

/**
 * Logger utility class.
 */
public final class SASLog extends SCSLog {

    /**
     * Shared instance of the logger class.
     */
    @NonNull
    public static final SASLog INSTANCE = new SASLog("displaysdk", SASConfiguration.logDataSource, false);

    /**
     * All three arguments go unchanged to the SCSLog constructor.
     */
    public SASLog(@NonNull final String logTag, @NonNull final SCSLogDataSource dataSource, final boolean forceFilePrintDebugLevel) {
        super(logTag, dataSource, forceFilePrintDebugLevel);
    }

}
