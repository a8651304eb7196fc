/*
 * Pauses a playing video ad by recording the paused state, stopping the player, reporting a pause
 * event and posting a session runnable.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl.SessionResumeRunnable
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

@Suppress("NOTHING_TO_INLINE")
internal inline fun pausePlayback(renderer: SASNativeVideoAdRenderer) {
    // When the player is not playing, nothing changes, so repeated calls report no extra pause
    // events.
    if (renderer.exoPlayer.isPlaying) {
        renderer.playerState = SASNativeVideoAdRenderer.PlayerState.PAUSED

        renderer.exoPlayer.playWhenReady = false
        // The lifecycle controller may be null, in which case no pause event is reported.
        renderer.adLifecycleController?.onVideoEvent(VideoEvent.PAUSE, renderer.exoPlayer.currentPosition)

        renderer.openMeasurementManager.getSession(renderer.videoLayersController.videoFrameLayout)
            ?.let {
                SCSUtil.getMainLooperHandler().post(SessionResumeRunnable(it))
            }
    }
}
