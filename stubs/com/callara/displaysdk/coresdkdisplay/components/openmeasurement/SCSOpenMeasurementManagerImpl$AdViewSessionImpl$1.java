// Stand-in for a missing piece of the display-ad SDK (no registry serves the SDK), written from its
// caller: the runnable that AdViewSessionImpl.stopSession posts to the main looper to end the OM session.
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

public final class SCSOpenMeasurementManagerImpl$AdViewSessionImpl$1 implements Runnable {
    public final SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession;

    public SCSOpenMeasurementManagerImpl$AdViewSessionImpl$1(SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession) {
        this.adViewSession = adViewSession;
    }

    @Override
    public final void run() {
        synchronized (adViewSession) {
            if (adViewSession.currentAdSession != null) {
                adViewSession.currentAdSession.finish();
                adViewSession.currentAdSession = null;
            }
        }
    }
}
