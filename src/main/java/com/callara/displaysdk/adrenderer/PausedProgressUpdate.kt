package com.callara.displaysdk.adrenderer

import androidx.media3.exoplayer.ExoPlayer

import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController

/**
 * Sent from player listener when playback stops playing. Reports the paused position to the close controller. */
internal suspend fun SASNativeVideoAdRenderer.pausedProgressUpdate() {
    // The position reported on pause is the player's current position in milliseconds.
    videoCloseController.onPlaybackProgressToTime(
        SASVideoCloseController.PlaybackStatus.PAUSED,
        exoPlayer.currentPosition
    )
}
