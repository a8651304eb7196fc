/*
 * Chooses the renderer that will display a received ad. Logging, open measurement and context
 * information are required, while customer feedback and renderer configuration may be null.
 */
package com.callara.displaysdk.adrenderer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController;
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager;
import com.callara.displaysdk.exception.SASInvalidAdException;
import com.callara.displaysdk.model.SASAd;
import com.callara.displaysdk.model.SASContextInfo;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager;

/**
 * Picks the renderer of a received ad.
 */
public interface SASAdRendererSelector {

    /**
     * Annotated to never return null; an ad that cannot be handled is signalled by
     * SASInvalidAdException instead.
     */
    @NonNull
    SASAdRenderer selectRenderer(@NonNull SASAd ad, @NonNull SASRemoteLoggerManager loggingManager, @NonNull SCSOpenMeasurementManager openMeasurementManager, @Nullable SCSCustomerFeedbackController customerFeedbackController, @Nullable SASAdRendererConfiguration configuration, @NonNull SASContextInfo contextInfo) throws SASInvalidAdException;
}
