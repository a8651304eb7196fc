package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadState
import fi.selbenix.booklibraryui.playlists.PlaylistResponse

public data class PlaylistViewModel(
    public val items: List<PlaylistViewModelItem>,
    public val state: State,
    public val headerOffset: Int,
) {
    /**
     * Null when no item has type HEADER; only the first such item is used.
     */
    public val title: String?
        get() {
            val header = items.firstOrNull { it.type == PlaylistViewModelItem.Type.HEADER }
            return (header as? PlaylistViewModelItem.Header)?.title
        }

    public companion object {
        public fun create(
            playlist: PlaylistResponse,
            appContentProvider: AppContentProvider,
            coverInfoProvider: CoverInfoProvider,
            player: AudiobookPlayer?,
            downloadState: PlaylistDownloadState?,
            playlistState: State): PlaylistViewModel {

            return createViewModel(
                playlist = playlist,
                appContentProvider = appContentProvider,
                coverInfoProvider = coverInfoProvider,
                player = player,
                downloadState = downloadState,
                state = playlistState,
            )
        }
    }

    /**
     * Maps a list position to a position in the playlist: the index of the track that row shows.
     * The header has none, and a track whose album is unknown has no row, so rows after it are
     * not simply shifted by headerOffset.
     */
    public fun playlistIndexForViewModelIndex(viewModelIndex: Int): Int =
        (items.getOrNull(viewModelIndex) as? PlaylistViewModelItem.Track)?.index ?: -1

    public sealed class State {
        public abstract val isWaiting: Boolean

        public data class None(override val isWaiting: Boolean) : State()
        public data class Editing(override val isWaiting: Boolean) : State()

        /**
         * Keeps the current variant, so None stays None and Editing stays Editing; only isWaiting
         * changes.
         */
        public fun copyState(isWaiting: Boolean): State =
            when (this) {
                is None -> this.copy(isWaiting = isWaiting)
                is Editing -> this.copy(isWaiting = isWaiting)
            }
    }
}
