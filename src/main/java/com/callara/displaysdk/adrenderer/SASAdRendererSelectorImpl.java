/*
 * Chooses how an ad is rendered by trying three ad formats in a fixed order (HTML, VPAID, then
 * native video) and returning the renderer of the first one whose model and renderer are built
 * without an exception. Each failed attempt is swallowed and only moves control on to the next
 * one, so the caller sees a single SASInvalidAdException when all three fail. The integer given to
 * the constructor affects only toString.
 */
package com.callara.displaysdk.adrenderer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController;
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager;
import com.callara.displaysdk.exception.SASInvalidAdException;
import com.callara.displaysdk.exception.SASInvalidHtmlAdException;
import com.callara.displaysdk.model.SASAd;
import com.callara.displaysdk.model.SASContextInfo;
import com.callara.displaysdk.model.SASHtmlAd;
import com.callara.displaysdk.model.SASNativeVideoAd;
import com.callara.displaysdk.model.SASVpaidAd;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager;

public final class SASAdRendererSelectorImpl implements SASAdRendererSelector {

    /**
     * Set once by the constructor and read only by toString; renderer selection ignores it.
     */
    public final int $r8$classId;

    public SASAdRendererSelectorImpl(int classId) {
        $r8$classId = classId;
    }

    @NonNull
    @Override
    public SASAdRenderer selectRenderer(@NonNull SASAd ad, @NonNull SASRemoteLoggerManager loggingManager, @NonNull SCSOpenMeasurementManager openMeasurementManager, @Nullable SCSCustomerFeedbackController customerFeedbackController, @Nullable SASAdRendererConfiguration configuration, @NonNull SASContextInfo contextInfo) throws SASInvalidAdException {
        // HTML
        try {
            // The HTML branch is rejected only when both sources are missing, so either one is
            // enough: empty content with a non-empty script URL still passes. The exception thrown
            // here is caught just below, so it only hands the ad on to the VPAID attempt.
            if ((ad.getHtmlContent() == null || ad.getHtmlContent().length() == 0) && (ad.getScriptUrl() == null || ad.getScriptUrl().length() == 0)) {
                throw new SASInvalidHtmlAdException("Both html content and scriptUrl are null or empty");
            }
            // The impression flag is a nullable Boolean; null is read as false instead of being
            // unboxed.
            SASHtmlAd htmlAd = new SASHtmlAd(ad.getHtmlContent(), ad.getScriptUrl(), ad.getTrackingScript(), ad.getPortraitWidth(), ad.getPortraitHeight(), ad.isImpressionPixelInAdMarkup() != null && ad.isImpressionPixelInAdMarkup());
            // Only the HTML renderer receives the context info.
            return new SASHtmlAdRenderer(htmlAd, loggingManager, openMeasurementManager, customerFeedbackController
                    ,configuration,contextInfo);
        } catch (Exception ignore) {
            // not a valid HTML ad, try the next renderer
        }

        // VPAID
        try {
            // Any exception from building the VPAID model or its renderer falls through to the
            // native video attempt.
            SASVpaidAd vpaidAd = SASVpaidAd.fromAd(ad);
            return new SASVpaidAdRenderer(vpaidAd, loggingManager, openMeasurementManager, customerFeedbackController, configuration);
        } catch (Exception ignore) {
            // not a valid VPAID ad, try the next renderer
        }

        // Native video
        try {
            SASNativeVideoAd nativeVideoAd = SASNativeVideoAd.fromAd(ad);
            return new SASNativeVideoAdRenderer(nativeVideoAd, loggingManager, openMeasurementManager, customerFeedbackController, configuration);
        } catch (Exception ignore) {
            // no renderer fits this ad
        }

        // Reached only after all three attempts have thrown.
        throw new SASInvalidAdException("The received ad is not valid! Check that your placement is valid and that your SDK is up-to-date.");
    }

    @Override
    public String toString() {
        // An id of 1 yields a fixed label; any other id gives Object's default string.
        switch ($r8$classId) {
            case 1:
                return "ReusedSlotId";
            default:
                return super.toString();
        }
    }

}
