/*
 * Turns a player destination into the screen fragment that shows its item. Books and albums open
 * book details with the matching media kind, tracks open track details, playlists open the
 * playlist screen, and podcasts open either the series screen or episode details.
 */
package fi.selbenix.booklibraryui.fragments.details

import androidx.fragment.app.Fragment

import fi.selbenix.booklibraryui.audiobooks.PlayerDestination
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.PlaylistFragment
import fi.selbenix.booklibraryui.fragments.PodcastFragment

/**
 * A track opens inside its album's details, passing the album guid as the item and ALBUM as the
 * media kind. A series opens by series guid with no title, and an episode needs both guids. Any
 * other destination kind throws NoWhenBranchMatchedException.
 */
fun PlayerDestination.createFragment(): Fragment? = when (this) {
    is PlayerDestination.Book ->
        BookDetailsFragment.createBookDetailsFragment(guid = guid, mediaKind = MediaKind.BOOK)

    is PlayerDestination.Album ->
        BookDetailsFragment.createBookDetailsFragment(guid = guid, mediaKind = MediaKind.ALBUM)

    is PlayerDestination.Track ->
        BookDetailsFragment.createTrackDetailsFragment(
            itemGuid = albumGuid,
            trackGuid = trackGuid,
            mediaKind = MediaKind.ALBUM,
        )

    is PlayerDestination.Playlist ->
        PlaylistFragment.createForPlaylist(guid)

    is PlayerDestination.PodcastSeries -> PodcastFragment.createPodcastFragment(
        title = null,
        podcastId = PodcastIdentifier.SeriesGuid(guid)
    )

    is PlayerDestination.PodcastEpisode -> BookDetailsFragment.createPodcastDetailsFragment(
        PodcastIdentifier.SeriesAndEpisodeGuids(seriesGuid, episodeGuid)
    )

    else -> throw NoWhenBranchMatchedException()
}
