/*
 * Holds an immutable, flattened view of one library item. fromMetadata builds it by copying
 * identity, title, author, availability, podcast flag and media kind from a Metadata record.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid

/** Immutable model of a book entry. */
data class Book(
    val guid: Guid,
    val title: String,
    val author: String,
    val isFree: Boolean,
    val isPodcast: Boolean,
    val kind: MediaKind
) {
    /**
     * fromMetadata turns a null authorOrArtist into an empty string, so author is never null.
     */
    companion object {
        /** Construct a [Book] from a [Metadata]. */
        internal fun fromMetadata(metadata: Metadata): Book =
            Book(
                guid = metadata.guid,
                title = metadata.title,
                author = metadata.authorOrArtist ?: "",
                isFree = metadata.isFreelyAvailable,
                isPodcast = metadata.isPodcast,
                kind = metadata.kind
            )
    }
}
