/*
 * Lists podcast playback failures, each with a fixed numeric code from 1 to 9. exception() wraps a
 * constant in a PodcastPlaybackException ready to throw.
 */
package fi.selbenix.booklibraryui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PodcastPlaybackErrorCode {
    LibraryNotReady(1),
    PodcastProviderUnavailable(2),
    BookLoadingControllerUnavailable(3),
    ActivityUnavailable(4),
    PlaybackTimedOut(5),
    PodcastNotFound(6),
    NoEpisodesAvailable(7),
    UnsupportedIdentifier(8),
    EpisodeNotFoundInPodcast(9);

    /**
     * Built once from values(), so getEntries hands out the same list without copying the array on
     * each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Set explicitly per constant, so reordering the constants does not change a code the way it
     * would change ordinal().
     */
    private final int code;

    private PodcastPlaybackErrorCode(final int code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return this.code;
    }

    public final PodcastPlaybackException exception() {
        return new PodcastPlaybackException(this);
    }
}
