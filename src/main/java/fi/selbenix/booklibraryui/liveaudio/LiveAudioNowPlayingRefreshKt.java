/*
 * Chooses the delay before the next now-playing refresh. It is the time left until the current
 * item ends plus the broadcast delay, or otherwise a fixed ten-second recheck interval.
 */
package fi.selbenix.booklibraryui.liveaudio;

import java.time.Instant;

import kotlin.time.DurationUnit;

public final class LiveAudioNowPlayingRefreshKt {
    private static final long LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL = LiveAudioDurations.toDuration(10, DurationUnit.SECONDS);

    public static final long getLIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL() {
        return LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL;
    }

    public static final long nextLiveAudioNowPlayingRefreshDelay_8Mi8wO0(LiveAudioNowPlaying nowPlaying, long broadcastDelay, Instant now) {
        Instant endsAt = nowPlaying != null ? nowPlaying.getEndsAt() : null;
        // Null now-playing data, or data with no end time, gives the recheck interval.
        if (endsAt == null) {
            return LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL;
        }
        // The gap is split into whole seconds and nanoseconds so that sub-second precision
        // survives the conversion.
        java.time.Duration delayUntilEndsAt = java.time.Duration.between(now, endsAt);
        // Time left until the current item ends, shifted by the broadcast delay
        long delay = LiveAudioDurations.plus(LiveAudioDurations.plus(LiveAudioDurations.toDuration(delayUntilEndsAt.getSeconds(), DurationUnit.SECONDS), LiveAudioDurations.toDuration(delayUntilEndsAt.getNano(), DurationUnit.NANOSECONDS)), broadcastDelay);
        // Example: an end 30 s ahead with a 5 s delay gives 35 s. An end 20 s in the past gives
        // -15 s, so the ten-second interval is used instead.
        return delay > 0L ? delay : LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL;
    }
}
