/*
 * Bundles a list of playlist choices with a two-value state, and its companion's create builds an
 * instance from playlist responses by passing every argument on to
 * AddToPlaylistViewModelKt.createViewModel.
 */
package fi.selbenix.booklibraryui.viewmodel

import android.content.Context
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

data class AddToPlaylistViewModel(
    val items: List<Item>,
    val state: State
) {
    /**
     * Every item exposes a title, so a list can show both kinds alike, but only ExistingPlaylist
     * carries a Guid and a cover.
     */
    sealed class Item {
        abstract val title: String

        data class ExistingPlaylist(
            val guid: Guid,
            val coverInfo: CoverInfo,
            override val title: String
        ) : Item()

        data class NewPlaylist(override val title: String) : Item()
    }

    enum class State {
        NONE,
        WAITING
    }

    companion object {
        fun create(
            context: Context,
            items: List<PlaylistResponse>,
            coverInfoProvider: CoverInfoProvider,
            state: State
        ): AddToPlaylistViewModel {
            return AddToPlaylistViewModelKt.createViewModel(context, items, coverInfoProvider, state)
        }
    }
}
