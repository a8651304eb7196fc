/*
 * Reports the renderer's current mute state to the lifecycle controller as a mute or unmute video
 * event at the current playback position.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent

private class SASVpaidAdRendererLambda6(
    private val renderer: SASVpaidAdRenderer,
) : () -> Any {
    override fun invoke(): Any {
        return renderer.adLifecycleController?.let { controller ->
            if (renderer.isMuted) {
                controller.onVideoEvent(
                    VideoEvent.MUTE,
                    renderer.currentPosition,
                )
            } else {
                controller.onVideoEvent(
                    VideoEvent.UNMUTE,
                    renderer.currentPosition,
                )
            }
            // True signals a controller received the event; false means none was attached.
            true
        } ?: false
    }
}
