package com.callara.displaysdk.util;

import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLogDataSource;

/**
 * This class controls which log levels of the SASLog are enabled at the app level.
 */
public final class SASConfigurationLogDataSource implements SCSLogDataSource {

    @Override
    public final boolean isLogEnabled(final int logLevel) {
        // a level of 0 is not a valid log level
        if (logLevel == 0) {
            // throw null raises a NullPointerException for level 0.
            throw null;
        }
        // Only level 4 is enabled; every other non-zero level returns false.
        return (logLevel == 4);
    }

}
