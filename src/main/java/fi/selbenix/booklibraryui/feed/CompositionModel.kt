/*
 * Holds a serialized feed of book lists, compositions, books and podcast data, and answers lookups
 * over it by guid or list name. Lookups read allItems, which stays empty until
 * updateExtraProperties builds it, so that call must come first. Raw entries are then passed, with
 * allItems itself, through mergeMetadataToList.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.common.Guid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CompositionModel(
    @SerialName("book_lists") val bookLists: List<BookList>,
    val compositions: List<CompositionDescription>,
    private val books: Map<Guid, BookMetadata>,
    @SerialName("podcast_series") val podcasts: Map<Guid, Podcast>,
    @SerialName("podcast_episodes") private val podcastEpisodes: Map<Guid, PodcastEpisode>,
) {
    private var allItems: Map<Guid, Metadata> = mapOf()
        private set
    var albumTracks: Map<Guid, AlbumTrack> = mapOf()
        private set

    val composition: CompositionDescription
        get() = compositions.first()

    private fun bookList(name: String?): BookList? {
        if (name == null) return null
        // An exact name match in any list wins over a displayName match, even one in an earlier
        // list.
        return bookLists.firstOrNull { it.name == name } ?: bookLists.firstOrNull { it.displayName == name }
    }

    fun bookListBooks(name: String?): List<Metadata>? {
        val bL = bookList(name) ?: return null
        val guids = bL.books ?: return null
        val list = mutableListOf<Metadata>()
        // Guids missing from allItems are dropped silently, and the rest keep their order.
        guids.forEach { guid ->
            allItems[guid]?.let { list.add(it) }
        }
        return list.mergeMetadataToList(allItems)
    }

    fun books (guids: Collection<Guid>): List<Metadata> {
        val list = mutableListOf<Metadata>()
        guids.forEach { guid ->
            allItems[guid]?.let { list.add(it) }
        }
        return list.mergeMetadataToList(allItems)
    }

    fun book(guid: Guid): Metadata? = allItems[guid]?.let { listOf(it).mergeMetadataToList(allItems) }?.firstOrNull()

    fun updateExtraProperties() {
        // For a guid present in both maps the podcast episode entry wins, since Map.plus lets the
        // right side overwrite.
        allItems = books + podcastEpisodes
        albumTracks = tracksFromAlbums(books.values)
    }

    // A track already seen is only replaced when the new owner is an album.
    private fun tracksFromAlbums(books: Collection<BookMetadata>): Map<Guid, AlbumTrack> {
        val newAlbumTracks = mutableMapOf<Guid, AlbumTrack>()
        books.forEach { book ->
            book.audioItems?.forEach { audioItem ->
                val audioItemGuid = audioItem.guid ?: return@forEach
                // When two albums share a track, the album iterated last keeps it.
                if (audioItemGuid !in newAlbumTracks.keys || book.kind == MediaKind.ALBUM) {
                    newAlbumTracks[audioItemGuid] = AlbumTrack(audioItem, book.guid)
                }
            }
        }
        return newAlbumTracks
    }
}
