/*
 * Decides whether a message at a given level may be written by SCSLog.
 */
package com.callara.displaysdk.coresdkdisplay.util.logging;

public interface SCSLogDataSource {

    public boolean isLogEnabled(int logLevel);
}
