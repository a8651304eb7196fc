package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

/**
 * This class is used on [SASNativeVideoAdRenderer] for execute the onAdViewCollapsed function
 * @param renderer The [SASNativeVideoAdRenderer] whose ad view is collapsed
 */
class SASNativeVideoAdRendererOnAdViewCollapsed1(private val renderer: SASNativeVideoAdRenderer) {

    fun run() {
        // Collapsing always mutes, whatever the configured audio mode.
        renderer.setMuted(true, renderer.configuration.isFullscreenButtonEnabled)

        if (renderer.configuration.isFullscreenButtonEnabled) {
            // The position is read once, so both events report the same value.
            val position = renderer.exoPlayer.currentPosition

            renderer.adLifecycleController?.onVideoEvent(
                event = SCSConstants.VideoEvent.PLAYER_COLLAPSE,
                position = position
            )

            renderer.adLifecycleController?.onVideoEvent(
                event = SCSConstants.VideoEvent.EXIT_FULLSCREEN,
                position = position
            )

            // If no measurement session exists for the frame layout, no fullscreen change is
            // reported.
            renderer.openMeasurementManager.getSession(renderer.videoLayersController.videoFrameLayout)?.onVideoFullScreen(false)
        }
    }
}
