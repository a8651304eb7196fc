/*
 * Shows the user's library as a filtered book list, with a loading, error, empty or content state
 * and a multi-select delete mode. When a library arrives, updateBookList combines the filter
 * controller and playlist store to build one list per filter, hands them to BookListFragmentHelper
 * and keeps the ALL list in books. The helper owns the list view and the selection, and calls back
 * through DeleteDelegate to toggle the edit-mode bar, update counts and delete items. The chosen
 * filter survives view teardown through lastKnownFilter and process recreation through the saved
 * bundle, and is reapplied in onStart.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.ViewStateHelpersKt.updateViewsWithViewState
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentLibraryBinding
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID

class LibraryFragment : ActionBarUpdatingFragment(), BookListFragmentHelper.DeleteDelegate {
    override val actionBarId: Int = R.id.booklibraryui_navigation_library

    private var library: BookLibrary? = null

    private val readingListController = Provider.readingListController
    private val filterController = Provider.libraryFilterController
    private val playlistStore = Provider.playlistStore

    private val disposeBag = CompositeDisposable()
    private var filterUuid: UUID? = null
    private var helper: BookListFragmentHelper? = null
    override val actionBarTitle: String? = null
    private var binding: BooklibraryuiFragmentLibraryBinding? = null

    /**
     * The list for Filter.ALL from the last successful load; null means no load has succeeded yet,
     * which decides the loading and error screens and which items onDeleteItems can resolve.
     */
    private var books: List<Metadata>? = null
    /**
     * Filter to restore, set in onDestroyView or from the saved bundle in onViewCreated, and
     * consumed once in onStart.
     */
    private var lastKnownFilter: Filter? = null
    private var deleteButtonContainer: View? = null
    private var topBarDeleteButton: TextView? = null

    private val bookLibraryController = Provider.bookLibraryController

    /**
     * Shows the loading screen only when nothing is on screen yet, so a refresh of a filled list
     * happens without flicker.
     */
    private fun updateBookList(library: BookLibrary) {
        if (books == null || books!!.isEmpty()) {
            setViewState(ViewState.LOADING)
        }
        // apply returns a Single of filter/list pairs, so zip yields a Single of a Single and
        // flatMap flattens it.
        Single.zip(filterController.single, playlistStore.single) { filterController, optionalPlaylistStore ->
            filterController.apply(getFilters(), library, optionalPlaylistStore.value)
        }.flatMap { it }
            .subscribeBy(
                onError = { error ->
                    Log.warn(error)
                    if (books == null) {
                        // A failed refresh keeps an earlier result on screen; the error screen
                        // appears only if no load has ever succeeded.
                        setViewState(ViewState.ERROR)
                    }
                },
                onSuccess = {
                    setViewState(ViewState.CONTENT)
                    helper?.onBookListShouldUpdate(it)
                    books = it.find { pair -> pair.first == Filter.ALL }?.second
                    checkIfListIsEmpty()
                },
            )
    }

    /**
     * Last applied state, reapplied in onViewCreated when a new view is built.
     */
    private var viewState: ViewState = ViewState.LOADING

    private fun setViewState(viewState: ViewState) {
        val binding = binding ?: return
        // Stored only after the binding check, so a state requested while no view exists is not
        // remembered.
        this.viewState = viewState
        updateViewsWithViewState(
            viewState,
            binding.booklibraryuiLibraryContent,
            binding.booklibraryuiLibraryLoading.root,
            binding.booklibraryuiLibraryLoadingError.root,
        )
    }

    override fun onBookLibraryUpdated(library: BookLibrary) {
        this.library = library
        updateBookList(library)
    }

    /**
     * If there is no context, helper and filterUuid stay null and every helper call in this class
     * becomes a no-op.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context ?: return
        val editModeEnabled = resources.getBoolean(R.bool.booklibraryui_library_edit_mode_enabled)
        // The delete delegate is passed only when the edit-mode resource is true, so delete mode
        // is driven by this class only in that configuration.
        helper = BookListFragmentHelper(context, this, if (editModeEnabled) this else null) { checkIfListIsEmpty() }
        // Reuses the saved UUID after recreation so the helper gets the same filter identity; a
        // fresh launch gets a new random one.
        val filterUuid =
            if (savedInstanceState?.containsKey("filteruuid") == true) {
                // Android 13 and later take the typed getSerializable; older releases use the
                // untyped call and a safe cast, which yields null for a value of another type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getSerializable("filteruuid", UUID::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getSerializable("filteruuid") as? UUID
                }
            } else {
                UUID.randomUUID()
            }
        this.filterUuid = filterUuid
        // Loads at once if the library is already available, before any view exists, so
        // setViewState only changes the fields then.
        Provider.bookLibrary.get()?.let { bookLibrary -> onBookLibraryUpdated(bookLibrary) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = BooklibraryuiFragmentLibraryBinding.inflate(inflater, container, false)
        // The double-bang throws if the layout lacks this radio group.
        val filterRadioGroup = binding.root.findViewById<RadioGroup>(R.id.fragmentLibraryBookType)!!
        val filterPickerItem = binding.root.findViewById<View>(R.id.booklibraryui_media_filter_picker_item)
        this.binding = binding
        // Runs before setupView so the edit-mode bar reference exists before the helper can report
        // entering delete mode.
        configureEditModeContainer(binding)
        helper?.setupView(
            binding.booklibraryBookListView.bookListView,
            filterRadioGroup,
            getFilters(),
            filterPickerItem,
            filterUuid,
        )

        binding.booklibraryuiLibraryEmptyButton.setOnClickListener {
            readingListController.single.subscribeBy {
                it.onEmptyListPlaceholderButtonClicked()
            }
        }

        return binding.root
    }

    /**
     * Shows the list when the ALL list has items, or when DOWNLOADED is selected and its own list
     * has items; for example, books empty but two downloaded items under DOWNLOADED still shows
     * the list. Otherwise the reading list controller supplies placeholder text, and a null
     * placeholder hides the empty container too.
     */
    private fun checkIfListIsEmpty() {
        val binding = binding ?: return
        val currentFilter = helper?.currentFilter
        val showsBooksFilterHasItems = books?.isNotEmpty() == true
        val specificFilterHasItems =
            (
                currentFilter == Filter.DOWNLOADED &&
                    helper?.listForFilter(Filter.DOWNLOADED)?.isNotEmpty() == true
            )
        if (showsBooksFilterHasItems || specificFilterHasItems) {
            binding.booklibraryBookListView.bookListView.visibility = View.VISIBLE
            binding.booklibraryuiLibraryEmptyContainer.visibility = View.INVISIBLE
        } else {
            binding.booklibraryBookListView.bookListView.visibility = View.INVISIBLE
            readingListController.single.subscribeBy {
                val strings = it.emptyListPlaceholder()
                if (strings != null) {
                    binding.booklibraryuiLibraryEmptyContainer.visibility = View.VISIBLE
                    binding.booklibraryuiLibraryEmptyDescription.text = strings.description
                    val buttonTitle = strings.buttonTitle
                    if (buttonTitle != null) {
                        binding.booklibraryuiLibraryEmptyButton.visibility = View.VISIBLE
                        binding.booklibraryuiLibraryEmptyButton.text = buttonTitle
                    } else {
                        // INVISIBLE rather than GONE keeps the button's space in the layout.
                        binding.booklibraryuiLibraryEmptyButton.visibility = View.INVISIBLE
                    }
                } else {
                    binding.booklibraryuiLibraryEmptyContainer.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun configureEditModeContainer(binding: BooklibraryuiFragmentLibraryBinding) {
        deleteButtonContainer = binding.booklibraryuiEditModeButtonContainer
        binding.booklibraryuiEditModeSelectAllButton.setOnClickListener {
            helper?.didPressSelectAllButton()
        }
        binding.booklibraryuiEditModeDeleteButton.setOnClickListener {
            onDidPressDeleteButton()
        }
    }

    /**
     * A configured filtersConfiguration wins, even when empty.
     */
    private fun getFilters(): List<Filter> {
        // These three filters are used when no UI configuration provides filtersConfiguration.
        return bookLibraryController.get()?.uiConfiguration?.filtersConfiguration
            ?: listOf(
                Filter.ALL,
                Filter.AUDIOBOOKS,
                Filter.DOWNLOADED,
            )
    }

    /**
     * Each GUID is matched to the first item in books whose guids contain it; GUIDs with no match
     * are dropped. Shared metadata and podcast episodes contribute all their GUIDs to the reading
     * list removal, while playlists go to the playlist store by their own guid.
     */
    override fun onDeleteItems(assetGuids: List<Guid>) {
        Log.debug { "Count of items to delete: ${assetGuids.size}" }
        val context = context ?: return
        val sharedMetadataGuidsToDelete = mutableListOf<Guid>()
        val playlistsToDelete = mutableListOf<Guid>()
        assetGuids.mapNotNull { guid ->
            books?.firstOrNull { book ->
                book.guids().contains(guid)
            }
        }.forEach { book ->
            when (book) {
                is SharedBookMetadata -> {
                    sharedMetadataGuidsToDelete.addAll(book.guids())
                }
                is PodcastEpisode -> {
                    sharedMetadataGuidsToDelete.addAll(book.guids())
                }
                is PlaylistResponse -> {
                    playlistsToDelete.add(book.guid)
                }
                else -> {}
            }
        }
        // Called even when no shared-metadata GUIDs were collected.
        readingListController.single.subscribeBy { controller ->
            controller.removeFromReadingList(sharedMetadataGuidsToDelete)
        }
        if (playlistsToDelete.isNotEmpty()) {
            // one request per playlist; wait until all requests are complete
            val playlistStore = playlistStore.get()
            // Blocks the screen with a spinner until every playlist request finishes.
            val modalSpinner = ModalSpinner(context)
            modalSpinner.show()
            val deletePlaylistCompletables =
                playlistsToDelete.map { playlistGuid -> playlistStore?.deletePlaylist(playlistGuid) }
            // On error the spinner closes and a toast appears, but delete mode stays on so the
            // selection is kept; only success leaves delete mode.
            Single.zip(deletePlaylistCompletables) { _ ->
                Log.debug { "Deletion completed" }
            }.subscribeBy(
                onError = { error ->
                    Log.error(error)
                    modalSpinner.dismiss()
                    Toast.makeText(context, R.string.booklibraryui_playlist_delete_failed, Toast.LENGTH_SHORT)
                        .show()
                },
                onSuccess = {
                    modalSpinner.dismiss()
                    helper?.inDeleteMode = false
                },
            )
        } else {
            // exit delete mode if we are not waiting for server response
            helper?.inDeleteMode = false
        }
    }

    /**
     * Asks for confirmation with a plural message built from the current selection count; only the
     * positive button calls the helper's delete, which in turn calls onDeleteItems.
     */
    private fun onDidPressDeleteButton() {
        val activity = activity ?: return
        val helper = helper ?: return
        val selectedItemCount = helper.selectedItemCount

        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.booklibraryui_delete_books_alert_title))
            .setMessage(
                activity.resources.getQuantityString(
                    R.plurals.booklibraryui_delete_books_alert_message,
                    selectedItemCount,
                    selectedItemCount,
                ),
            )
            .setPositiveButton(activity.getString(R.string.booklibraryui_delete_books_alert_delete)) { _, _ ->
                this.helper?.didPressDeleteButton()
            }
            .setNegativeButton(activity.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ ->
                // Do nothing
            }
            .create()

        alertDialog.show()
    }

    /**
     * The helper is told again here because onDestroy can follow onDestroyView.
     */
    override fun onDestroy() {
        helper?.onDestroy()
        super.onDestroy()
    }

    /**
     * Keeps the current filter before the helper is released so onStart can reapply it to the next
     * view; disposeBag holds the playlist update subscription made in onViewCreated.
     */
    override fun onDestroyView() {
        lastKnownFilter = helper?.currentFilter
        helper?.onDestroy()
        disposeBag.clear()
        // Dropping view references lets the old view hierarchy be freed and turns later
        // binding-based updates into no-ops.
        binding = null
        deleteButtonContainer = null
        topBarDeleteButton = null
        super.onDestroyView()
    }

    /**
     * Switches the top bar label to done and shows the edit bar with buttons matching the current
     * selection.
     */
    override fun onDidEnterDeleteMode() {
        Log.debug { "" }
        topBarDeleteButton?.text = getString(R.string.booklibraryui_done)
        updateEditModeButtons(helper?.selectedItemCount ?: 0)
        deleteButtonContainer?.visibility = View.VISIBLE
    }

    override fun onDidExitDeleteMode() {
        Log.debug { "" }
        topBarDeleteButton?.text = getString(R.string.booklibraryui_edit)
        deleteButtonContainer?.visibility = View.GONE
    }

    override fun onDidUpdateSelection(count: Int) {
        Log.debug { "selected item count: $count" }
        updateEditModeButtons(count)
    }

    /**
     * With three selected the button shows the plural delete text for 3 and is enabled; with zero
     * it is disabled.
     */
    private fun updateEditModeButtons(itemCount: Int) {
        binding?.booklibraryuiEditModeDeleteButton?.text =
            resources.getQuantityString(R.plurals.booklibraryui_delete_books, itemCount, itemCount)
        binding?.booklibraryuiEditModeDeleteButton?.isEnabled = itemCount > 0
    }

    /**
     * Refreshes on each resume using the library last received.
     */
    override fun onResume() {
        super.onResume()
        library?.let { updateBookList(it) }
    }

    /**
     * The filter is saved by enum ordinal, so restoring depends on Filter keeping its order.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        filterUuid?.let { savedInstanceState.putSerializable("filteruuid", it) }
        helper?.currentFilter?.let { savedInstanceState.putInt("filter", it.ordinal) }
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Applied once and then cleared so a later restart does not override what the user picked
     * meanwhile.
     */
    override fun onStart() {
        super.onStart()
        helper?.setFilter(lastKnownFilter)
        lastKnownFilter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reapplies the remembered state to the fresh views.
        setViewState(viewState)
        binding?.booklibraryuiLibraryLoadingError?.booklibraryuiLoadingErrorOverlayRetryButton?.setOnClickListener {
            Provider.bookLibrary.get()?.let { bookLibrary -> updateBookList(bookLibrary) }
        }
        // Looked up in the fragment's view and may be null, hence the safe calls.
        topBarDeleteButton = view.findViewById<TextView>(R.id.booklibraryui_action_bar_delete_mode_button)
        topBarDeleteButton?.setOnClickListener {
            // Toggles delete mode; the helper reports the change back through onDidEnterDeleteMode
            // or onDidExitDeleteMode.
            helper?.let { helper -> helper.inDeleteMode = !helper.inDeleteMode }
        }
        // Reloads whenever playlists change; the subscription lives until disposeBag is cleared in
        // onDestroyView.
        playlistStore.single.optionalSubscribeBy { store ->
            store
                .didUpdate
                .subscribeBy {
                    Provider.bookLibrary.get()?.let { bookLibrary -> updateBookList(bookLibrary) }
                }
                .disposeIn(disposeBag)
        }
        savedInstanceState?.run {
            if (containsKey("filter")) {
                // Runs before onStart, which passes this filter to the helper.
                lastKnownFilter = Filter.values()[getInt("filter")]
            }
        }
    }
}
