@file:JvmName("ExoPlayerLoadControlKt")

package fi.selbenix.booklibraryui.sharedaudio

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId

/**
 * Keeps at least 120 s and at most 300 s buffered ahead; durations are in milliseconds.
 */
fun loadControl(): LoadControl =
    DefaultLoadControl.Builder()
        // Start thresholds of 1 s and 2 s, a 120 s minimum and a 300 s maximum buffer.
        .setBufferDurationsMs(120000, 300000, 1000, 2000)
        // 144179200 bytes is 137.5 MiB (137.5 × 1048576) for the preload player.
        .setPlayerTargetBufferBytes(PlayerId.PRELOAD.name, 144179200)
        .setPrioritizeTimeOverSizeThresholds(true)
        .build()
