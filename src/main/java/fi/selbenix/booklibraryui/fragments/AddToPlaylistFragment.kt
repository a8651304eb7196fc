/*
 * Lets the user add one track to a playlist, either by opening a new-playlist screen or by
 * appending it to an existing playlist. It builds an AddToPlaylistViewModel from the playlist
 * store's sorted playlists and the local state field, then hands it to AddToPlaylistAdapter.
 * updateView rebuilds the model on start, on every store update and around each edit, and pushes
 * it to the list only when it has changed. While an edit runs, state is WAITING, which shows a
 * modal spinner and disables row taps. When the edit finishes, state returns to NONE.
 */
package fi.selbenix.booklibraryui.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAddToPlaylistBinding
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.playlists.PlaylistEdit
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.rxjava.disposables.CompositeDisposable

public class AddToPlaylistFragment : ActionBarUpdatingFragment(),
    AddToPlaylistAdapter.Listener {

    private val playlistStore: ProviderSingleOptionalWrapper<PlaylistStore> = Provider.playlistStore
    private val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider> = Provider.coverInfoProvider

    private val tokenProvider: TokenProvider?
        get() = Provider.tokenProvider.get()

    private val disposeBag = CompositeDisposable()

    private var listAdapter: AddToPlaylistAdapter? = null
    private var listView: RecyclerView? = null

    private var viewModel: AddToPlaylistViewModel? = null
    private var modalSpinner: ModalSpinner? = null
    /**
     * Copied into every rebuilt view model. It is the only input that drives the spinner and row
     * clickability.
     */
    private var state = AddToPlaylistViewModel.State.NONE

    override val actionBarId: Int?
        get() = R.id.booklibraryui_navigation_add_to_playlist

    override val actionBarTitle: String
        get() = getString(R.string.booklibraryui_add_to_playlist_title)

    companion object {
        const val KEY_ALBUM_GUID = "albumguid"
        const val KEY_TRACK_GUID = "trackguid"

        // Both guids are stored as Parcelables in the arguments, so they survive the fragment
        // being recreated.
        fun create(albumGuid: Guid, trackGuid: Guid): AddToPlaylistFragment {
            val fragment = AddToPlaylistFragment()
            fragment.arguments = Bundle().apply {
                this.putParcelable(KEY_ALBUM_GUID, albumGuid)
                this.putParcelable(KEY_TRACK_GUID, trackGuid)
            }
            return fragment
        }

        private fun showEditFailedToast(context: Context, e: Throwable) {
            Toast.makeText(context, R.string.booklibraryui_playlist_edit_failed, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun getAlbumGuid(): Guid? {
        val arguments = this.arguments ?: return null
        // On API 33 and above the typed getParcelable overload is used. Older releases only offer
        // the untyped form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable(KEY_ALBUM_GUID, Guid::class.java)
        } else {
            arguments.getParcelable<Guid>(KEY_ALBUM_GUID)
        }
    }

    private fun getTrackGuid(): Guid? {
        val arguments = this.arguments ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable(KEY_TRACK_GUID, Guid::class.java)
        } else {
            arguments.getParcelable<Guid>(KEY_TRACK_GUID)
        }
    }

    /**
     * The fragment closes only when a token provider exists and reports no token. With no provider
     * it stays open. Failures from popping the back stack are logged, not thrown.
     */
    private fun closeViewIfNotLoggedIn() {
        if (tokenProvider?.hasToken == false) {
            try {
                this.getCompatFragmentManager()?.popBackStack()
            } catch (e: Throwable) {
                Log.warn(e)
            }
        }
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        updateView()
    }

    /**
     * Any current spinner is dismissed first, so at most one is shown. If there is no context, no
     * spinner is shown.
     */
    private fun setSpinnerVisible(visible: Boolean) {
        modalSpinner?.dismiss()
        modalSpinner = null
        if (visible) {
            context?.let { nonNullContext ->
                modalSpinner = ModalSpinner(nonNullContext).also { modalSpinner ->
                    modalSpinner.show()
                }
            }
        }
    }

    /**
     * The new model is compared by equality with the current one. The spinner and list are touched
     * only when they differ, so repeated store updates with the same data cause no redraw.
     */
    private fun updateView() {
        closeViewIfNotLoggedIn()

        viewModel()?.let { newViewModel ->
            if (newViewModel != viewModel) {
                Log.debug { "View model changed, updating view" }

                when (newViewModel.state) {
                    AddToPlaylistViewModel.State.NONE -> setSpinnerVisible(false)
                    AddToPlaylistViewModel.State.WAITING -> setSpinnerVisible(true)
                }

                viewModel = newViewModel
                listAdapter?.viewModel = newViewModel
                // The whole item list may have been rebuilt and re-sorted, so every row is
                // refreshed rather than individual positions.
                listAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns null when the fragment is detached or either provider is unavailable, and updateView
     * then leaves the screen as it is. Playlists are sorted by lowercased name, so for example
     * "abc" comes before "Bcd".
     */
    private fun viewModel(): AddToPlaylistViewModel? {
        val context = this.context ?: return null
        val coverInfoProvider = coverInfoProvider.get() ?: return null
        val playlistStore = playlistStore.get() ?: return null

        return AddToPlaylistViewModel.create(
            context = context,
            items = playlistStore.allPlaylists().sortedBy { it.name.lowercase() },
            coverInfoProvider = coverInfoProvider,
            state = state,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = BooklibraryuiFragmentAddToPlaylistBinding.inflate(inflater, container, false)

        listAdapter = AddToPlaylistAdapter(inflater, this)
        binding.booklibraryuiAddToPlaylistRecyclerView.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = listAdapter
            listView = it
        }

        return binding.root
    }

    /**
     * The bag is cleared rather than replaced, so it can hold new subscriptions when the view is
     * created again. Clearing it also stops store updates and pending edit callbacks from reaching
     * a destroyed view.
     */
    override fun onDestroyView() {
        disposeBag.clear()

        viewModel = null
        listView = null
        listAdapter = null

        super.onDestroyView()
    }

    override fun onDidClickItem(item: AddToPlaylistViewModel.Item) {
        // Without a track guid in the arguments, a tap does nothing.
        val trackGuid = this.getTrackGuid() ?: return

        when (item) {
            is AddToPlaylistViewModel.Item.NewPlaylist -> {
                openFragmentInCurrentBookLibraryTab(this, PlaylistFragment.create(trackGuid))
            }
            is AddToPlaylistViewModel.Item.ExistingPlaylist -> {
                val playlistStore = playlistStore.get() ?: return
                val existingPlaylist = playlistStore.playlist(item.guid) ?: return
                val context = this.context ?: return
                // State is set before updateView, so the rebuilt model is WAITING: the spinner
                // appears and rows stop accepting taps until the edit finishes.
                state = AddToPlaylistViewModel.State.WAITING
                updateView()

                // The edit sends the full track list with the new track appended at the end, along
                // with the playlist's other fields unchanged and the revision it was read at.
                val edit = PlaylistEdit.edit(
                    tracks = existingPlaylist.tracks + trackGuid,
                    name = existingPlaylist.name,
                    previousRevision = existingPlaylist.revision,
                    description = existingPlaylist.description,
                    coverImageUrl = existingPlaylist.coverUrl,
                )
                // doFinally runs after either success or error, so state always returns to NONE
                // and the spinner is removed. The context captured above is used for the toasts.
                disposeBag.add(playlistStore.editPlaylist(existingPlaylist.guid, edit).doFinally {
                    state = AddToPlaylistViewModel.State.NONE
                    updateView()
                }.subscribeBy(
                    onError = { error ->
                        showEditFailedToast(context, error)
                    },
                    onSuccess = {
                        Toast.makeText(
                            context,
                            getString(R.string.booklibraryui_playlist_edit_successful, existingPlaylist.name),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                ))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every store update rebuilds the view model. The subscription goes into disposeBag, so
        // onDestroyView ends it.
        playlistStore.get()?.didUpdate?.subscribeBy(
            onNext = {
                updateView()
            }
        )?.let { disposeBag.add(it) }

        // The first draw happens here, because didUpdate may not fire until the store next
        // changes.
        updateView()
    }
}
