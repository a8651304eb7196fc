package com.callara.displaysdk.adrenderer

import androidx.media3.exoplayer.ExoPlayer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl.ImpressionStartedTask
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl.VolumeUpdateTask
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

/**
 * Sent from player listener when playback starts. Reports the impression and the start event,
 * then notifies the Open Measurement session.
 */
internal suspend fun SASNativeVideoAdRenderer.startedImpressionUpdate(
    adLifecycleController: SASAdLifecycleController
) {
    (adLifecycleController as SASAdLifecycleControllerImpl).onImpression()
    // The impression is recorded before the start event, and start carries the position at which
    // playback began.
    adLifecycleController.onVideoEvent(SCSConstants.VideoEvent.START, exoPlayer.currentPosition)

    //trigger events from Open Measurement SDK
    openMeasurementManager.getSession(videoLayersController.videoFrameLayout)?.let { adSession ->
        SCSUtil.getMainLooperHandler().post(
            ImpressionStartedTask(adSession)
        )
        // Posted after the impression task, so on the main looper it runs second. For example,
        // 15000 ms becomes 15.0f seconds.
        SCSUtil.getMainLooperHandler().post(
            //duration is a float in seconds instead of an int in milliseconds
                VolumeUpdateTask(
                    adSession,
                    exoPlayer.duration / 1000.0f,
                    exoPlayer.volume
                )
        )
    }
}
