package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController

/**
 * This class determines if audio is being played by the native video ad renderer, if it is this Class will notify
 * the [SASAdLifecycleController] with the method invocation [SASAdLifecycleController.onAudioPlaybackStart], otherwise
 * an invocation to [SASAdLifecycleController.onAudioPlaybackStop] will be notified
 */
class SASNativeVideoAdRendererMonitorAudioPlaybackChange(private val adLifecycleController: SASAdLifecycleController,
                                                         private val renderer: SASNativeVideoAdRenderer) {

    fun run() {
        val audioVolume = renderer.exoPlayer.volume
        // Audio counts as playing only if the volume is above zero and the player is playing, so
        // muting or pausing both count as stopped.
        val isAudioPlayInVideos =  audioVolume > 0f && renderer.exoPlayer.isPlaying

        //Emit to audio play start if audio is present and volume is playing, only once
        if (isAudioPlayInVideos && !renderer.startAudioPlaybackLifecycleCalled) {
            renderer.startAudioPlaybackLifecycleCalled = true
            adLifecycleController.onAudioPlaybackStart()
        }
        //Emit when not in sound mode, only when onAudioPlaybackStart was called
        else if (!isAudioPlayInVideos && renderer.startAudioPlaybackLifecycleCalled) {
            renderer.startAudioPlaybackLifecycleCalled = false
            adLifecycleController.onAudioPlaybackStop()
        }
    }
}
