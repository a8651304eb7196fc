package com.callara.displaysdk.adrenderer

import kotlinx.coroutines.delay

/**
 * Called from the player listener once the media is ready; waits briefly before calling onMediaIsPrepared. */
internal suspend fun SASNativeVideoAdRenderer.mediaPreparedDelay() {
    // Suspends for 500 ms; if the coroutine is cancelled, onMediaIsPrepared is skipped.
    delay(500L)
    onMediaIsPrepared()
}
