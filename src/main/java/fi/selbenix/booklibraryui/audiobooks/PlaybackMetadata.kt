/*
 * Condenses a library Metadata value into a small record holding its guid, media kind and whether
 * it is freely available. The companion's from() picks the shape: a podcast series becomes
 * PerTrack with one flag per episode, and every other metadata type becomes Full with one flag.
 * Both shapes are serializable through kotlinx.serialization and java.io.Serializable.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import kotlinx.serialization.Serializable

@Serializable
sealed interface PlaybackMetadata : java.io.Serializable {
    val guid: Guid
    val mediaKind: MediaKind

    @Serializable
    data class Full(
        override val guid: Guid,
        override val mediaKind: MediaKind,
        val isFreelyAvailable: Boolean,
    ) : PlaybackMetadata

    /**
     * Holds flags per episode: trackIds keeps episode order and any repeats, while tracks is keyed
     * by guid, so a repeated episode guid keeps only the last episode's flag.
     */
    @Serializable
    data class PerTrack(
        override val guid: Guid,
        override val mediaKind: MediaKind,
        val trackIds: List<Guid>,
        val tracks: Map<Guid, Track>,
    ) : PlaybackMetadata {
        @Serializable
        data class Track(
            val isFreelyAvailable: Boolean
        ) : java.io.Serializable
    }

    companion object {
        /**
         * Only a podcast series yields PerTrack, and the listed types and the else branch build
         * the same Full record.
         */
        fun from(metadata: Metadata): PlaybackMetadata = when (metadata) {
            is PodcastEpisode,
            is SharedBookMetadata,
            is PlaylistResponse -> Full(
                guid = metadata.guid,
                mediaKind = metadata.kind,
                isFreelyAvailable = metadata.isFreelyAvailable,
            )
            is PodcastSeriesMetadata -> PerTrack(
                guid = metadata.guid,
                mediaKind = metadata.kind,
                trackIds = metadata.episodes.map { episode -> episode.guid },
                tracks = metadata.episodes.associate { episode ->
                    episode.guid to PerTrack.Track(
                        isFreelyAvailable = episode.isFreelyAvailable,
                    )
                },
            )
            else -> Full(
                guid = metadata.guid,
                mediaKind = metadata.kind,
                isFreelyAvailable = metadata.isFreelyAvailable,
            )
        }
    }
}
