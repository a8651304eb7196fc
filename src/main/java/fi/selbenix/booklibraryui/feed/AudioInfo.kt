/*
 * Derives an item's media kind from its kind string and maps it to a track-store kind. The audio
 * items come from the optional audio block and are null without it.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.audiobooks.Kind

interface AudioInfo {
    val audioItems: List<AudioItem>?
        get() = audio?.items

    val kindString: String?

    val audio: AudioItems?

    val kind: MediaKind
        get() = MediaKind.fromString(kindString)

    /**
     * ALBUM and PLAYLIST both map to the single MUSIC track-store kind.
     */
    val trackStoreKind: Kind
        get() = when (kind) {
            MediaKind.BOOK -> Kind.BOOK
            MediaKind.PODCAST -> Kind.PODCAST
            MediaKind.ALBUM, MediaKind.PLAYLIST -> Kind.MUSIC
        }
}
