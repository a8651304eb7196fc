/*
 * Writes messages to Android logcat under one tag, with levels DEBUG through ERROR. DEBUG output
 * depends only on the debug flag fixed at construction. INFO, WARNING and ERROR output depends on
 * the data source, and warnings and errors go through SentryLogcatAdapter. One shared instance is
 * created lazily with the tag "SCSLibrary" and the default data source.
 */
package com.callara.displaysdk.coresdkdisplay.util.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo;

import io.sentry.android.core.SentryLogcatAdapter;

public class SCSLog {

    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int ERROR = 4;

    public static SCSLog sharedInstance;
    public final SCSLogDataSource dataSource;
    public final boolean debugLogEnabled;
    public final String tag;

    public SCSLog(String tag, SCSLogDataSource dataSource, boolean debugLogEnabled) {
        this.tag = tag;
        this.dataSource = dataSource;
        this.debugLogEnabled = debugLogEnabled;
    }

    @NonNull
    public static synchronized SCSLog getSharedInstance() {
        if (SCSLog.sharedInstance == null) {
            // Read once when the shared instance is created, so later changes to isCoreSdkInDebug
            // do not affect it.
            boolean debugLogEnabled =  SCSLibraryInfo.getSharedInstance().isCoreSdkInDebug;
            SCSLog.sharedInstance = new SCSLog("SCSLibrary", SCSLogDefaultDataSource.getSharedInstance(), debugLogEnabled);
        }
        return SCSLog.sharedInstance;
    }

    public final void log(int logLevel, String log) {
        String tag = this.tag;
        // A DEBUG message with debug disabled reaches the switch below, but its case does nothing,
        // so it is dropped. An unknown level is dropped too.
        if (logLevel == SCSLog.DEBUG && this.debugLogEnabled) {
            Log.d(tag, log);
        } else if (this.dataSource.isLogEnabled(logLevel)) {
            switch (logLevel) {
                case SCSLog.DEBUG:
                    break;
                case SCSLog.INFO:
                    Log.i(tag, log);
                    break;
                case SCSLog.WARNING:
                    SentryLogcatAdapter.w(tag, log);
                    break;
                case SCSLog.ERROR:
                    SentryLogcatAdapter.e(tag, log);
                    break;
            }
        }
    }

    public final void logDebug(String from, String message) {
        // For example, logDebug("SCSUtil", "x") logs "[SCSUtil] x" at DEBUG.
        String logMessage = "[" + from + "] " + message;
        log(SCSLog.DEBUG, logMessage);
    }

}
