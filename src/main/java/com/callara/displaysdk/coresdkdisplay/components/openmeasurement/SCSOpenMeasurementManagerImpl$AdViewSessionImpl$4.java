/*
 * Runnable that reports an ad impression to the Open Measurement SDK through the ad view session's
 * current AdEvents and then logs a debug line. When no AdEvents is set it does nothing.
 * IllegalArgumentException or IllegalStateException from the SDK is logged rather than thrown.
 */
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.iab.omid.library.smartadserver1.adsession.AdEvents;

public final class SCSOpenMeasurementManagerImpl$AdViewSessionImpl$4 implements Runnable {
    public final SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession;

    public SCSOpenMeasurementManagerImpl$AdViewSessionImpl$4(SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession) {
        this.adViewSession = adViewSession;
    }

    @Override
    public final void run() {
        try {
            // The field is read once into a local, so the null check and the call use the same
            // reference.
            AdEvents adEvents = adViewSession.currentAdEvents;
            if (adEvents != null) {
                adEvents.impressionOccurred();
                SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "trigger impression for Open Measurement SDK");
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not notify Open Measurement SDK of impression: " + e.getMessage());
        }
    }
}
