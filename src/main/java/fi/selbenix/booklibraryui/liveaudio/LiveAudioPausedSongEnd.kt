/*
 * Works out when the current song of a paused live stream is over, allowing a grace period, and
 * suspends until a given instant. delayUntil re-reads the clock after each wait of at most ten
 * seconds, so the target is measured against fresh clock readings. It is not measured against one
 * long sleep.
 */
package fi.selbenix.booklibraryui.liveaudio

import java.time.Instant
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

private val LIVE_AUDIO_PAUSED_SONG_END_RECHECK_INTERVAL = 10 /* s */.seconds

internal suspend fun delayUntil(instant: Instant, clock: () -> Instant) {
    loop@ while (true) {
        // Converts the java.time gap to a Kotlin Duration by adding its seconds and nanosecond
        // parts; 12.5 s left becomes 12 s plus 500,000,000 ns.
        val waitInterval = java.time.Duration.between(clock(), instant)
            .let { it.seconds.seconds + it.nano.nanoseconds }
        // Stops once the target is reached or already past, which covers negative gaps.
        if (waitInterval <= Duration.ZERO) {
            break@loop
        }
        delay(
            if (waitInterval < LIVE_AUDIO_PAUSED_SONG_END_RECHECK_INTERVAL) {
                waitInterval
            } else {
                LIVE_AUDIO_PAUSED_SONG_END_RECHECK_INTERVAL
            }
        )
    }
}

internal fun liveAudioPausedSongEnd(
    nowPlaying: LiveAudioNowPlaying?,
    gracePeriod: Duration,
    now: Instant,
): Instant? {
    return nowPlaying?.let {
        // Splits the grace period into whole seconds plus the nanosecond remainder; 1.5 s becomes
        // ofSeconds(1, 500000000).
        val java8GracePeriod = java.time.Duration.ofSeconds(
            gracePeriod.inWholeSeconds,
            gracePeriod.toComponents { _, nanoseconds -> nanoseconds }.toLong()
        )
        // Uses start plus grace while that is still ahead of now, otherwise end plus grace. With a
        // start of 12:00, 30 s grace and now at 12:01, the start candidate has passed, so the end
        // is used. The result is null if neither candidate is ahead of now.
        it.startedAt?.plus(java8GracePeriod)?.takeIf { it > now }
            ?: it.endsAt?.plus(java8GracePeriod)?.takeIf { it > now }
    }
}
