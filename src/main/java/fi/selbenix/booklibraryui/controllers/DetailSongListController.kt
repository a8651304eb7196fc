/*
 * Builds one row for each audio item of a book or playlist inside a container and marks the row of
 * the track that is playing. populateSongs inflates the rows and remembers them with the book's
 * guid. onPlaybackStateChanged then re-evaluates the playing indicator on each player event. Taps
 * on a row and choices from its overflow menu are published as TrackAction values through
 * didClick.
 */
package fi.selbenix.booklibraryui.controllers

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.PopupMenuBuilder
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener.State
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.model.TrackAction
import fi.selbenix.booklibraryui.model.TrackMenuItem
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.net.URL

class DetailSongListController : PlayerEventListener {
    /**
     * Exposes the subject only as an Observable, so subscribers can't emit into it.
     */
    val didClick: Observable<TrackAction>
        get() = didClickSubject
    private val didClickSubject = PublishSubject.create<TrackAction>()
    private val colorProvider = Provider.colorProvider
    /**
     * Rows from the last populateSongs that got past its early returns, in item order, so a list
     * index equals the track's index.
     */
    private var itemViews: List<BooklibraryuiDetailMusicItemBinding> = listOf()
    /**
     * Looked up on every access. When it is null, no covers are loaded but rows are still built.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    /**
     * Guid of the populated book. A row's indicator shows only when the player's guid equals this
     * value.
     */
    private var guid: Guid? = null

    private fun updateItemViews(player: AudiobookPlayer?) {
        if (itemViews.isEmpty()) {
            return
        }
        // This is -1 when there is no player or no current entry, which matches no row and hides
        // every indicator.
        val index = player?.currentTocEntry?.originalTrackIndex ?: -1
        itemViews.forEachIndexed { idx, view ->
            if (idx != index || player?.guid != guid || player == null || !player.isPlaying) {
                view.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
            } else {
                view.booklibraryuiDetailMusicItemPlaying.visibility = View.VISIBLE
            }
        }
    }

    override fun onPlaybackStateChanged(player: AudiobookPlayer, state: State) {
        updateItemViews(player)
    }

    fun populateSongs(
        container: ViewGroup,
        metadata: BookMetadata,
        imageSize: IntSize?,
        resources: Resources?,
        inflater: LayoutInflater?,
        player: AudiobookPlayer?,
        coverInfoProvider: CoverInfoProvider?,
    ) {
        // Clearing and hiding first means any early return below leaves an empty, hidden
        // container.
        container.removeAllViews()

        container.visibility = View.GONE
        if (imageSize == null || resources == null || inflater == null)
            return

        val items = metadata.audioItems
        if (items == null || items.isEmpty()) return

        container.visibility = View.VISIBLE
        guid = metadata.guid
        // The same pixel size is passed as both of the last two size arguments to loadCover.
        val width = resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)
        // Fill the songs
        itemViews = items.mapIndexed { idx, item ->
            val itemViewHolder =
                BooklibraryuiDetailMusicItemBinding.inflate(inflater, null, false)
            // Only the first row shows a top divider.
            itemViewHolder.booklibraryuiDetailMusicItemTopDivider.visibility =
                if (idx == 0) View.VISIBLE else View.GONE
            var cover: URL? = null
            // Playlists take a cover for each track from the provider. When a track has none, the
            // book's cover URL is used.
            if (metadata.kind == MediaKind.PLAYLIST) {
                item.guid?.let {
                    cover = coverInfoProvider?.coverInfoForTrack(it)?.url
                }
            }
            coverImageLoading?.loadCover(
                cover ?: metadata.coverUrl,
                itemViewHolder.booklibraryuiDetailMusicItemCover,
                imageSize.width,
                imageSize.height,
                width,
                width
            )
            // Numbering is 1-based, so the first item is shown with 1.
            itemViewHolder.booklibraryuiDetailMusicItemTitle.text =
                resources.getString(R.string.booklibraryui_detail_song_item_title, idx + 1, item.title)

            itemViewHolder.booklibraryuiDetailMusicItemTitle.setTextColor(colorProvider.musicItemTextColor!!.toInt())
            itemViewHolder.booklibraryuiDetailMusicItemArtist.text = item.artist
            itemViewHolder.booklibraryuiDetailMusicItemArtist.setTextColor(colorProvider.musicItemTextColor!!.toInt())
            // Items without a guid get no tap or menu handlers.
            item.guid?.let { guid ->
                itemViewHolder.root.setOnClickListener {
                    didClickSubject.onNext(TrackAction.Play(guid))
                }

                itemViewHolder.booklibraryuiDetailMusicItemMore.setOnClickListener {
                    val popupMenuBuilder = PopupMenuBuilder(container.context, it)
                    popupMenuBuilder.addItem(
                        titleResource = R.string.booklibraryui_track_menu_add_to_playlist,
                        onClick = {
                            didClickSubject.onNext(TrackAction.MenuItemSelection(TrackMenuItem.AddToPlaylist(guid)))
                        }
                    )
                    popupMenuBuilder.addItem(
                        titleResource = R.string.booklibraryui_track_menu_open_detail_view,
                        onClick = {
                            didClickSubject.onNext(TrackAction.MenuItemSelection(TrackMenuItem.OpenDetailView(guid)))
                        }
                    )
                    UiUtils.applyDefaults(popupMenuBuilder)
                    popupMenuBuilder.buildAndShow()
                }
            }

            itemViewHolder
        }
        // Rows are attached only after all have been built, in list order.
        for (itemView in itemViews) {
            container.addView(itemView.root)
        }
        // Applies the current playing state right away instead of waiting for the next player
        // event.
        updateItemViews(player)
    }
}
