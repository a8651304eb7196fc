// Stand-in for the display-ad SDK's renderer configuration (no registry serves the SDK), written from
// its callers: which controls a video ad shows (call to action, sound indicator, mute, progress bar,
// full screen button), when its close button may appear (never, or after the countdown in ms), and
// what a click and the video's end do. The defaults are those of an ad that the app configures no
// further: a muted inline video with a mute button, closable after its countdown.
package com.callara.displaysdk.adrenderer

data class SASAdRendererConfiguration(
    val isCallToActionEnabled: Boolean = false,
    val isSoundIndicatorEnabled: Boolean = false,
    val isMuteButtonEnabled: Boolean = true,
    val isProgressBarEnabled: Boolean = false,
    val isFullscreenButtonEnabled: Boolean = false,
    val skippableMode: SkippableMode = SkippableMode.AFTER_COUNTDOWN,
    val closeButtonCountDownDuration: Long = 0L,
    val autoCloseWhenVideoEnds: Boolean = false,
    val loopWhenVideoEnds: Boolean = false,
    val redirectOnFirstClick: Boolean = false,
) {
    enum class SkippableMode { NEVER, AFTER_COUNTDOWN }
}
