/*
 * Reports a VAST error by firing the given error pixels with the error's code through the shared
 * pixel manager, then logging the error and custom message through the remote logger.
 */
package com.callara.displaysdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogUtils;
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager;

import java.util.List;

public final class SASVastErrorHandlerImpl {
    @NonNull
    public final SCSPixelManager pixelManager;

    @NonNull
    public final SASRemoteLoggerManager vastErrorRemoteLogger;

    public final void fireError(@NonNull SCSVastConstants.VastError vastError, @Nullable List<String> errorPixels, @NonNull String customLog) {
        // Pixels are skipped when the list is null or empty, but the remote log is still written.
        if ((errorPixels != null) && (!errorPixels.isEmpty())) {
            SCSUtil.callErrorPixels(errorPixels, vastError.vastErrorCode, pixelManager);
        }
        SCSRemoteLogUtils.logVastError(vastErrorRemoteLogger, vastError, customLog);
    }

    public SASVastErrorHandlerImpl(@NonNull SASRemoteLoggerManager vastErrorRemoteLogger) {
        super();
        // Uses the process-wide pixel manager rather than one supplied by the caller.
        pixelManager = SCSPixelManager.getSharedInstance(null);
        this.vastErrorRemoteLogger = vastErrorRemoteLogger;
    }
}
