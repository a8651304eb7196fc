/*
 * Tells the lifecycle controller that the video has loaded, passing the player's current playback
 * position.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent

internal fun notifyVideoLoaded(
    adLifecycleController: SASAdLifecycleController,
    renderer: SASNativeVideoAdRenderer
) {
    adLifecycleController.onVideoEvent(VideoEvent.LOADED, renderer.exoPlayer.currentPosition)
}
