/*
 * Drives a book list screen: it keeps book lists keyed by filter, shows the list for the chosen
 * filter in a RecyclerView grid, and runs a multi-select delete mode. setupView must run first to
 * build the adapter, layout manager and filter selector. onBookListShouldUpdate then supplies the
 * lists, and the selector reports changes back through onSelectionDidChange. Selection lives in
 * itemsToDelete: the adapter reads it through isInDeleteMode and isItemSelected, and changes are
 * reported to the DeleteDelegate. onDestroy leaves delete mode, drops view references and ends the
 * color subscription.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.controllers.FilterListViewSelectorController
import fi.selbenix.booklibraryui.controllers.FilterRadioGroupSelectorController
import fi.selbenix.booklibraryui.controllers.FilterSelector
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.disposables.CompositeDisposable

import java.util.UUID

class BookListFragmentHelper(
    private val context: Context,
    private val fragment: Fragment,
    private val deleteDelegate: DeleteDelegate? = null,
    private val selectionDidChangeListener: (() -> Unit)? = null,
) : FilterSelector.SelectionListener, BookListAdapter.DeleteDelegate {

    companion object {
        /**
         * Order matters: bookListFilteredBooks pairs index 0 with every book and index 1 with
         * audiobooks only, and isUsingDefaultFilters compares lists against this exact order.
         */
        val bookListFilters = listOf(Filter.ALL, Filter.AUDIOBOOKS)

        fun bookListFilteredBooks(books: List<Metadata>?): List<Pair<Filter, List<Metadata>>> {
            // Null input still yields two pairs, each with an empty list, so the size check in
            // onBookListShouldUpdate passes.
            val allBooks = books ?: emptyList()
            return listOf(
                bookListFilters[0] to allBooks,
                bookListFilters[1] to allBooks.filter { it.hasAudiobook },
            )
        }
    }

    private var bookLists: List<Pair<Filter, List<Metadata>>>? = null
    private var bookTypeSelectorController: FilterSelector? = null

    /**
     * The setter acts only on a real change. On exit it clears the selection before notifying the
     * delegate and redrawing, so rows redraw unselected. Entry does not redraw here; callers such
     * as onDidLongPressItem select an item right after, which redraws.
     */
    var inDeleteMode = false
        set(value) {
            if (field != value) {
                field = value
                if (field) {
                    deleteDelegate?.onDidEnterDeleteMode()
                } else {
                    itemsToDelete.clear()
                    deleteDelegate?.onDidExitDeleteMode()
                    listViewAdapter?.notifyDataSetChanged()
                }
            }
        }
    private var listViewAdapter: BookListAdapter? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    private var segmentedControl: View? = null

    /** Holds guids of items selected for deletion */
    private val itemsToDelete = mutableSetOf<Guid>()

    interface DeleteDelegate {
        fun onDidEnterDeleteMode()
        fun onDidExitDeleteMode()
        fun onDidUpdateSelection(count: Int)
        fun onDeleteItems(guids: List<Guid>)
    }

    private val disposeBag = CompositeDisposable()

    val selectedItemCount: Int
        get() = itemsToDelete.size

    private fun notifyDidUpdateSelection() {
        deleteDelegate?.onDidUpdateSelection(itemsToDelete.size)
        listViewAdapter?.notifyDataSetChanged()
    }

    /**
     * True only when the list keys are exactly ALL then AUDIOBOOKS and the selector is the radio
     * group. A list-style selector, or no selector at all, skips the hiding logic.
     */
    private fun isUsingDefaultFilters(): Boolean =
        bookLists?.map { it.first } == bookListFilters &&
            bookTypeSelectorController is FilterRadioGroupSelectorController

    // The selector is hidden when every book is of a single type (text only or audio only)
    private fun hideFilterSelectorIfNeeded(): Boolean {
        if (!isUsingDefaultFilters()) {
            return false
        }

        // Index 0 is taken to be the all-books list. An empty or missing list leaves visibility
        // untouched.
        val allBooks = bookLists?.get(0)?.second
        if (allBooks.isNullOrEmpty()) {
            return false
        }

        // Example: three books, all with text and none with audio, makes onlyText true and hides
        // the selector. One text-only book plus one audio-only book makes both flags false, so the
        // selector is shown. A book with both text and audio also makes both flags false.
        val onlyText = allBooks.all { it.hasText && !it.hasAudio }
        val onlyAudio = allBooks.all { it.hasAudio && !it.hasText }
        if (!onlyText && !onlyAudio) {
            segmentedControl?.visibility = View.VISIBLE
            return false
        } else {
            segmentedControl?.visibility = View.GONE
            return true
        }
    }

    private fun updateBookListViewForFilter(filter: Filter, scrollToTop: Boolean) {
        // While the selector is hidden, ALL is forced, so the list cannot stay stuck on a filter
        // the user has no control to leave.
        val currentFilter =
            if (hideFilterSelectorIfNeeded()) {
                Filter.ALL
            } else {
                filter
            }
        val books = listForFilter(currentFilter)
        listViewAdapter?.setBooks(books)
        if (scrollToTop) {
            listViewManager?.scrollToPosition(0)
        }
    }

    fun didPressDeleteButton() {
        if (!inDeleteMode) {
            Log.warn { "Delete button pressed despite not being in edit mode." }
            return
        }
        Log.debug { "" }
        // The delegate gets a copy of the selection. The selection is not cleared here; that
        // happens only when inDeleteMode becomes false.
        deleteDelegate?.onDeleteItems(itemsToDelete.toList())
    }

    fun didPressSelectAllButton() {
        if (!inDeleteMode) {
            Log.warn { "Select all button pressed despite not being in edit mode." }
            return
        }
        Log.debug { "" }
        // Adds every guid in the visible filter's list; because this is a set, guids already
        // selected are not duplicated. Items outside the filter stay selected. With no selector,
        // currentFilter is null and nothing happens.
        currentFilter?.let { filter ->
            listForFilter(filter)?.let { books ->
                books.forEach { item ->
                    itemsToDelete += item.guid
                }
                notifyDidUpdateSelection()
            }
        }
    }

    /**
     * Null before setupView, and when exactly one filter was given, since no selector is created
     * in that case.
     */
    val currentFilter: Filter?
        get() = bookTypeSelectorController?.currentSelection

    /**
     * Returns null when no lists are set or the filter is absent; with duplicate keys, the first
     * match wins.
     */
    fun listForFilter(filter: Filter) = bookLists?.firstOrNull { it.first == filter }?.second

    fun onBookListShouldUpdate(bookLists: List<Pair<Filter, List<Metadata>>>) {
        RAssert.INSTANCE.assert_(bookLists.size >= 2)
        this.bookLists = bookLists
        // Falls back to ALL when there is no selector to ask.
        val filter = currentFilter ?: Filter.ALL
        updateBookListViewForFilter(filter = filter, scrollToTop = false)
    }

    fun onDestroy() {
        listViewAdapter?.onDestroy()
        // Goes through the setter, so the delegate gets onDidExitDeleteMode and the adapter is
        // notified before the references are dropped.
        inDeleteMode = false
        listViewManager = null
        listViewAdapter = null
        segmentedControl = null
        bookTypeSelectorController?.onDestroyView()
        bookTypeSelectorController = null
        disposeBag.clear()
    }

    // region DeleteDelegate
    override fun onDidLongPressItem(guid: Guid) {
        Log.debug { guid.toString() }
        // The guard stops a repeated long press from firing onDidEnterDeleteMode again; the
        // pressed item is still toggled.
        if (!inDeleteMode) {
            inDeleteMode = true
        }
        onDidSelectItem(guid)
    }

    override fun onDidSelectItem(guid: Guid) {
        Log.debug { guid.toString() }
        // Toggles the item, so selecting an item a second time deselects it.
        if (itemsToDelete.contains(guid)) {
            itemsToDelete.remove(guid)
        } else {
            itemsToDelete += guid
        }
        notifyDidUpdateSelection()
    }

    override fun isInDeleteMode(): Boolean {
        return inDeleteMode
    }

    override fun isItemSelected(guid: Guid): Boolean {
        // Outside delete mode no row reports as selected, whatever the set holds.
        return inDeleteMode && itemsToDelete.contains(guid)
    }

    // endregion

    // region SelectionListener
    override fun onSelectionDidChange(filter: Filter) {
        Log.debug { filter.toString() }
        updateBookListViewForFilter(filter = filter, scrollToTop = true)
        selectionDidChangeListener?.invoke()
    }

    // endregion

    fun setFilter(filter: Filter? = null) {
        bookTypeSelectorController?.verifyCurrentFilterSelection()
        // The argument only decides scrolling: the list is redrawn for the selector's current
        // filter and scrolls to the top when a different filter was passed.
        currentFilter?.let { currentFilter ->
            updateBookListViewForFilter(
                currentFilter,
                scrollToTop = filter != null && filter != currentFilter,
            )
        }
    }

    fun setupView(
        view: RecyclerView,
        segmentedControl: RadioGroup,
        filters: List<Filter>,
        segmentedListView: View? = null,
        segmentedListController: UUID? = null,
        filter: Filter? = null,
    ) {
        // The calculator sets the widest a column may be, so the grid's column count follows the
        // RecyclerView width.
        val calculator = BookListItemWidthCalculator(view, BookListAdapter.ListType.VERTICAL)
        listViewManager =
            DynamicColumnsGridLayoutManager(context).apply {
                maxColumnWidth = calculator.itemWidthWithPadding
            }

        this.segmentedControl = segmentedControl

        listViewAdapter =
            BookListAdapter(
                layoutInflater = LayoutInflater.from(context),
                itemWidthCalculator = calculator,
                deleteDelegate = deleteDelegate?.let { _ -> this },
                selectionListener = { metadata -> openDetailFragment(fragment, metadata) },
            )
        // If lists arrived before setupView, the all-books list shows at once; otherwise the
        // adapter gets null.
        listViewAdapter!!.setBooks(bookLists?.get(0)?.second)
        view.layoutManager = listViewManager
        view.adapter = listViewAdapter
        view.itemAnimator = null

        bookTypeSelectorController =
            when {
                // More than three filters need both optional arguments; checkNotNull throws
                // IllegalStateException if either is missing. Exactly one filter gets no selector.
                // Any other count, zero included, uses the radio group.
                filters.count() > 3 -> {
                    checkNotNull(segmentedListView)
                    checkNotNull(segmentedListController)
                    segmentedControl.visibility = View.GONE
                    segmentedListView.visibility = View.VISIBLE
                    val selector =
                        FilterListViewSelectorController(
                            view = segmentedListView,
                            uuid = segmentedListController,
                            selectionListener = this,
                        )
                    selector.updateView()
                    segmentedListView.setOnClickListener {
                        selector.showSelectorView(
                            fragment = fragment,
                            filters = filters,
                        )
                    }
                    selector
                }
                filters.count() == 1 -> {
                    segmentedControl.visibility = View.GONE
                    segmentedListView?.visibility = View.GONE
                    null
                }
                else -> {
                    segmentedControl.visibility = View.VISIBLE
                    segmentedListView?.visibility = View.GONE
                    // The when runs before the assignment, so currentFilter still reads the
                    // previous controller's selection (null after onDestroy) when no filter is
                    // passed.
                    FilterRadioGroupSelectorController(
                        radioGroup = segmentedControl,
                        selectionListener = this,
                        filters = filters,
                        selection = filter ?: currentFilter,
                    )
                }
            }

        // Every color update redraws all rows. The subscription is held in disposeBag, which
        // onDestroy clears.
        ColorProvider.colorsUpdated
            .subscribeBy(
                onNext = {
                    listViewAdapter?.notifyDataSetChanged()
                }
            )
            .disposeIn(disposeBag)
    }
}
