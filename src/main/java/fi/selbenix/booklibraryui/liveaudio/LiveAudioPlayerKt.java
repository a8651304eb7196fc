/*
 * Reads the now-playing object stored under "extra_now_playing" in a playback state's extras,
 * returning null when there are no extras or no such object.
 */
package fi.selbenix.booklibraryui.liveaudio;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.Serializable;

public final class LiveAudioPlayerKt {
    static final LiveAudioNowPlaying getNowPlaying(PlaybackStateCompat playbackStateCompat) {
        Bundle extras = playbackStateCompat.getExtras();
        if (extras != null) {
            Serializable serializable;
            // From API 33 the class-checked getSerializable is used. Older releases use the
            // untyped call and filter with instanceof, so a value of another type becomes null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                serializable = extras.getSerializable("extra_now_playing", LiveAudioNowPlaying.class);
            } else {
                serializable = extras.getSerializable("extra_now_playing");
                if (!(serializable instanceof LiveAudioNowPlaying)) {
                    serializable = null;
                }
            }
            return (LiveAudioNowPlaying) serializable;
        }
        return null;
    }
}
