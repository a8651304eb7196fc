/*
 * Lists filters with per-filter item counts and lets the user pick one. create packs the filter
 * ordinals, the selector UUID and the current selection into arguments, and onCreate unpacks them.
 * onCreateView builds the list and fills it from the loaded library, if any. onBookLibraryUpdated
 * recomputes the counts. A tap writes the choice through
 * FilterListViewSelectorController.setSelection under the UUID and pops the back stack. Every
 * subscription goes into disposeBag, which is cleared in onDestroyView.
 */
package fi.selbenix.booklibraryui.controllers

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentFilterBinding
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID

class FilterSelectorFragment : ActionBarUpdatingFragment() {

    private var filters: List<Filter>? = null
    private var selectionUuid: UUID? = null
    private var currentSelection: Filter? = null

    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listViewAdapter: FilterSelectorListAdapter? = null
    private var listView: RecyclerView? = null

    private val filterController = Provider.libraryFilterController
    private val playlistStore = Provider.playlistStore
    private val disposeBag = CompositeDisposable()

    // Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If arguments are missing, filters stays null and onBookLibraryUpdated returns early.
        RAssert.INSTANCE.assert_(arguments != null)
        // Decodes the ordinals written by create back into constants by index into
        // Filter.values().
        filters = arguments?.getIntArray(KEY_FILTERS)?.map { Filter.values()[it] }
        // From API 33 the typed getSerializable is used; older versions cast, so a value of the
        // wrong type gives null.
        selectionUuid = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(KEY_SELECTION_UUID, UUID::class.java)
        } else {
            @Suppress("DEPRECATION") // Handle older OS versions
            arguments?.getSerializable(KEY_SELECTION_UUID) as? UUID
        }
        // A missing key yields 0, so the first Filter constant is used.
        currentSelection = Filter.values()[arguments?.getInt(KEY_CURRENT_SELECTION) ?: 0]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = BooklibraryuiFragmentFilterBinding.inflate(inflater, container, false)

        listViewManager = LinearLayoutManager(this.context)
        listViewAdapter = FilterSelectorListAdapter(inflater) { filter -> didSelectFilter(filter) }

        listView = layout.booklibraryuiFilterList.apply {
            setHasFixedSize(true)
            layoutManager = listViewManager
            adapter = listViewAdapter
        }
        // When no library is loaded yet, the list stays empty until onBookLibraryUpdated is
        // called.
        Provider.bookLibrary.get()?.let { onBookLibraryUpdated(it) }

        // Redraws all rows whenever colors change.
        ColorProvider.colorsUpdated.subscribeBy(onNext = {
            listViewAdapter?.notifyDataSetChanged()
        }).disposeIn(disposeBag)

        return layout.root

    }

    /**
     * clear, unlike dispose, leaves disposeBag usable if the view is created again, and it also
     * cancels pending count computations.
     */
    override fun onDestroyView() {
        listView = null
        listViewAdapter = null
        listViewManager = null

        disposeBag.clear()

        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        val filters = filters ?: return
        // zip waits for both the filter controller and the playlist store; apply itself returns a
        // Single, hence the flatMap. Each filter's entity list is reduced to its size, so a filter
        // with 12 entities becomes Pair(filter, 12).
        Single.zip(
            filterController.single,
            playlistStore.single
        ) { filterController: LibraryFilterController, playlistStore: Optional<PlaylistStore> ->
            filterController.apply(filters, bookLibrary, playlistStore.value)
        }.flatMap { it }.subscribeBy(onSuccess = { newFilters ->
            listViewAdapter?.setFilters(
                newFilters.map { (filter, entities) -> Pair(filter, entities.size) },
                currentSelection ?: Filter.ALL
            )
        }).disposeIn(disposeBag)
    }

    override val actionBarTitle: String?
        get() = context?.resources?.getString(R.string.booklibraryui_title_library)

    /**
     * This fragment supplies no action bar id.
     */
    override val actionBarId: Int? get() = null

    // Internal

    private fun didSelectFilter(filter: Filter) {
        // Without a UUID nothing is written back, but the fragment still closes.
        selectionUuid?.let { uuid ->
            FilterListViewSelectorController.setSelection(uuid, filter)
        }
        // Anything popBackStack throws is logged instead of propagated; the selection has already
        // been stored by then.
        try {
            this.getCompatFragmentManager()?.popBackStack()
        } catch (throwable: Throwable) {
            Log.warn(throwable)
        }
    }

    companion object {
        private const val KEY_FILTERS: String = "filters"
        private const val KEY_SELECTION_UUID: String = "selectionuuid"
        private const val KEY_CURRENT_SELECTION: String = "currentselection"

        /**
         * The ordinals written here must be read back against the same Filter.values() order in
         * onCreate.
         */
        fun create(filters: List<Filter>, uuid: UUID, selection: Filter): FilterSelectorFragment {
            val fragment = FilterSelectorFragment()
            fragment.arguments = Bundle().apply {
                putIntArray(KEY_FILTERS, filters.map { filter -> filter.ordinal }.toIntArray())
                putSerializable(KEY_SELECTION_UUID, uuid)
                putInt(KEY_CURRENT_SELECTION, selection.ordinal)
            }
            return fragment
        }
    }

}
