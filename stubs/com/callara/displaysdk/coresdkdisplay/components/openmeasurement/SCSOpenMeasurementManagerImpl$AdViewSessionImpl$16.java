// Stand-in for a missing piece of the display-ad SDK (no registry serves the SDK), written from its
// caller: the runnable that AdViewSessionImpl.onVideoFullScreen posts to tell the OM media events
// that the video player entered or left full screen.
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;

public final class SCSOpenMeasurementManagerImpl$AdViewSessionImpl$16 implements Runnable {
    public final SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession;
    public final boolean isFullScreen;

    public SCSOpenMeasurementManagerImpl$AdViewSessionImpl$16(SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession, boolean isFullScreen) {
        this.adViewSession = adViewSession;
        this.isFullScreen = isFullScreen;
    }

    @Override
    public final void run() {
        try {
            MediaEvents mediaEvents = adViewSession.currentMediaEvents;
            if (mediaEvents != null) {
                mediaEvents.playerStateChange(isFullScreen);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
