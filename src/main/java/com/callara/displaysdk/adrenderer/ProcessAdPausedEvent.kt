/*
 * Tells the close controller that playback is PAUSED at the renderer's current position.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController.PlaybackStatus

internal fun SASVpaidAdRenderer.processAdPausedEvent() {
    videoCloseController.onPlaybackProgressToTime(
        PlaybackStatus.PAUSED,
        currentPosition
    )
}
