/*
 * Book metadata that adds format types, external ids per format, an audio publication date,
 * related items, the publisher, and a lookup of one audio item by guid.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.common.Guid
import java.util.Date

interface SharedBookMetadata : Metadata {
    val extraMetadata: BookExtraMetadata?

    val bookTypes: Collection<BookType>

    val textExternalIds: List<ExternalId>?

    val audioExternalIds: List<ExternalId>?

    val audioPublicationDate: Date?

    val allRelated: Collection<Related>

    val publisherName: String?

    fun audioItem(guid: Guid): AudioItem?
}
