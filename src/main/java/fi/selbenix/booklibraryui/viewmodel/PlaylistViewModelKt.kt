/*
 * Builds a PlaylistViewModel from a playlist response: a header row first, then a track row for
 * each track the content provider resolves, with the row the player is currently playing marked.
 * The given state passes through unchanged.
 */
@file:JvmName("PlaylistViewModelKt")

package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadState
import fi.selbenix.booklibraryui.playlists.PlaylistResponse

internal fun createViewModel(
    playlist: PlaylistResponse,
    appContentProvider: AppContentProvider,
    coverInfoProvider: CoverInfoProvider,
    player: AudiobookPlayer?,
    downloadState: PlaylistDownloadState?,
    state: PlaylistViewModel.State): PlaylistViewModel {

    val items = buildList {
        val loadingState = downloadState?.loadingState
        // An in-progress load takes precedence over disk state. Downloaded applies only when there
        // is no loading state, and anything else, including a null downloadState, is
        // NotDownloaded.
        val downloadStateItem = when {
            loadingState != null -> {
                // Truncated percentage: 250 of 1000 bytes gives 25, and 999 of 1000 gives 99.
                DownloadState.Downloading(
                    progress = ((loadingState.totalBytesDownloaded.toDouble() / loadingState.totalExpectedByteLength) * 100).toInt())
            }
            downloadState?.diskState == Audiobook.DiskState.DOWNLOADED -> {
                DownloadState.Downloaded
            }
            else -> {
                DownloadState.NotDownloaded
            }
        }
        add(
            PlaylistViewModelItem.Header(
                title = playlist.title,
                coverInfo = coverInfoProvider.coverInfoForMetadata(playlist),
                downloadState = downloadStateItem,
                playlistHasContent = playlist.tracks.isNotEmpty(),
            )
        )

        // Defaults to -1 with no player or current entry, so no index matches. A row is marked
        // playing only if the player's guid also equals the playlist's and the player is playing.
        val originalTrackIndex = player?.currentTocEntry?.originalTrackIndex ?: -1

        addAll(
            playlist.tracks
                .mapIndexedNotNull { index, trackGuid ->
                    val albumTrack = appContentProvider.albumTrack(trackGuid) ?: return@mapIndexedNotNull null
                    PlaylistViewModelItem.Track(
                        title = albumTrack.audioItem.title,
                        artist = albumTrack.audioItem.artist,
                        coverInfo = coverInfoProvider.coverInfoForTrack(trackGuid),
                        guid = trackGuid,
                        albumGuid = albumTrack.albumGuid,
                        index = index,
                        isPlaying = index == originalTrackIndex && player?.guid == playlist.guid && player.isPlaying,
                    )
                }
        )
    }

    return PlaylistViewModel(
        items = items,
        state = state,
        headerOffset = 1
    )
}
