package fi.selbenix.booklibraryui.feed;

import fi.selbenix.booklibraryui.audiobooks.Kind;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public interface AudioInfo {
	/**
	 * Returns null, not an empty list, when there is no audio.
	 */
	public default List<AudioItem> getAudioItems() {
		var item = getAudio();
		return item != null ? item.getItems() : null;
	}
	public String getKindString();
    public AudioItems getAudio();

    public default MediaKind getKind() {
	    return MediaKind.Companion.fromString$booklibraryui(getKindString());
    }

    /**
     * ALBUM and PLAYLIST both map to the single MUSIC track-store kind. Any other media kind
     * throws NoWhenBranchMatchedException instead of falling through.
     */
    public default Kind getTrackStoreKind() {
		switch(getKind()) {
			case BOOK: return Kind.BOOK;
			case PODCAST: return Kind.PODCAST;
			case ALBUM:
			case PLAYLIST:
                return Kind.MUSIC;
            default:
                throw new NoWhenBranchMatchedException();
		}
	}
}
