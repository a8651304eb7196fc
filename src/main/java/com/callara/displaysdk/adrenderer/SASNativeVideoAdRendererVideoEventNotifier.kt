package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent

/**
 * Forwards a video event to the renderer's ad lifecycle controller and tells whether it was delivered.
 */
class SASNativeVideoAdRendererVideoEventNotifier(
    val renderer: SASNativeVideoAdRenderer,
    val videoEvent: VideoEvent,
    val position: Long
) : () -> Boolean {

    /**
     * Returns false without forwarding when no lifecycle controller is set, so the caller knows
     * the event was dropped.
     */
    override fun invoke(): Boolean {
        val adLifecycleController = renderer.adLifecycleController
        return if (adLifecycleController != null) {
            adLifecycleController.onVideoEvent(videoEvent, position)
            true
        } else {
            false
        }
    }
}
