/*
 * Forwards a current-time update to the close controller as PLAYING progress at the current
 * position.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController.PlaybackStatus

internal fun SASVpaidAdRenderer.processAdCurrentTimeEvent() {
    videoCloseController.onPlaybackProgressToTime(
        PlaybackStatus.PLAYING,
        currentPosition
    )
}
