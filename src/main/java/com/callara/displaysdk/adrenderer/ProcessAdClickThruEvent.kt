/*
 * Handles a VPAID click-through: the lifecycle controller processes the click, and only when it
 * returns true does the renderer report CLICK and TIME_TO_CLICK at the current position and notify
 * Open Measurement for the measured view.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl.ClickRunnable
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

internal suspend fun SASVpaidAdRenderer.processAdClickThruEvent(eventValue: String?) {
    // Without a lifecycle controller the click is ignored entirely.
    adLifecycleController?.let {
        val sasAdLifecycleControllerImpl = it as SASAdLifecycleControllerImpl
        val isMraidUrl = sasAdLifecycleControllerImpl.onAdClicked(eventValue)
        if (isMraidUrl) {
            sasAdLifecycleControllerImpl.onVideoEvent(
                VideoEvent.CLICK,
                currentPosition
            )
            sasAdLifecycleControllerImpl.onVideoEvent(
                VideoEvent.TIME_TO_CLICK,
                currentPosition
            )
            // OM Integration
            val omid3PAdSession =
                openMeasurementManager.getSession(measuredView)
            // Open Measurement is told only when a session exists and has media events.
            if (omid3PAdSession != null && omid3PAdSession.currentMediaEvents != null
            ) {
                // Posted to the main looper, so the click runs on the main thread whichever thread
                // this suspend function uses.
                SCSUtil.getMainLooperHandler().post(
                    ClickRunnable(
                        omid3PAdSession
                    )
                )
            }
        }
    }
}
