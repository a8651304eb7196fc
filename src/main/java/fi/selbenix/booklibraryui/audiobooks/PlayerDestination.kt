/*
 * Sealed set of Guid-keyed targets the player can open; data-class equality lets PlayerLink match
 * the current target against a link's destination and parents.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

sealed interface PlayerDestination {
    data class Book(val guid: Guid) : PlayerDestination

    data class PodcastSeries(val guid: Guid) : PlayerDestination

    /**
     * Equal only when both Guids match.
     */
    data class PodcastEpisode(val seriesGuid: Guid, val episodeGuid: Guid) : PlayerDestination

    data class Playlist(val guid: Guid) : PlayerDestination

    data class Album(val guid: Guid) : PlayerDestination

    data class Track(val albumGuid: Guid, val trackGuid: Guid) : PlayerDestination
}
