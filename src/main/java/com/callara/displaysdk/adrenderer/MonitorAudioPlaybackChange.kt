/*
 * Turns the renderer's mute and player state into audio start and stop notifications, using a
 * renderer flag so each change is reported once.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController

fun SASVpaidAdRenderer.monitorAudioPlaybackChange(controller: SASAdLifecycleController) {
    val hasAudioPlayback = !this.isMuted && this.playerState == PlayerState.PLAYING
    // Example: unmuting while PLAYING with the flag false notifies every listener and sets the
    // flag, and later calls do nothing until playback stops.
    if (hasAudioPlayback && !startAudioPlaybackLifecycleCalled) {
        startAudioPlaybackLifecycleCalled = true
        controller.audioPlaybackListenerList.forEach {
            it.onAudioPlaybackStart()
        }
    } else if (!hasAudioPlayback && startAudioPlaybackLifecycleCalled) {
        startAudioPlaybackLifecycleCalled = false
        controller.onAudioPlaybackStop()
    }
}
