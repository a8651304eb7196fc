/*
 * Bundles a playable MediaItem with its feed AudioAsset and LocalLicense, so callers pass one
 * object instead of three. Fields are set once in the constructor and never reassigned, and null
 * arguments are accepted unchecked.
 */
package fi.selbenix.booklibraryui.audiobooks;

import androidx.media3.common.MediaItem;

import fi.selbenix.booklibraryui.feed.AudioAsset;

public final class MediaItemWrapper {
    private final AudioAsset audioAsset;
    private final LocalLicense localLicense;
    private final MediaItem mediaItem;

    public MediaItemWrapper(MediaItem mediaItem, AudioAsset audioAsset, LocalLicense localLicense) {
        this.mediaItem = mediaItem;
        this.audioAsset = audioAsset;
        this.localLicense = localLicense;
    }

    public final AudioAsset getAudioAsset() {
        return this.audioAsset;
    }

    public final LocalLicense getLocalLicense() {
        return this.localLicense;
    }

    public final MediaItem getMediaItem() {
        return this.mediaItem;
    }
}
