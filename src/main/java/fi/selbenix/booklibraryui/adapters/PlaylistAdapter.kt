/*
 * Shows a playlist as a RecyclerView list: one header row with cover, editable title and action
 * buttons, followed by one row per track. PlaylistAdapter reads every row from the shared
 * PlaylistViewModel and turns user actions into Listener callbacks; it does not change the model
 * itself. The view model's state (None or Editing) decides which controls each row shows and which
 * click, touch and text listeners are attached. Because holders are recycled, each bind sets or
 * clears every listener and visibility that the state touches. The adapter is also the TextWatcher
 * for the header title, so typed titles go to Listener.onDidEditTitle.
 */
package fi.selbenix.booklibraryui.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.PopupMenuBuilder
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.fragments.addTitleTextWatcher
import fi.selbenix.booklibraryui.fragments.inflateTitleAuthorView
import fi.selbenix.booklibraryui.fragments.removeTitleTextWatcher
import fi.selbenix.booklibraryui.fragments.setTitleAuthorStrings
import fi.selbenix.booklibraryui.fragments.setTitleEditable
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.model.TrackAction
import fi.selbenix.booklibraryui.model.TrackMenuItem
import fi.selbenix.booklibraryui.viewmodel.DownloadState
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.setTintColorFromInt

/**
 * The adapter keeps no list of its own; the caller must assign viewModel, and will typically
 * notify the adapter when items or state change. The listener may be null, and every callback is
 * invoked with a safe call, so taps are then ignored.
 */
internal class PlaylistAdapter(
    private val inflater: LayoutInflater,
    var listener: Listener?
) : RecyclerView.Adapter<PlaylistViewHolder>(), TextWatcher {
    /**
     * Supplies items, state and per-item data to all bind calls; while null the list reports zero
     * rows.
     */
    var viewModel: PlaylistViewModel? = null

    /**
     * Header cover width in pixels, read once from resources when the adapter is created; used as
     * the target size for header cover scaling.
     */
    private val bigCoverWidth = inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width)
    /**
     * Target size in pixels for track thumbnails, passed the same way to
     * CoverImageLoading.coverDimensions.
     */
    private val smallCoverSize = inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)
    /**
     * Horizontal padding applied to each track row when it is created; vertical padding is set to
     * zero.
     */
    private val trackItemPadding = inflater.context.resources.getDimensionPixelSize(R.dimen.audiobooksSmallPadding)
    private val colorProvider = Provider.colorProvider
    /**
     * Read from Provider on every access rather than cached, so a loader registered later is
     * picked up; while it is null, rows are not bound.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    /**
     * Optional detail-view configuration from the controller's UI configuration; null when no
     * controller or configuration is present, and passed unchanged to setTitleAuthorStrings.
     */
    private fun getExternalDetailViewConfig( ) : BookLibraryUiConfiguration.DetailView? {
        return Provider.bookLibraryController.get()?.uiConfiguration?.detailView
    }

    /**
     * Row count is the item count, or zero with no view model, so RecyclerView requests no rows
     * until one is set.
     */
    override fun getItemCount(): Int {
        return viewModel?.items?.size ?: 0
    }

    /**
     * The view type is the item type's ordinal; onCreateViewHolder turns it back into the same
     * Type entry.
     */
    override fun getItemViewType(position: Int): Int {
        return viewModel?.items?.get(position)?.type?.ordinal ?: -1
    }

    /**
     * Returns early, leaving the recycled holder as it was, when either the view model or the
     * cover loader is missing.
     */
    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val viewModel = viewModel ?: return
        val coverImageLoading = coverImageLoading ?: return
        val context = inflater.context
        when (val item = viewModel.items[position]) {
            is PlaylistViewModelItem.Header -> {
                // Safe because the view type came from this item's type, so a Header item always
                // gets a holder built by the HEADER branch.
                holder as PlaylistViewHolder.Header
                // Cover size comes from CoverImageLoading.coverDimensions, given the fixed header
                // width and the cover's own width and height; the layout params are set before
                // loading so the view takes that size.
                val coverDimension = CoverImageLoading.coverDimensions(bigCoverWidth, item.coverInfo.width, item.coverInfo.height)
                holder.binding.bookDetailsCover.layoutParams.width = coverDimension.width
                holder.binding.bookDetailsCover.layoutParams.height = coverDimension.height
                coverImageLoading.loadCover(
                    item.coverInfo.url,
                    holder.binding.bookDetailsCover,
                    coverDimension.width,
                    coverDimension.height,
                    fallbackDrawable = item.coverInfo.fallbackDrawable
                )
                // Detaches this adapter as title watcher before the title text is set, so filling
                // in the title is not reported as a user edit through afterTextChanged.
                removeTitleTextWatcher(holder.binding, this)
                setTitleAuthorStrings(
                    binding = holder.binding,
                    titleText = item.title.ifNotNullOrBlank(),
                    authorText = null,
                    view = getExternalDetailViewConfig(),
                    titleHint = holder.binding.root.context.getString(R.string.booklibraryui_new_playlist)
                )
                // The title can be edited only in Editing state.
                setTitleEditable(holder.binding, viewModel.state is PlaylistViewModel.State.Editing)
                // Removing before adding keeps one registration even when the same holder is bound
                // several times in Editing state.
                if (viewModel.state is PlaylistViewModel.State.Editing) {
                    removeTitleTextWatcher(holder.binding, this)
                    addTitleTextWatcher(holder.binding, this)
                } else {
                    removeTitleTextWatcher(holder.binding, this)
                }
                // Without content the listen, shuffle and download buttons are hidden; with
                // content they are shown but active only in None state.
                if (item.playlistHasContent) {
                    /* Prepare common play action */
                    holder.binding.bookDetailsListenButton.visibility = VISIBLE
                    // A null listener in Editing clears any listener left from an earlier bind of
                    // this recycled view, so the buttons do nothing while editing.
                    holder.binding.bookDetailsListenButton.setOnClickListener(
                        when (viewModel.state) {
                            is PlaylistViewModel.State.None -> {
                                View.OnClickListener { listener?.onDidClickListenButton(item) }
                            }
                            is PlaylistViewModel.State.Editing -> {
                                null
                            }
                        }
                    )
                    holder.binding.bookDetailsShuffleButton.visibility = VISIBLE
                    holder.binding.bookDetailsShuffleButton.setOnClickListener(
                        when (viewModel.state) {
                            is PlaylistViewModel.State.None -> {
                                View.OnClickListener { listener?.onDidClickShuffleButton(item) }
                            }
                            is PlaylistViewModel.State.Editing -> {
                                null
                            }
                        }
                    )

                    holder.binding.booklibraryuiDetailSecondaryDownloadButton.visibility = VISIBLE
                    // A download click is wired only in None state and only when the playlist is
                    // not yet fully downloaded; otherwise the listener is cleared.
                    holder.binding.booklibraryuiDetailSecondaryDownloadButton.setOnClickListener(
                        when (viewModel.state) {
                            is PlaylistViewModel.State.None -> {
                                if (item.downloadState !is DownloadState.Downloaded) {
                                    View.OnClickListener { listener?.onDidClickDownloadPlaylist() }
                                } else {
                                    null
                                }
                            }
                            is PlaylistViewModel.State.Editing -> {
                                null
                            }
                        }
                    )
                } else {
                    holder.binding.bookDetailsListenButton.visibility = GONE
                    holder.binding.bookDetailsShuffleButton.visibility = GONE
                    holder.binding.booklibraryuiDetailSecondaryDownloadButton.visibility = GONE
                }
                /* Set data that depends on download states. */
                when (item.downloadState) {
                    is DownloadState.NotDownloaded -> {
                        holder.binding.booklibraryuiDetailSecondaryProgress.visibility =
                            INVISIBLE
                        holder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected =
                            false
                        holder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated =
                            false
                        holder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                            holder.binding.root.context.getString(
                                R.string.booklibraryui_detail_secondary_download_unselected
                            )
                    }
                    is DownloadState.Downloading -> {
                        holder.binding.booklibraryuiDetailSecondaryProgress.visibility =
                            VISIBLE
                        // Progress value comes straight from the Downloading state.
                        holder.binding.booklibraryuiDetailSecondaryProgress.progress =
                            (item.downloadState as DownloadState.Downloading).progress
                        holder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected =
                            false
                        holder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated =
                            true
                        holder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                            holder.binding.root.context.getString(
                                R.string.booklibraryui_detail_secondary_cancel_download
                            )
                    }
                    is DownloadState.Downloaded -> {
                        holder.binding.booklibraryuiDetailSecondaryProgress.visibility =
                            INVISIBLE
                        holder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected =
                            true
                        holder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated =
                            false
                        holder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                            holder.binding.root.context.getString(
                                R.string.booklibraryui_detail_secondary_download_selected
                            )
                    }
                }
                // The three secondary buttons share one background drawable from DrawableProvider.
                holder.binding.booklibraryuiDetailSecondaryReadingListButtonBackground.background =
                    DrawableProvider.detailSecondaryButtonBackground
                holder.binding.booklibraryuiDetailSecondaryDownloadButtonBackground.background =
                    DrawableProvider.detailSecondaryButtonBackground
                holder.binding.booklibraryuiDetailSecondaryRateButtonBackground.background =
                    DrawableProvider.detailSecondaryButtonBackground
                // Turning off duplicate parent state lets the image keep its own selected flag
                // (true) while its background stays unselected (false).
                holder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.isDuplicateParentStateEnabled =
                    false
                holder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.isSelected =
                    true
                holder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.setTintColorFromInt(
                    ColorProvider.secondaryButtonTintUnselectedColor
                )
                holder.binding.booklibraryuiDetailSecondaryReadingListButtonBackground.isSelected =
                    false
                // The reading-list button carries its selected label, and a click on it asks the
                // listener to delete the playlist.
                holder.binding.booklibraryuiDetailSecondaryReadingListButtonLabel.text =
                    holder.binding.root.context.getString(
                        R.string.booklibraryui_detail_secondary_reading_list_selected
                    )
                holder.binding.booklibraryuiDetailSecondaryReadingListButton.setOnClickListener {
                    listener?.onDidClickDeletePlaylist()
                }
            }
            is PlaylistViewModelItem.Track -> {
                // Safe for the same reason as the header cast: Track items get view type TRACK and
                // so a Track holder.
                holder as PlaylistViewHolder.Track
                holder.binding.booklibraryuiDetailMusicItemTitle.text = item.title
                holder.binding.booklibraryuiDetailMusicItemTitle.setTextColor(colorProvider.musicItemTextColor.toInt())
                holder.binding.booklibraryuiDetailMusicItemArtist.text = item.artist
                holder.binding.booklibraryuiDetailMusicItemArtist.setTextColor(colorProvider.musicItemTextColor.toInt())
                // The top divider is shown only above the track whose index is 0, giving one line
                // above the first track.
                holder.binding.booklibraryuiDetailMusicItemTopDivider.visibility =
                    if (item.index == 0) VISIBLE else GONE
                /* Cover. */
                val coverDimension =
                    CoverImageLoading.coverDimensions(
                        smallCoverSize,
                        item.coverInfo.width,
                        item.coverInfo.height
                    )
                coverImageLoading.loadCover(
                    item.coverInfo.url,
                    holder.binding.booklibraryuiDetailMusicItemCover,
                    coverDimension.width,
                    coverDimension.height,
                    fallbackDrawable = item.coverInfo.fallbackDrawable
                )
                /* Menu. */
                if (viewModel.state is PlaylistViewModel.State.None) {
                    holder.binding.booklibraryuiDetailMusicItemDragHandle.visibility = GONE
                    holder.binding.booklibraryuiDetailMusicItemRemove.visibility = GONE
                    holder.binding.booklibraryuiDetailMusicItemMore.visibility = VISIBLE
                } else {
                    holder.binding.booklibraryuiDetailMusicItemDragHandle.visibility = VISIBLE
                    holder.binding.booklibraryuiDetailMusicItemRemove.visibility = VISIBLE
                    holder.binding.booklibraryuiDetailMusicItemMore.visibility = INVISIBLE
                }
                /* Is playing. */
                if (viewModel.state is PlaylistViewModel.State.Editing) {
                    holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = GONE
                } else if (item.isPlaying) {
                    holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = VISIBLE
                } else {
                    holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = GONE
                }
                // Each branch sets or clears all four listeners (drag handle, row, more, remove),
                // so no listener from the other state survives on a recycled holder.
                when (viewModel.state) {
                    is PlaylistViewModel.State.None -> {
                        holder.binding.booklibraryuiDetailMusicItemDragHandle.setOnTouchListener(null)
                        // Tapping the row asks to play the track, identified by its guid.
                        holder.binding.root.setOnClickListener {
                            listener?.onDidClick(item, TrackAction.Play(item.guid))
                        }
                        holder.binding.booklibraryuiDetailMusicItemMore.setOnClickListener {
                            // The popup menu is anchored on the tapped more button; each of its
                            // three entries reports a menu selection carrying the track guid.
                            val builder = PopupMenuBuilder(context!!, it!!)
                            builder.addItem(R.string.booklibraryui_track_menu_add_to_playlist) {
                                listener?.onDidClick(item, TrackAction.MenuItemSelection(TrackMenuItem.AddToPlaylist(item.guid)))
                            }
                            builder.addItem(R.string.booklibraryui_track_menu_remove_from_playlist) {
                                listener?.onDidClick(item, TrackAction.MenuItemSelection(TrackMenuItem.RemoveFromPlaylist(item.guid)))
                            }
                            builder.addItem(R.string.booklibraryui_track_menu_open_detail_view) {
                                listener?.onDidClick(item, TrackAction.MenuItemSelection(TrackMenuItem.OpenDetailView(item.guid)))
                            }
                            // Default styling is applied to the builder before the menu is built
                            // and shown.
                            UiUtils.applyDefaults(builder)
                            builder.buildAndShow()
                        }
                        holder.binding.booklibraryuiDetailMusicItemRemove.setOnClickListener(null)
                    }
                    is PlaylistViewModel.State.Editing -> {
                        // Dragging starts on ACTION_DOWN, without waiting for a long press.
                        // Returning true consumes every touch event on the handle, so the row
                        // underneath does not react.
                        holder.binding.booklibraryuiDetailMusicItemDragHandle.setOnTouchListener { _, motionEvent ->
                            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                                listener?.onDidStartDrag(holder)
                            }
                            true
                        }
                        holder.binding.root.setOnClickListener(null)
                        holder.binding.booklibraryuiDetailMusicItemMore.setOnClickListener(null)
                        // Removal is only reported to the listener; the row stays until the view
                        // model changes and the list is refreshed.
                        holder.binding.booklibraryuiDetailMusicItemRemove.setOnClickListener {
                            listener?.onDidDeleteItem(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * viewType is an ordinal from getItemViewType, so indexing Type.entries gives back the item's
     * Type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        return when (PlaylistViewModelItem.Type.entries[viewType]) {
            PlaylistViewModelItem.Type.HEADER -> {
                val binding = BooklibraryuiDetailCoverHeaderBinding.inflate(inflater, parent, false)
                // The title and author views are added to the header binding once here, so bind
                // calls only fill them in.
                inflateTitleAuthorView(inflater, binding)
                PlaylistViewHolder.Header(binding)
            }
            PlaylistViewModelItem.Type.TRACK -> {
                val binding = BooklibraryuiDetailMusicItemBinding.inflate(inflater, parent, false)
                binding.root.setPadding(trackItemPadding, 0, trackItemPadding, 0)
                PlaylistViewHolder.Track(binding)
            }
        }
    }

    /**
     * Called after each change to the header title while this adapter is attached in Editing
     * state; a null Editable is reported as an empty title.
     */
    override fun afterTextChanged(sequence: Editable?) {
        listener?.onDidEditTitle(sequence?.toString() ?: "")
    }

    /**
     * Left empty: only the finished text is reported, from afterTextChanged.
     */
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * Callbacks through which the hosting screen handles playback, downloads, deletion, drag
     * reordering and title edits; the adapter itself never changes the view model.
     */
    internal interface Listener {
        fun onDidClickListenButton(item: PlaylistViewModelItem)
        fun onDidClickShuffleButton(item: PlaylistViewModelItem)
        fun onDidDeleteItem(item: PlaylistViewModelItem)
        fun onDidStartDrag(holder: PlaylistViewHolder)
        fun onDidEditTitle(newTitle: String)
        fun onDidClickDownloadPlaylist()
        fun onDidClickDeletePlaylist()
        fun onDidClick(item: PlaylistViewModelItem.Track, action: TrackAction)
    }
}
