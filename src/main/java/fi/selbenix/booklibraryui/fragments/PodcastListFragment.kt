/*
 * Shows one podcast's books in a column grid with an all/audiobooks selector.
 * createPodcastListFragment puts the title and book GUIDs into the fragment arguments, and
 * onCreate reads them back. onCreateView builds the list and selector and calls updateBooks, which
 * loads the metadata, decides whether the selector is shown and stores the full list and the audio
 * list. A filter change only picks one of the stored lists, while a library update reloads the
 * metadata. All subscriptions go into disposeBag, which onDestroyView clears along with the view
 * references.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.DynamicColumnsGridLayoutManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.controllers.FilterRadioGroupSelectorController
import fi.selbenix.booklibraryui.controllers.FilterSelector
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookListBinding
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable

import java.util.ArrayList

class PodcastListFragment : ActionBarUpdatingFragment(), FilterSelector.SelectionListener {
    companion object {
        /**
         * GUIDs are stored as strings because a Bundle has no Guid type; the keys must match the
         * ones onCreate reads.
         */
        fun createPodcastListFragment(podcastTitle: String, bookGuids: List<Guid>): PodcastListFragment {
            val bundle = Bundle()
            bundle.putString("podcasttitle", podcastTitle)

            val guids = ArrayList<String>(bookGuids.size)
            for (guid in bookGuids) {
                guids.add(guid.toString())
            }
            bundle.putStringArrayList("bookguids", guids)
            val fragment = PodcastListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val contentProvider: ProviderSingleWrapper<AppContentProvider> = Provider.appContentProvider

    private val disposeBag: CompositeDisposable = CompositeDisposable()
    private var podcastTitle: String? = null
    private var bookGuids: List<Guid>? = null
    private var books: List<Metadata>? = null
    private var audiobooks: List<Metadata>? = null
    /**
     * Kept across reloads, so a library update keeps the chosen filter, unless the selector is
     * hidden, in which case it is reset to ALL.
     */
    private var currentFilter: Filter? = null
    private var listViewAdapter: BookListAdapter? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listView: RecyclerView? = null
    private var bookTypeSelectorController: FilterRadioGroupSelectorController? = null
    private var segmentedControl: RadioGroup? = null
    override var actionBarId: Int? = null

    override val actionBarTitle: String?
        get() = podcastTitle

    /**
     * Reloads the metadata on every library change and reapplies the current filter.
     */
    override fun onBookLibraryUpdated(library: BookLibrary) {
        updateBooks().disposeIn(disposeBag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments: Bundle? = arguments
        podcastTitle = arguments?.getString("podcasttitle")

        // filterNotNull drops null results of Guid.newGuid, so one unusable entry does not stop
        // the others from loading.
        val guids = arguments
                ?.getStringArrayList("bookguids")
                ?.map { Guid.newGuid(it) }
                ?.filterNotNull()

        bookGuids = guids
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentBookListBinding.inflate(layoutInflater, container, false)
        val booklist = binding.booklibraryBookListView
        val itemWidthCalculator = BookListItemWidthCalculator(booklist.root, BookListAdapter.ListType.VERTICAL)

        listViewManager = DynamicColumnsGridLayoutManager(context).apply {
            setMaxColumnWidth(itemWidthCalculator.itemWidthWithPadding)
        }

        listViewAdapter = BookListAdapter(LayoutInflater.from(context), itemWidthCalculator, selectionListener = { metadata ->
            openDetailFragment(fragment = this, metadata = metadata)
        })

        booklist.root.layoutManager = listViewManager
        booklist.root.adapter = listViewAdapter
        listView = booklist.root

        // The controller reports selections back through onSelectionDidChange, which is where
        // currentFilter is set.
        bookTypeSelectorController = FilterRadioGroupSelectorController(binding.fragmentLibraryBookType.root, this, BookListFragmentHelper.bookListFilters)
        segmentedControl = binding.fragmentLibraryBookType.root
        updateBooks().disposeIn(disposeBag)

        // rebind the list of books when the colours update
        ColorProvider.colorsUpdated.subscribeBy {
            listViewAdapter?.notifyDataSetChanged()
        }.disposeIn(disposeBag)

        return binding.root
    }

    /**
     * Drops the view-bound references, so later callbacks that go through safe calls find null and
     * do nothing; clearing disposeBag ends this view's color and metadata subscriptions.
     */
    override fun onDestroyView() {
        listViewManager = null
        listViewAdapter = null
        listView = null
        segmentedControl = null
        bookTypeSelectorController?.onDestroyView()
        bookTypeSelectorController = null
        disposeBag.clear()

        super.onDestroyView()
    }

    override fun onSelectionDidChange(currentFilter: Filter) {
        Log.debug { currentFilter.toString() }

        this.currentFilter = currentFilter
        setBookType(currentFilter)
    }

    /**
     * Only ALL and AUDIOBOOKS have stored lists; any other filter passes null to the adapter.
     */
    private fun setBookType(filter: Filter) {
        val allBooks = when (filter) {
            Filter.ALL -> this.books
            Filter.AUDIOBOOKS -> this.audiobooks
            else -> null
        }

        setBooks(allBooks)
    }

    private fun setBooks(books: List<Metadata>?) {
        listViewAdapter?.setBooks(books)
        listViewManager?.scrollToPosition(0)
    }

    private fun updateBooks(): Disposable {
        // Waits for the app content provider, then asks it for the metadata of these GUIDs; the
        // subscription is returned so callers can add it to disposeBag.
        return contentProvider.single
                .flatMap {
                    // A null list, as before onCreate has run, requests no items.
                    val guids = bookGuids ?: emptyList()
                    it.itemMetadata(guids)
                }.subscribeBy(onSuccess = {
                    val isAudioOnly = it.all { it -> !it.hasText && it.hasAudio }
                    val isTextOnly = it.all { it -> it.hasText && !it.hasAudio }

                    val bookTypes = arrayOf(isAudioOnly, isTextOnly)
                    val hasAudioAndEpub = !bookTypes.contains(true)

                    if (hasAudioAndEpub) {
                        // The selector is visible only when the items mix types: with one
                        // audio-only and one text-only book, neither all() holds, so both flags
                        // are false. An empty result makes both all() calls true, so the selector
                        // is hidden.
                        segmentedControl?.visibility = View.VISIBLE
                    } else {
                        segmentedControl?.visibility = View.GONE
                        // With the selector hidden the user cannot pick a filter, so the stored
                        // filter is reset to ALL and the full list shows; audiobooks still holds
                        // every item that has audio.
                        currentFilter = Filter.ALL
                    }

                    books = it
                    audiobooks = it.filter { book -> book.hasAudio }
                    setBookType(currentFilter ?: Filter.ALL)
                })
    }
}
