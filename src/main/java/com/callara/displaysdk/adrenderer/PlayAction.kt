/*
 * Starts or resumes the ad video unless it is already playing or has completed. A resume from
 * pause is reported as a RESUME video event and posted to the open measurement session. The player
 * state then moves to PLAYING, and ExoPlayer is told to play when ready.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

internal suspend fun SASNativeVideoAdRenderer.playAction() {
    // A completed video is not restarted here, and a call while playing does nothing.
    if (!exoPlayer.isPlaying && playerState != SASNativeVideoAdRenderer.PlayerState.COMPLETED) {
        // Resuming from pause is reported to the lifecycle controller and open measurement
        if (playerState == SASNativeVideoAdRenderer.PlayerState.PAUSED) {
            adLifecycleController?.onVideoEvent(
                SCSConstants.VideoEvent.RESUME, exoPlayer.currentPosition
            )
            // The play signal is posted to the main looper rather than sent from this suspend
            // function's context.
            openMeasurementManager.getSession(videoLayersController.videoFrameLayout)?.let { session ->
                SCSUtil.getMainLooperHandler().post(
                    AdViewSessionImpl.PlayRunnable(
                        session
                    )
                )
            }
        }
        playerState = SASNativeVideoAdRenderer.PlayerState.PLAYING
        // Playback begins once the player is ready, which can be later than this call.
        exoPlayer.playWhenReady = true
    }
}
