/*
 * Holds the player's fixed skip step, fifteen seconds converted once to milliseconds when the
 * class loads.
 */
package fi.selbenix.booklibraryui.liveaudio;

import java.util.concurrent.TimeUnit;

public final class LiveAudioMediaPlayerKt {
    // Skip step in milliseconds
    static final long SKIP_DURATION;

    static {
        SKIP_DURATION = TimeUnit.SECONDS.toMillis(15);
    }
}
