package com.callara.displaysdk.adrenderer

import android.media.AudioManager

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

/**
 * This class is used on [SASNativeVideoAdRenderer] for execute the onAdViewExpanded function
 * @param renderer The [SASNativeVideoAdRenderer] whose ad view is expanded
 */
class SASNativeVideoAdRendererOnAdViewExpanded2(private val renderer: SASNativeVideoAdRenderer) {

    fun run() {
        // With the mute button disabled, this stays false and expanding always unmutes.
        var restoreMute = false

        if (renderer.configuration.isMuteButtonEnabled) {
            // The branches depend on the declaration order of the audioMode constants, so
            // reordering them changes the muting behaviour.
            when (renderer.nativeVideoAd.audioMode.ordinal) {
                // Always muted
                0 -> {
                    restoreMute = true
                }
                // Check the ringer mode setting to see if we need to mute
                1 -> {
                    val ringerMode = renderer.audioManagerRingerModeHandler(renderer.context)
                    // An unreadable ringer mode counts as muted, and so does vibrate, which leaves
                    // only normal mode unmuted.
                    restoreMute = ringerMode == null ||
                        ringerMode == AudioManager.RINGER_MODE_SILENT ||
                        ringerMode == AudioManager.RINGER_MODE_VIBRATE
                }
                // Never muted
                2 -> Unit
            }
        }

        renderer.setMuted(
            restoreMute,
            renderer.configuration.isFullscreenButtonEnabled
        )

        if (renderer.configuration.isFullscreenButtonEnabled) {
            // The position is read once, so both events report the same value.
            val position = renderer.exoPlayer.currentPosition

            renderer.adLifecycleController?.onVideoEvent(
                event = SCSConstants.VideoEvent.PLAYER_EXPAND,
                position = position
            )

            renderer.adLifecycleController?.onVideoEvent(
                event = SCSConstants.VideoEvent.FULLSCREEN,
                position = position
            )

            renderer.openMeasurementManager.getSession(renderer.videoLayersController.videoFrameLayout)?.onVideoFullScreen(true)
        }
    }

}
