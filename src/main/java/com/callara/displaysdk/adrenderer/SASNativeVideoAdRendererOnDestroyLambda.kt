/*
 * Acts as a no-argument callback that reports a SKIP video event at the player's current position
 * and returns true, or returns false when no adLifecycleController is set.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

class SASNativeVideoAdRendererOnDestroyLambda(private val renderer: SASNativeVideoAdRenderer) :
    Function0<Boolean> {

    override fun invoke(): Boolean {
        return renderer.adLifecycleController?.let {
            val currentPosition: Long = renderer.exoPlayer.currentPosition
            it.onVideoEvent(event = SCSConstants.VideoEvent.SKIP, position = currentPosition)
            return true
        } ?: false
    }
}
