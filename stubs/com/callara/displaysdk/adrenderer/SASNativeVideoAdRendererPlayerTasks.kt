// The display-ad SDK's two player tasks of the native video renderer (missing from the tree's copy of
// the SDK; no registry serves it), written from their callers PlayingChangedCheck and
// PlaybackStateChangedCheck and the pieces that they join: when the video first plays, its impression
// and start are reported, and when it stops playing, its paused position; when it has ended, its
// completion is reported and the close button shows (or the ad closes).
package com.callara.displaysdk.adrenderer

import androidx.media3.common.Player
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController

internal suspend fun onIsPlayingChangedTask(controller: SASAdLifecycleController, renderer: SASNativeVideoAdRenderer) {
    if (renderer.exoPlayer.isPlaying) {
        if (!renderer.videoStartIsReported) {
            renderer.videoStartIsReported = true
            renderer.startedImpressionUpdate(controller)
        }
    } else {
        renderer.pausedProgressUpdate()
    }
}

internal suspend fun onPlaybackStateChangedTask(controller: SASAdLifecycleController, renderer: SASNativeVideoAdRenderer) {
    if (renderer.exoPlayer.playbackState == Player.STATE_ENDED) {
        renderer.completeEventUpdate(controller)
        renderer.videoEndedCloseHandler()
    }
}
