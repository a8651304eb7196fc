package com.callara.displaysdk.adrenderer

/**
 * Playback state of the VPAID player
 */
enum class PlayerState {
    LOADING,
    READY,
    /**
     * Only this state counts as audible playback in monitorAudioPlaybackChange.
     */
    PLAYING,
    PAUSED,
    COMPLETED,
}
