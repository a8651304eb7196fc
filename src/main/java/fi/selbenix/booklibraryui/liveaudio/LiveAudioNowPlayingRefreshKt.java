package fi.selbenix.booklibraryui.liveaudio;

import java.time.Instant;

import kotlin.time.Duration;

import unnamed.rk3;
import unnamed.tk3;

public final class LiveAudioNowPlayingRefreshKt {
    private static final long LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL = rk3.h(10, tk3.SECONDS);

    public static final long getLIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL() {
        return LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL;
    }

    /**
     * Falls back to the fixed 10-second recheck when nothing is playing or it has no end time.
     */
    public static final long nextLiveAudioNowPlayingRefreshDelay_8Mi8wO0(LiveAudioNowPlaying nowPlaying, long broadcastDelay, Instant now) {
        Instant endsAt = nowPlaying != null ? nowPlaying.getEndsAt() : null;
        if (endsAt == null) {
            return LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL;
        }
        // This is negative once endsAt has passed.
        java.time.Duration delayUntilEndsAt = java.time.Duration.between(now, endsAt);
        // Time left until the current item ends, shifted by the broadcast delay
        long delay = Duration.f(Duration.f(rk3.i(delayUntilEndsAt.getSeconds(), tk3.SECONDS), rk3.h(delayUntilEndsAt.getNano(), tk3.NANOSECONDS)), broadcastDelay);
        // A zero or negative delay waits the fixed interval instead of refreshing immediately.
        return delay > 0L ? delay : LIVE_AUDIO_NOW_PLAYING_RECHECK_INTERVAL;
    }
}
