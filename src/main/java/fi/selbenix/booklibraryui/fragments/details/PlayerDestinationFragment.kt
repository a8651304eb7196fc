package fi.selbenix.booklibraryui.fragments.details

import androidx.fragment.app.f0

import fi.selbenix.booklibraryui.audiobooks.PlayerDestination
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.PlaylistFragment
import fi.selbenix.booklibraryui.fragments.PodcastFragment

import unnamed.aw2

/**
 * Tracks open in their album's details, using the album guid as id. Podcast series pass their guid
 * only through the identifier.
 */
fun PlayerDestination.createFragment(): f0? = when (this) {
    is PlayerDestination.Book ->
        BookDetailsFragment.createBookDetailsFragment(id = guid, mediaKind = MediaKind.BOOK)

    is PlayerDestination.Album ->
        BookDetailsFragment.createBookDetailsFragment(id = guid, mediaKind = MediaKind.ALBUM)

    is PlayerDestination.Track ->
        BookDetailsFragment.createTrackDetailsFragment(
            id = albumGuid,
            trackId = trackGuid,
            mediaKind = MediaKind.ALBUM,
        )

    is PlayerDestination.Playlist ->
        PlaylistFragment.createForPlaylist(guid)

    is PlayerDestination.PodcastSeries -> PodcastFragment.createPodcastFragment(
        seriesGuid = null,
        podcastIdentifier = PodcastIdentifier.SeriesGuid(guid)
    )

    is PlayerDestination.PodcastEpisode -> BookDetailsFragment.createPodcastDetailsFragment(
        PodcastIdentifier.SeriesAndEpisodeGuids(seriesGuid, episodeGuid)
    )

    else -> {
        aw2.a()
        // Unhandled destinations return null, so callers must be prepared for no fragment.
        null
    }
}
