package com.callara.displaysdk.adrenderer

import androidx.media3.exoplayer.ExoPlayer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

/**
 * Sent from player listener on "playback ended". */
internal suspend fun SASNativeVideoAdRenderer.completeEventUpdate(
    adLifecycleController: SASAdLifecycleController
) {
    (adLifecycleController as SASAdLifecycleControllerImpl).onVideoEvent(
        SCSConstants.VideoEvent.COMPLETE,
        exoPlayer.currentPosition
    )
}
