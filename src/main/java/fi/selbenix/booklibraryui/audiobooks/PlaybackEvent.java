/*
 * Immutable pairing of a PlaybackStateInfo with a millisecond timestamp; a null state makes the
 * constructor throw NullPointerException.
 */
package fi.selbenix.booklibraryui.audiobooks;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

final class PlaybackEvent {

    private final AudiobookAudioPlayer.PlaybackStateInfo playbackStateInfo;
    /**
     * Holds the constructor's timeMillis as given, so zero or negative values pass through
     * unchecked.
     */
    private final long time;

    public PlaybackEvent(
            @NotNull AudiobookAudioPlayer.PlaybackStateInfo playbackStateInfo,
            long timeMillis
    ) {
        Objects.requireNonNull(playbackStateInfo);
        this.playbackStateInfo = playbackStateInfo;
        this.time = timeMillis;
    }

    public final AudiobookAudioPlayer.PlaybackStateInfo getPlaybackStateInfo() {
        return playbackStateInfo;
    }

    public final long getTime() {
        return time;
    }
}
