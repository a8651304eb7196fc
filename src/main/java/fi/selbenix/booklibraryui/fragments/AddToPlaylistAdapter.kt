/*
 * Shows the user's playlists as a list of rows, each with a cover and a title, and reports taps
 * back through Listener. The owner sets viewModel and then asks for a refresh. Row count, ids and
 * bindings are all read from that view model's items, and nothing is drawn until it is set. Row
 * clicks are enabled only while the view model's state is NONE.
 */
package fi.selbenix.booklibraryui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBinding
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel

internal class AddToPlaylistAdapter(
    private val inflater: LayoutInflater,
    private val listener: Listener,
) : RecyclerView.Adapter<AddToPlaylistViewHolder>() {

    interface Listener {
        fun onDidClickItem(item: AddToPlaylistViewModel.Item)
    }

    var viewModel: AddToPlaylistViewModel? = null

    private val coverSize = inflater.context.resources.getDimensionPixelSize(
        R.dimen.booklibraryui_detail_music_cover_size
    )

    init {
        // Stable ids let RecyclerView match rows across full data-set refreshes, which the owner
        // triggers after each view model change.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return viewModel?.items?.size ?: 0
    }

    /**
     * The new-playlist row always gets id 1. Existing playlists get the hash of their guid widened
     * to Long, so each keeps its id when the list is re-sorted or rebuilt.
     */
    override fun getItemId(position: Int): Long {
        return when (val item = viewModel?.items?.getOrNull(position)) {
            is AddToPlaylistViewModel.Item.NewPlaylist -> 1L
            is AddToPlaylistViewModel.Item.ExistingPlaylist -> item.guid.hashCode().toLong()
            null -> RecyclerView.NO_ID
        }
    }

    override fun onBindViewHolder(holder: AddToPlaylistViewHolder, position: Int) {
        // Each guard returns without touching the row if data or the image loader is missing, so a
        // recycled row keeps whatever it showed before.
        val viewModel = viewModel ?: return
        val item = viewModel.items.getOrNull(position) ?: return
        val coverImageLoading = coverImageLoading ?: return

        when (item) {
            is AddToPlaylistViewModel.Item.NewPlaylist -> {
                holder.binding.booklibraryuiAddToPlaylistItemCover.setImageResource(
                    R.drawable.booklibraryui_new_playlist_cover
                )
            }
            is AddToPlaylistViewModel.Item.ExistingPlaylist -> {
                val size = CoverImageLoading.coverDimensions(
                    coverSize,
                    item.coverInfo.width,
                    item.coverInfo.height,
                )
                coverImageLoading.loadCover(
                    url = item.coverInfo.url,
                    view = holder.binding.booklibraryuiAddToPlaylistItemCover,
                    targetWidth = size.width,
                    targetHeight = size.height,
                    fallbackDrawable = item.coverInfo.fallbackDrawable,
                )
            }
        }

        // A listener is set on every bind because rows are recycled. In WAITING the listener is
        // cleared, so taps do nothing while an edit is in progress.
        holder.binding.root.setOnClickListener(
            when (viewModel.state) {
                AddToPlaylistViewModel.State.NONE -> View.OnClickListener {
                    listener.onDidClickItem(item)
                }
                AddToPlaylistViewModel.State.WAITING -> null
            }
        )

        holder.binding.booklibraryuiAddToPlaylistItemTitle.text = item.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddToPlaylistViewHolder {
        return AddToPlaylistViewHolder(
            BooklibraryuiAddToPlaylistItemBinding.inflate(inflater, parent, false)
        )
    }

    /**
     * Read from Provider on every access, so binding stops once the loader is no longer available.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()
}
