/*
 * Deserializes a search response holding books, albums, playlists and podcast episodes keyed by
 * Guid plus an order list, and exposes them as one Metadata list built on the first read of
 * results.
 */
@file:UseSerializers(GuidKotlinSerializer::class)

package fi.selbenix.booklibraryui.search

import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

@Serializable
data class SearchResultsResponse(
    private val data: Results?,
) {
    private var _results: List<Metadata>? = null

    val results: List<Metadata>
        get() {
            // computed on first access and cached in _results
            if (_results != null) {
                return _results!!
            }

            // A null data returns an empty list without caching it, so every read checks again.
            data ?: return emptyList()
            // With Map plus, a Guid present in several maps keeps the later map's entry, so
            // podcast episodes win over playlists, albums and books.
            val allResults = data.books + data.albums + data.playlists + data.podcastEpisodes

            // Guids in order with no entry in any map are dropped by mapNotNull.
            _results = data.order.mapNotNull { allResults[it] }.mergeMetadataToList(allResults)
            return _results!!
        }

    @Serializable
    data class Results(
        val books: Map<Guid, BookMetadata>,
        val albums: Map<Guid, BookMetadata>,
        val playlists: Map<Guid, BookMetadata>,

        @SerialName(value = "podcast_episodes")
        val podcastEpisodes: Map<Guid, PodcastEpisode>,

        val order: List<Guid>
    )
}
