/*
 * Shows one playlist in a RecyclerView and lets the user play it, download it, delete it, and edit
 * its tracks and name. The playlist being shown is resolved by playlist(): first the edited copy,
 * then the tentative one built at creation, then the stored copy for the guid in the arguments.
 * viewModel() combines that playlist with app content, cover info, the player, the download state
 * and the current edit state into a PlaylistViewModel. updateViews() rebinds the action bar and
 * the adapter only when that model differs from the last one bound. Store updates, playback
 * events, download events and colour changes all lead back to updateViews(), and the subscriptions
 * held in disposeBag end in onDestroyView.
 */
package fi.selbenix.booklibraryui.fragments

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BooksViewModel
import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.adapters.PlaylistAdapter
import fi.selbenix.booklibraryui.adapters.PlaylistViewHolder
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentPlaylistBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.model.TrackAction
import fi.selbenix.booklibraryui.model.TrackMenuItem
import fi.selbenix.booklibraryui.playlists.DownloadStartResult
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadManager
import fi.selbenix.booklibraryui.playlists.PlaylistEdit
import fi.selbenix.booklibraryui.playlists.PlaylistOpeningPolicy
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.rxjava.disposables.CompositeDisposable

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Serves as the adapter's listener and as a player event listener; it registers with the book
 * library in onCreateView and unregisters in onDestroyView.
 */
class PlaylistFragment : ActionBarUpdatingFragment(),
    PlaylistAdapter.Listener,
    PlayerEventListener {

    /**
     * Each factory puts only guids into the arguments bundle, and the getters below read that
     * bundle again on every access instead of caching it.
     */
    companion object {
        private const val KEY_PLAYLIST_GUID = "playlistguid"
        private const val KEY_NEW_TRACK_GUID = "newtrackguid"

        /**
         * Stores the guid only under the new-track key, so playlistGuid is null and
         * isNewPlaylist() is true; onCreate then builds a one-track playlist with an empty name
         * and opens it in editing mode.
         */
        fun create(guid: fi.selbenix.common.Guid) = PlaylistFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_NEW_TRACK_GUID, guid)
            }
        }

        /** Opens the stored playlist of this guid, as the player's destination does. */
        fun createForPlaylist(guid: fi.selbenix.common.Guid) = PlaylistFragment().apply {
            // Puts in no new-track key, so onCreate builds nothing and the screen opens in the
            // None state, showing the stored copy.
            arguments = Bundle().apply { putParcelable(KEY_PLAYLIST_GUID, guid) }
        }

        /**
         * Only the playlist's guid is kept, and its content is read from the store again. With
         * trackToOpen both keys are set, so onCreate appends that track to the stored playlist and
         * starts editing; without it, this matches createForPlaylist.
         */
        fun create(
            playlist: PlaylistResponse,
            trackToOpen: fi.selbenix.common.Guid? = null
        ) =
            PlaylistFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_PLAYLIST_GUID, playlist.guid)
                    trackToOpen?.let { putParcelable(KEY_NEW_TRACK_GUID, it) }
                }
            }
    }

    /**
     * Holds the last model bound to the views; updateViews compares new models against it by
     * equality to skip rebinds. It is reset in onDestroyView so a recreated view is always
     * rebound.
     */
    private var viewModel: PlaylistViewModel? = null
    private var listView: RecyclerView? = null
    private var binding: BooklibraryuiFragmentPlaylistBinding? = null
    /**
     * Scoped to the activity; only its top inset is used, as the list's top padding.
     */
    private val insetsViewModel by activityViewModels<BooksViewModel>()
    /**
     * get() on this and the other Provider values can be null, and the methods that need them then
     * return early without doing anything.
     */
    private val playlistStore = Provider.playlistStore
    private val coverInfoProvider = Provider.coverInfoProvider
    private val appContentProvider = Provider.appContentProvider
    /**
     * Cleared in onDestroyView, so callbacks from subscriptions added here stop once the view is
     * gone.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Created lazily by downloadManager() the first time a view model is built, and disposed in
     * onDestroyView; it stays null while playlistGuid is null.
     */
    private var downloadManager: PlaylistDownloadManager? = null
    private var listAdapter: PlaylistAdapter? = null
    private val bookLibrary = Provider.bookLibrary
    private var modalSpinner: ModalSpinner? = null
    /**
     * Either None or Editing, each carrying isWaiting; it is passed into every view model, and
     * isWaiting controls the modal spinner.
     */
    private var state: PlaylistViewModel.State = PlaylistViewModel.State.None(isWaiting = false)
    /**
     * The working copy while editing; playlist() prefers it over everything else. It is cleared
     * after a successful save, on cancel, and when a save finds nothing changed.
     */
    private var editedPlaylist: PlaylistResponse? = null
    /**
     * Built in onCreate from the new-track guid so there is something to show before anything is
     * saved; startEditing copies it into editedPlaylist.
     */
    private var tentativePlaylist: PlaylistResponse? = null

    /**
     * Read again on every access, so a provider that appears or changes later is picked up.
     */
    private val tokenProvider get() = Provider.tokenProvider.get()

    /**
     * On API 33 and later the typed getParcelable is used; on older versions a safe cast is used,
     * so a value of another type reads as null. It changes from null to the saved guid when
     * commitEdits rewrites the arguments.
     */
    private val playlistGuid: fi.selbenix.common.Guid?
        get() {
            val args = arguments
            if (args == null) {
                return null
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return args.getParcelable(KEY_PLAYLIST_GUID, fi.selbenix.common.Guid::class.java)
            } else {
                @Suppress("DEPRECATION")
                return args.getParcelable<Parcelable>(KEY_PLAYLIST_GUID) as? fi.selbenix.common.Guid
            }
        }

    /**
     * Read the same way as playlistGuid; the key is removed from the arguments after a successful
     * save.
     */
    private val newTrackGuid: fi.selbenix.common.Guid?
        get() {
            val args = arguments
            if (args == null) {
                return null
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return args.getParcelable(KEY_NEW_TRACK_GUID, fi.selbenix.common.Guid::class.java)
            } else {
                @Suppress("DEPRECATION")
                return args.getParcelable<Parcelable>(KEY_NEW_TRACK_GUID) as? fi.selbenix.common.Guid
            }
        }

    /**
     * Falls back to false when the fragment has no context.
     */
    private val hasTransparentActionBar: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_book_detail_view_transparent_action_bar)
            ?: false

    /**
     * True only between create(guid) and the first successful save, which writes a playlist guid
     * into the arguments.
     */
    private fun isNewPlaylist() =
        playlistGuid == null && newTrackGuid != null

    override val actionBarId: Int?
        get() = R.id.booklibraryui_navigation_playlist

    /**
     * Returns null when the action bar is configured as transparent; otherwise the bound model's
     * title, which is null before the first bind.
     */
    override val actionBarTitle: String?
        get() {
            if (hasTransparentActionBar) return null
            return viewModel?.title
        }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        updateViews()
    }

    /**
     * Does anything only when a new-track guid was passed. For an existing playlist the track is
     * appended: stored [A, B] plus track C gives [A, B, C]. If the store has no copy yet,
     * tentativePlaylist stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newTrackGuid?.let {
            tentativePlaylist = if (isNewPlaylist()) {
                PlaylistResponse.new(tracks = listOf(it), name = "")
            } else {
                playlist()?.let { pl -> pl.copy(tracks = pl.tracks + it) }
            }
            // Because playlist() returns the tentative copy here, startEditing snapshots it into
            // editedPlaylist, so the screen opens already in edit mode.
            startEditing(true)
        }
    }

    /**
     * Snapshots playlist() into editedPlaylist; when an edited copy already exists, playlist()
     * returns it, so the snapshot stays the same. With false the state is left as it is, which the
     * remove-track menu uses to make a single edit without entering edit mode.
     */
    private fun startEditing(enterEditing: Boolean) {
        editedPlaylist = playlist()
        if (enterEditing) {
            this.state = PlaylistViewModel.State.Editing(isWaiting = false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept in the field so onViewCreated and updateViews can reach the action bar; it is set
        // to null in onDestroyView.
        val binding = BooklibraryuiFragmentPlaylistBinding.inflate(inflater, container, false)
            .also { this.binding = it }
        listAdapter = PlaylistAdapter(inflater, this)
        listView = (binding.booklibraryuiPlaylistRecyclerView.also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = listAdapter
        }).also {
            // Long-press dragging is turned off in itemTouchHelper, so drags start only through
            // onDidStartDrag, which the adapter calls.
            itemTouchHelper.attachToRecyclerView(it)
        }
        listView?.let { recyclerView ->
            val layoutParams = recyclerView.layoutParams
            val layoutParamsCl = layoutParams as? ConstraintLayout.LayoutParams
            // Under a transparent action bar the list starts at the parent's top and the bar's
            // background is cleared; otherwise the list is placed below the custom action bar.
            if (hasTransparentActionBar) {
                layoutParamsCl?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                binding.booklibraryCustomActionBar.root.setBackgroundColor(Color.TRANSPARENT)
            } else {
                layoutParamsCl?.topToBottom = R.id.booklibrary_custom_action_bar
            }
        }
        // Registers only after the library single emits; after that, playback changes arrive
        // through onPlaybackStateChanged.
        bookLibrary.single
            .subscribeBy {
                it.addAudiobookPlayerEventListener(this)
            }.disposeIn(disposeBag)

        // Collected in the view lifecycle scope, so collection ends with the view; only the top
        // padding is replaced.
        insetsViewModel.insets
            .onEach {
                binding.booklibraryuiPlaylistRecyclerView.setPadding(
                    binding.booklibraryuiPlaylistRecyclerView.paddingLeft,
                    it.top,
                    binding.booklibraryuiPlaylistRecyclerView.paddingRight,
                    binding.booklibraryuiPlaylistRecyclerView.paddingBottom
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        return binding.root
    }

    /**
     * Drops the view references, dismisses the spinner, clears the subscriptions, detaches the
     * adapter's listener and disposes the download manager before calling super.
     */
    override fun onDestroyView() {
        this.binding = null
        bookLibrary.single
            .subscribeBy {
                it.removeAudiobookPlayerEventListener(this)
            }.disposeIn(disposeBag)
        modalSpinner?.dismiss()
        modalSpinner = null
        disposeBag.clear()
        // Without this reset, a recreated view whose model equals the old one would be skipped and
        // left unbound.
        viewModel = null
        listAdapter?.listener = null
        listAdapter = null
        listView = null
        downloadManager?.dispose()
        downloadManager = null
        super.onDestroyView()
    }

    /**
     * Passes on the player that reported the change, so the model uses it instead of looking up
     * the store's existing player.
     */
    override fun onPlaybackStateChanged(
        player: AudiobookPlayer,
        state: PlayerEventListener.State
    ) {
        updateViews(player)
    }

    /**
     * Wires the edit button and the store and colour subscriptions, then performs the first bind.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.root?.findViewById<View>(R.id.booklibraryui_action_bar_playlist_edit_button)
            ?.setOnClickListener {
                toggleEditing()
            }
        playlistStore.get()?.let { store ->
            store.didUpdate.subscribeBy(
                onNext = {
                    updateViews()
                }
            ).also { disposeBag.add(it) }
        }

        // A colour change leaves the model unchanged, so the adapter is refreshed directly instead
        // of going through updateViews.
        ColorProvider.colorsUpdated.subscribeBy(
            onNext = {
                listAdapter?.notifyDataSetChanged()
            }
        ).disposeIn(disposeBag)

        updateViews()
    }

    /**
     * From None this snapshots the playlist and enters Editing. From Editing it saves with false,
     * so a failed save keeps the edits in edit mode. A save that changes nothing returns to None
     * at once.
     */
    private fun toggleEditing() {
        when (this.state) {
            is PlaylistViewModel.State.None -> {
                startEditing(true)
            }

            is PlaylistViewModel.State.Editing -> {
                commitEdits(false)
            }
        }
        updateViews()
    }

    /**
     * May close the screen first if the user is logged out. A null model, for example before the
     * store has the playlist, leaves the views as they are. An equal model is skipped, and a new
     * one is stored and bound.
     */
    private fun updateViews(player: AudiobookPlayer? = null) {
        closeViewIfNotLoggedIn()
        val viewModel = viewModel(player)
        if (viewModel == null) return
        if (viewModel == this.viewModel) {
            Log.debug { "View model has not changed, not updating views" }
            return
        }
        Log.debug { "View model changed, updating views" }
        binding?.booklibraryCustomActionBar?.root?.let { actionBar ->
            val editButton: TextView? = actionBar.findViewById(
                R.id.booklibraryui_action_bar_playlist_edit_button
            )
            val cancelButton: View? = actionBar.findViewById(
                R.id.booklibraryui_action_bar_playlist_cancel_button
            )
            val backButton: View? = actionBar.findViewById(
                R.id.backButton
            )
            // Kept so that leaving Editing can be detected, and the soft keyboard is hidden only
            // on that change.
            val oldViewModel = this@PlaylistFragment.viewModel
            this@PlaylistFragment.viewModel = viewModel
            when (val state = viewModel.state) {
                is PlaylistViewModel.State.None -> {
                    editButton?.text = getString(R.string.booklibraryui_edit)
                    editButton?.isEnabled = true

                    // In None the cancel button is hidden and its listener is removed, so it
                    // cannot fire.
                    cancelButton?.visibility = View.GONE
                    cancelButton?.setOnClickListener(null)
                    cancelButton?.isEnabled = false

                    backButton?.visibility = View.VISIBLE
                    backButton?.isEnabled = true
                    // Called on every rebind; setSpinnerVisible replaces any existing spinner, so
                    // waiting shows a single spinner.
                    setSpinnerVisible(state.isWaiting)

                    if (oldViewModel?.state is PlaylistViewModel.State.Editing) {
                        val imm =
                            actionBar.context.getSystemService(InputMethodManager::class.java)
                        imm?.hideSoftInputFromWindow(actionBar.windowToken, 0)
                    }
                }

                is PlaylistViewModel.State.Editing -> {
                    editButton?.text = getString(R.string.booklibraryui_done)
                    editButton?.isEnabled = true
                    editButton?.visibility = View.VISIBLE

                    cancelButton?.setOnClickListener {
                        cancelEditing()
                    }
                    cancelButton?.isEnabled = true
                    cancelButton?.visibility = View.VISIBLE

                    backButton?.visibility = View.GONE
                    backButton?.isEnabled = false
                    setSpinnerVisible(state.isWaiting)
                }
            }
            // Gives the adapter the whole model and refreshes everything; row-level notifications
            // come only from onDidDeleteItem and the drag handler.
            listAdapter?.viewModel = viewModel
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Acts only when a token provider exists and reports no token; a null provider leaves the
     * screen open. A failing popBackStack is logged and not thrown.
     */
    private fun closeViewIfNotLoggedIn() {
        val tokenProvider = this.tokenProvider
        if (tokenProvider != null &&
            !tokenProvider.hasToken
        ) {
            runCatching {
                this.getCompatFragmentManager()?.popBackStack()
            }.onFailure {
                Log.warn(it)
            }
        }
    }

    /**
     * Always dismisses the current spinner first; a new one is shown only when visible is true and
     * a context is available.
     */
    private fun setSpinnerVisible(visible: Boolean) {
        modalSpinner?.dismiss()
        modalSpinner = null
        if (visible) {
            context?.let { context ->
                modalSpinner = ModalSpinner(context).apply {
                    show()
                }
            }
        }
    }

    /**
     * Returns null if app content, cover info or the playlist is missing. An explicit player wins;
     * otherwise the store's existing player for playlistGuid is used, and there is none for an
     * unsaved playlist. Calling downloadManager() here is what first creates the manager.
     */
    private fun viewModel(player: AudiobookPlayer? = null): PlaylistViewModel? {
        val appContentProvider = this.appContentProvider.get() ?: return null
        val coverInfoProviderData = this.coverInfoProvider.get() ?: return null

        val playlist = this.playlist() ?: return null
        val player = player ?: this.playlistGuid?.let {
            playlistStore.get()?.existingPlayer(it)
        }
        val downloadManager = this.downloadManager()
        return PlaylistViewModel.create(
            playlist,
            appContentProvider,
            coverInfoProviderData,
            player,
            downloadManager?.downloadState,
            playlistState = state
        )
    }

    /**
     * The precedence is edited, then tentative, then stored. The return inside let leaves
     * playlist() itself, so without a guid the result is null.
     */
    private fun playlist(): PlaylistResponse? {
        return editedPlaylist
            ?: tentativePlaylist
            ?: playlistStore.get()?.let { store ->
                val guid = playlistGuid ?: return null
                store.playlist(guid)
            }
    }

    /**
     * Builds the manager once, only when both the store and a guid exist. Its state events rebuild
     * the views and its error events show a toast, and the subscription goes into disposeBag.
     */
    private fun downloadManager(): PlaylistDownloadManager? =
        downloadManager ?: run {
            val disposeBag = disposeBag
            downloadManager = playlistStore.get()?.let { store ->
                playlistGuid?.let { guid ->
                    PlaylistDownloadManager(store, guid).apply {
                        disposeBag.add(
                            events.subscribeBy(
                                onNext = { event ->
                                    when (event) {
                                        PlaylistDownloadManager.Event.DownloadStateChanged -> updateViews()
                                        PlaylistDownloadManager.Event.DownloadError -> downloadErrorToast()
                                    }
                                }
                            )
                        )
                    }
                }
            }
            downloadManager
        }

    /**
     * Reads the field rather than calling downloadManager(), so the click does nothing until a
     * model build has created the manager. The state captured before the click is restored
     * afterwards: None(false) becomes None(true) while waiting, then None(false) again.
     */
    override fun onDidClickDownloadPlaylist() {
        val downloadManager = downloadManager
            ?: return
        val state = state
        this.state = state.copyState(isWaiting = true)
        updateViews()
        downloadManager.toggleDownload().subscribeBy { result ->
            this@PlaylistFragment.state = state
            updateViews()
            when (result) {
                DownloadStartResult.AudiobookNotFoundError -> {
                    Log.warn { "Audiobook not found" }
                    downloadErrorToast()
                }

                DownloadStartResult.Downloaded,
                DownloadStartResult.Started,
                DownloadStartResult.Stopped -> {
                    Log.debug { "$result" }
                }
            }
        }
    }

    /**
     * When there is no context, the elvis return inside the argument list makes this return
     * without showing anything.
     */
    private fun downloadErrorToast() {
        Toast.makeText(
            context ?: return,
            R.string.booklibraryui_download_failed,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * An unsaved playlist has nothing in the store, so the screen simply closes. Otherwise a
     * confirmation dialog is shown; only its positive button deletes, and the negative button does
     * nothing. Without a context nothing happens.
     */
    override fun onDidClickDeletePlaylist() {
        context?.let { context ->
            if (isNewPlaylist()) {
                runCatching {
                    this@PlaylistFragment.getCompatFragmentManager()?.popBackStack()
                }.onFailure {
                    fi.selbenix.common.Log.warn(it)
                }
                return
            }
            val alertDialog = AlertDialog.Builder(context)
            val message = context.getString(R.string.booklibraryui_delete_playlist_alert_message)
            alertDialog.setMessage(message)
            val deleteButton = context.getString(
                R.string.booklibraryui_delete_playlist_alert_delete
            )
            alertDialog.setPositiveButton(deleteButton) { _, _ ->
                deletePlaylistAndClose()
            }
            val cancelButton = context.getString(R.string.booklibraryui_delete_books_alert_cancel)
            alertDialog.setNegativeButton(cancelButton) { _, _ -> }
            alertDialog.show()
        }
    }

    /**
     * Requires a context, a store and a playlist guid, so an unsaved playlist cannot be played.
     * Waiting is cleared on the then-current state, and any policy other than Success shows the
     * download-failed toast.
     */
    private fun openPlaylist(position: Position? = null, shuffle: Boolean = false) {
        val context: Context = context ?: return
        val store = playlistStore.get() ?: return
        val guid = playlistGuid ?: return
        val startInfo = PlaybackStartInfo(position, shuffle, openFullScreenPlayer = true)
        state = state.copyState(isWaiting = true)
        updateViews()
        store.openPlaylist(context, guid, true, startInfo).subscribeBy { policy ->
            state = state.copyState(isWaiting = false)
            updateViews()
            if (policy != PlaylistOpeningPolicy.Success) {
                downloadErrorToast()
            }
        }
    }

    override fun onDidClickListenButton(item: PlaylistViewModelItem) {
        openPlaylist()
    }

    override fun onDidClickShuffleButton(item: PlaylistViewModelItem) {
        openPlaylist(shuffle = true)
    }

    /**
     * Play starts the playlist at the row's track index, with the two zero values passed as given
     * and shuffle off.
     */
    override fun onDidClick(item: PlaylistViewModelItem.Track, action: TrackAction) {
        when (action) {
            is TrackAction.Play -> {
                openPlaylist(Position(item.index, 0L, 0.0), false)
            }

            is TrackAction.MenuItemSelection -> {
                when (action.menuItem) {
                    is TrackMenuItem.AddToPlaylist -> {
                        openFragmentInCurrentBookLibraryTab(
                            this,
                            AddToPlaylistFragment.create(
                                albumGuid = item.albumGuid,
                                trackGuid = action.menuItem.guid
                            )
                        )
                    }

                    is TrackMenuItem.RemoveFromPlaylist -> {
                        // startEditing(false) takes a snapshot without entering edit mode,
                        // onDidDeleteItem removes the row from it, and commitEdits(true) saves it;
                        // on failure the edits are discarded and the state returns to None.
                        startEditing(false)
                        onDidDeleteItem(item)
                        commitEdits(true)
                        updateViews()
                    }

                    is TrackMenuItem.OpenDetailView -> {
                        // Opens the details only when metadata for the album is found; otherwise
                        // the selection does nothing.
                        appContentProvider.get()?.albumMetadata(item.albumGuid)
                            ?.let { metadata ->
                                openFragmentInCurrentBookLibraryTab(
                                    this,
                                    BookDetailsFragment.createTrackDetailsFragment(
                                        itemGuid = item.albumGuid,
                                        trackGuid = item.guid,
                                        mediaKind = metadata.kind
                                    )
                                )
                            }
                    }

                    is TrackMenuItem.MarkAsCompleted -> {
                    }
                }
            }
        }
    }

    /**
     * Needs a bound model, an edited copy, and a Track row that is found in the model's items.
     * itemIndex is the adapter row, while item.index is the position in the track list, and the
     * two can differ.
     */
    override fun onDidDeleteItem(item: PlaylistViewModelItem) {
        val viewModel = (viewModel ?: return)
        var playlist = editedPlaylist ?: return
        val itemIndex = viewModel.items.indexOf(item).takeUnless { it == -1 } ?: return
        if (item !is PlaylistViewModelItem.Track) return
        // By the row's index, so a track that stands twice loses the copy that was removed.
        playlist = playlist.copy(
            tracks = playlist.tracks.filterIndexed { index, _ -> index != item.index }
        )
        editedPlaylist = playlist
        // The adapter gets the rebuilt model before the notifications, so its item count already
        // matches the removal.
        this.viewModel = viewModel().also { listAdapter?.viewModel = it }
        listAdapter?.notifyItemRemoved(itemIndex)
        listAdapter?.notifyItemChanged(itemIndex)
    }

    /**
     * Needs a view and a store. If the stored copy equals the edited copy, nothing is sent and the
     * state returns to None, whatever the argument. Otherwise the state is set to waiting and the
     * playlist is either created or edited.
     */
    private fun commitEdits(turnEdittingModeOff: Boolean) {
        val view = view ?: return
        val store = playlistStore.get() ?: return
        editedPlaylist?.let { pl ->
            if (pl.name?.isBlank() == true) {
                editedPlaylist = editedPlaylist?.copy(
                    name = getString(R.string.booklibraryui_default_playlist_title)
                )
            }
        }
        val editedPlaylist = (this.editedPlaylist ?: return)
        if (store.playlist(editedPlaylist.guid) == editedPlaylist) {
            this.editedPlaylist = null
            tentativePlaylist = null
            this.state = PlaylistViewModel.State.None(isWaiting = false)
            return
        }
        state = state.copyState(isWaiting = true)
        // isNewPlaylist() decides between creating and editing; an edit carries the revision of
        // the copy taken when editing started.
        val single = if (isNewPlaylist()) {
            store.createPlaylist(PlaylistEdit.new(editedPlaylist.tracks, editedPlaylist.name))
        } else {
            val edit = PlaylistEdit.edit(
                editedPlaylist.tracks,
                editedPlaylist.name,
                editedPlaylist.revision
            )
            store.editPlaylist(editedPlaylist.guid, edit)
        }
        // After a failure, true discards the edits and returns to None, while false stays in
        // Editing with the edits kept so the user can retry.
        single.subscribeBy(
            onError = {
                Log.warn(it)
                Toast.makeText(
                    view.context,
                    R.string.booklibraryui_playlist_edit_failed,
                    Toast.LENGTH_SHORT
                ).show()
                if (turnEdittingModeOff) {
                    this.editedPlaylist = null
                    tentativePlaylist = null
                    this.state = PlaylistViewModel.State.None(isWaiting = false)
                } else {
                    this.state = PlaylistViewModel.State.Editing(isWaiting = false)
                }
                updateViews()
            },
            onSuccess = {
                Log.debug { "Playlist edited successfully" }
                this@PlaylistFragment.editedPlaylist = null
                this@PlaylistFragment.tentativePlaylist = null
                arguments = Bundle().apply {
                    // Replacing the arguments with only the returned guid makes playlistGuid
                    // non-null and isNewPlaylist() false, so later saves edit this playlist and
                    // the view reads the stored copy.
                    putParcelable(KEY_PLAYLIST_GUID, it.guid)
                    remove(KEY_NEW_TRACK_GUID)
                }
                state = PlaylistViewModel.State.None(isWaiting = false)
                updateViews()
            }
        ).disposeIn(disposeBag)
    }

    /**
     * Discards both copies so playlist() falls back to the stored copy. An unsaved playlist has no
     * stored copy, so the screen closes; the arguments are untouched, so isNewPlaylist() still
     * applies.
     */
    private fun cancelEditing() {
        editedPlaylist = null
        tentativePlaylist = null
        this.state = PlaylistViewModel.State.None(isWaiting = false)
        updateViews()
        if (isNewPlaylist()) {
            runCatching {
                this@PlaylistFragment.getCompatFragmentManager()?.popBackStack()
            }.onFailure {
                fi.selbenix.common.Log.warn(it)
            }
            return
        }
    }

    /**
     * Needs a store, a guid and a view. The previous state is restored in both outcomes; success
     * closes the screen, and failure stays on it with a toast.
     */
    private fun deletePlaylistAndClose() {
        (playlistStore.get() ?: return).let { store ->
            val guid = playlistGuid ?: return
            val view = view ?: return
            val context = view.context ?: return
            val previousState = this.state
            state = previousState.copyState(isWaiting = true)
            updateViews()

            store.deletePlaylist(guid).subscribeBy(
                onError = {
                    Log.error(it)
                    state = previousState
                    updateViews()
                    Toast.makeText(
                        context,
                        R.string.booklibraryui_playlist_delete_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                },
                onSuccess = {
                    state = previousState
                    updateViews()
                    runCatching {
                        this@PlaylistFragment.getCompatFragmentManager()?.popBackStack()
                    }.onFailure {
                        Log.warn(it)
                    }
                }
            ).disposeIn(disposeBag)
        }
    }

    /**
     * Ignored outside Editing. It changes only editedPlaylist and does not rebind, so the new
     * title reaches the model at the next updateViews.
     */
    override fun onDidEditTitle(title: String) {
        if (state !is PlaylistViewModel.State.Editing) return
        if (editedPlaylist?.name != title) {
            editedPlaylist = editedPlaylist?.copy(name = title)
        }
    }

    /**
     * Since long-press drag is off, this is the only way a drag begins.
     */
    override fun onDidStartDrag(viewHolder: PlaylistViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    /**
     * Adapter positions are mapped to track indexes through the model, and -1 from either side
     * rejects the move. Only an edited copy can be reordered. The two entries are swapped: for [A,
     * B, C], moving index 0 to 1 gives [B, A, C].
     */
    private fun onRecyclerViewItemMoved(
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        recyclerView: RecyclerView
    ): Boolean {
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
        // The first row is never moved or replaced
        if (fromPosition == 0 || toPosition == 0) return false
        val viewModel = viewModel ?: return false
        val playlist = editedPlaylist ?: return false
        val fromIndex = viewModel.playlistIndexForViewModelIndex(fromPosition)
        val toIndex = viewModel.playlistIndexForViewModelIndex(toPosition)
        if (fromIndex == -1 || toIndex == -1) return false
        val tracks = playlist.tracks.toMutableList()
        tracks[fromIndex] = playlist.tracks[toIndex]
        tracks[toIndex] = playlist.tracks[fromIndex]
        editedPlaylist = playlist.copy(tracks = tracks)
        // The model is rebuilt and handed to the adapter before the move is notified, so the
        // adapter's data already matches.
        this.viewModel = viewModel().also { listAdapter?.viewModel = it }
        recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Allows vertical dragging only; the zero swipe flags turn swiping off.
     */
    private val itemTouchHelper = ItemTouchHelper(
        object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only rows whose view type equals the TRACK ordinal can be dragged, which
                // requires the adapter to use the enum ordinals as view types.
                return if (viewHolder.itemViewType == PlaylistViewModelItem.Type.TRACK.ordinal) {
                    super.getMovementFlags(recyclerView, viewHolder)
                } else {
                    0
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ) =
                onRecyclerViewItemMoved(viewHolder, target, recyclerView)

            // The zero swipe flags mean no swipe ever reaches this method.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }
    )
}
