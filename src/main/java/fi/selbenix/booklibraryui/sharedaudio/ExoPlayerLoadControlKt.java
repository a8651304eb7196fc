package fi.selbenix.booklibraryui.sharedaudio;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import java.util.HashMap;
import java.util.Map;

public final class ExoPlayerLoadControlKt {
    /**
     * Keeps at least 120 s and at most 300 s buffered ahead; durations are in milliseconds.
     */
    public static final LoadControl loadControl() {
        Map<String, Integer> targetBufferBytesByPlayer = new HashMap<>();
        // 144179200 bytes is 137.5 MiB (137.5 × 1048576) for the preload player.
        targetBufferBytesByPlayer.put(PlayerId.PRELOAD.name, 144179200);

        // These checks enforce the ordering the values must keep: start thresholds of 1 s and 2 s
        // at least 0, a 120 s minimum at least both thresholds, and a 300 s maximum at least the
        // minimum.
        DefaultLoadControl.assertGreaterOrEqual("bufferForPlaybackMs", 1000, "0", 0);
        DefaultLoadControl.assertGreaterOrEqual("bufferForPlaybackAfterRebufferMs", 2000, "0", 0);
        DefaultLoadControl.assertGreaterOrEqual("minBufferMs", 120000, "bufferForPlaybackMs", 1000);
        DefaultLoadControl.assertGreaterOrEqual("minBufferMs", 120000, "bufferForPlaybackAfterRebufferMs", 2000);
        DefaultLoadControl.assertGreaterOrEqual("maxBufferMs", 300000, "minBufferMs", 120000);

        return new DefaultLoadControl(
                new DefaultAllocator(),
                120000,
                120000,
                300000,
                300000,
                2000,
                true,
                targetBufferBytesByPlayer);
    }
}
