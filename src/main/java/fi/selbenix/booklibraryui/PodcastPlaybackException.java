/*
 * A checked exception that carries the error code. For PlaybackTimedOut the message reads "Podcast
 * playback error: PlaybackTimedOut (5)".
 */
package fi.selbenix.booklibraryui;

public final class PodcastPlaybackException extends Exception {
    private final PodcastPlaybackErrorCode errorCode;

    public PodcastPlaybackException(final PodcastPlaybackErrorCode errorCode) {
        super("Podcast playback error: " + errorCode.name() + " (" + errorCode.getCode() + ")");
        this.errorCode = errorCode;
    }

    public final PodcastPlaybackErrorCode getErrorCode() {
        return this.errorCode;
    }
}
