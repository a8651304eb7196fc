/*
 * Builds Audiobook objects that all share one TrackStore and CoverImageStore, either from a track
 * list and album with saved state loaded, or as a bare instance for a given Guid with no tracks or
 * album.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;

import java.util.List;

public final class AudiobookFactory {
    private final TrackStore trackStore;
    private final CoverImageStore coverImageStore;

    public AudiobookFactory(TrackStore trackStore, CoverImageStore coverImageStore) {
        this.trackStore = trackStore;
        this.coverImageStore = coverImageStore;
    }

    public final Audiobook audiobookFromTracks(List<Track> tracks, Album album) {
        if (tracks.isEmpty()) {
            Log.warn(() -> "No tracks given.");
            // An empty list yields null instead of an audiobook, so callers must handle null.
            return null;
        }
        // The album's Guid becomes the audiobook's Guid.
        Audiobook audiobook = new Audiobook(album.getGuid(), tracks, album, this.trackStore, this.coverImageStore);
        // Saved state is loaded only on this path; newAudiobook skips it.
        audiobook.loadState$booklibraryui();
        return audiobook;
    }

    public final Audiobook newAudiobook(Guid guid) {
        return new Audiobook(guid, null, null, this.trackStore, this.coverImageStore);
    }
}
