/*
 * Runnable that registers a view as a friendly obstruction on the ad view session's current Open
 * Measurement ad session, so the SDK does not count that view as hiding the ad. While holding the
 * session's monitor, it maps the integer purpose to a FriendlyObstructionPurpose constant and
 * calls addFriendlyObstruction. SDK argument or state errors are only logged.
 */
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import android.view.View;

import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose;

public final class SCSOpenMeasurementManagerImpl$AdViewSessionImpl$5 implements Runnable {
    public final SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession;
    public final View obstructingView;
    public final int purpose;

    public SCSOpenMeasurementManagerImpl$AdViewSessionImpl$5(SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession, int purpose, View obstructingView) {
        this.adViewSession = adViewSession;
        this.purpose = purpose;
        this.obstructingView = obstructingView;
    }

    @Override
    public final void run() {
        // Locks on the session object, so this registration cannot interleave with other code that
        // synchronizes on the same session.
        synchronized (adViewSession) {
            // Purpose codes map 1 to VIDEO_CONTROLS (the default string), 2 to CLOSE_AD, 3 to
            // NOT_VISIBLE and 4 to OTHER; for example, 3 yields
            // FriendlyObstructionPurpose.NOT_VISIBLE.
            int i = purpose;
            String str = "VIDEO_CONTROLS";
            if (i != 1) {
                if (i == 2) {
                    str = "CLOSE_AD";
                } else if (i == 3) {
                    str = "NOT_VISIBLE";
                } else if (i == 4) {
                    str = "OTHER";
                } else {
                    throw new NullPointerException();
                }
            }
            FriendlyObstructionPurpose friendlyObstructionPurpose = FriendlyObstructionPurpose.valueOf(str);
            try {
                // When no ad session is current, the step is skipped without error.
                if (adViewSession.currentAdSession != null) {
                    adViewSession.currentAdSession.addFriendlyObstruction(this.obstructingView, friendlyObstructionPurpose);
                }
            } catch (IllegalArgumentException e) {
                SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
            } catch (IllegalStateException e) {
                SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }
    }
}
