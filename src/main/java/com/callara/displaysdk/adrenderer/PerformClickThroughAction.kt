/*
 * Handles a click-through on the native video ad. The lifecycle controller processes the click
 * first. CLICK and TIME_TO_CLICK video events are then logged at the current playback position,
 * and a click is posted to the open measurement session on the main looper.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

internal suspend fun SASNativeVideoAdRenderer.performClickThroughAction() {
    // Without a lifecycle controller, nothing is reported.
    adLifecycleController?.let {
        // Video click events are only reported when the click was actually handled
        if ((it as SASAdLifecycleControllerImpl).onAdClicked(null)) {
            it.onVideoEvent(SCSConstants.VideoEvent.CLICK, exoPlayer.currentPosition)
            it.onVideoEvent(SCSConstants.VideoEvent.TIME_TO_CLICK, exoPlayer.currentPosition)
            openMeasurementManager.getSession(videoLayersController.videoFrameLayout)?.let { session ->
                if (session.currentMediaEvents != null) {
                    // Sent only when the session has media events, so a session without them gets
                    // no measurement click.
                    SCSUtil.getMainLooperHandler().post(AdViewSessionImpl.ClickRunnable(session))
                }
            }
        }
    }
}
