/*
 * Runnable that tells the Open Measurement SDK a media ad has started playing, passing the
 * duration and volume to the session's current MediaEvents.
 */
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;

public final class SCSOpenMeasurementManagerImpl$AdViewSessionImpl$7 implements Runnable {
    public final SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession;
    public final float duration;
    public final float volume;

    public SCSOpenMeasurementManagerImpl$AdViewSessionImpl$7(SCSOpenMeasurementManagerImpl.AdViewSessionImpl adViewSession, float duration, float volume) {
        this.adViewSession = adViewSession;
        this.duration = duration;
        this.volume = volume;
    }

    @Override
    public final void run() {
        try {
            MediaEvents mediaEvents = adViewSession.currentMediaEvents;
            if (mediaEvents != null) {
                float f = duration;
                // A zero or negative duration skips the start event, as does a missing
                // MediaEvents; for example, a duration of 0 sends nothing.
                if (f > 0.0f) {
                    mediaEvents.start(f, volume);
                }
            }
        } catch (IllegalStateException e) {
            // SDK state errors are printed rather than rethrown, so they never propagate out of
            // run.
            e.printStackTrace();
        }
    }
}
