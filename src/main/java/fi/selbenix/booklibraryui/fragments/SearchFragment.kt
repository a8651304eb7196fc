/*
 * Runs a search screen where each change to the search field's text is trimmed and pushed into
 * searchTextSubject. The subject is debounced for 500 ms and switch-mapped to a
 * SearchResultsProvider search that is limited by media kind and an optional category. Each
 * outcome then toggles the result list, the no-results view and the initial background view. The
 * companion factories put a title, category or kind into the arguments, which are read back
 * through the getters. The subscription is built in onCreateView and cleared in onDestroyView,
 * while latestResult persists across view recreation.
 */
package fi.selbenix.booklibraryui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentSearchBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.search.SearchResultsProvider
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.DownloadError
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Title, category and media kind come only from the arguments bundle, so the fragment must be
 * built through the companion factories.
 */
class SearchFragment : ActionBarUpdatingFragment() {

    enum class SearchMediaKind {
        ALL, BOOKS, MUSIC, PODCASTS
    }

    private var helper: BookListFragmentHelper? = null
    private var binding: BooklibraryuiFragmentSearchBinding? = null

    private val resultsProvider: ProviderSingleWrapper<SearchResultsProvider> = Provider.searchResultsProvider
    private var searchView: SearchView? = null
    private val searchTextSubject = PublishSubject.create<String>()
    private val disposeBag = CompositeDisposable()
    /**
     * Starts as InvalidQuery so the first view shows the background, and a Success equal to this
     * value is not displayed again.
     */
    private var latestResult: SearchResultsProvider.Result = SearchResultsProvider.Result.InvalidQuery

    /**
     * One-shot flag: it is consumed by the next onResume.
     */
    private var showKeyboardOnResume = false

    private fun configureSearchView(searchView: SearchView): SearchView {
        customizeSearchView(searchView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke searches, but the debounce in setupSearchObservable lets only text
            // that stays unchanged for 500 ms through.
            override fun onQueryTextChange(s: String): Boolean {
                performSearch()
                return true
            }

            override fun onQueryTextSubmit(s: String): Boolean {
                performSearch()
                searchView.clearFocus()
                return true
            }
        })
        return searchView
    }

    private val title: String?
        get() = arguments?.getString(KEY_TITLE)

    private val categoryName: String?
        get() = arguments?.getString(KEY_CATEGORY_NAME)

    private val searchMediaKind: SearchMediaKind
        get() = arguments?.getInt(KEY_SEARCH_KIND)?.let { SearchMediaKind.values()[it] } ?: SearchMediaKind.ALL

    private val onlyBooksAndAudiobooksInBookSearch: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_only_books_and_audiobooks_in_all_books)

    internal fun setShowKeyboardOnResume() { showKeyboardOnResume = true }

    override val actionBarId: Int?
        get() = if (title != null) null else R.id.booklibraryui_navigation_search

    override val isActionBarHidden: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_hide_search_top_bar)

    override val actionBarTitle: String?
        get() = title

    private fun customizeSearchView(searchView: SearchView) {
        // The search field's text view gets the configured font or the default typeface, and the
        // non-null assertion throws if the view is absent.
        val view: TextView = searchView.findViewById<SearchView.SearchAutoComplete>(fi.kaleva.android.R.id.search_src_text)!!
        view.typeface = FontProvider.INSTANCE.searchViewFont ?: Typeface.DEFAULT
    }

    private fun displaySearchResults(booksAndMedia: List<Metadata>) {
        // If the binding or any of the three views is missing, nothing changes, including the list
        // contents.
        val receiver = binding ?: return
        val bookListView = receiver.booklibraryBookListView?.root ?: return
        val noSearchResultsView = receiver.booklibraryuiSearchNoResults ?: return
        val initialView = receiver.booklibrarySearchInitialBackground?.root ?: return

        // Each new result set starts at the first row instead of keeping the old scroll offset.
        bookListView.scrollToPosition(0)
        if (booksAndMedia.isNotEmpty()) {
            bookListView.visibility = View.VISIBLE
            noSearchResultsView.visibility = View.GONE
        } else {
            bookListView.visibility = View.GONE
            noSearchResultsView.visibility = View.VISIBLE
        }
        initialView.visibility = View.GONE

        // Does nothing until onCreate has created the helper from a context.
        helper?.onBookListShouldUpdate(BookListFragmentHelper.bookListFilteredBooks(booksAndMedia))
    }

    /**
     * The error is always logged; the toast is skipped when the fragment has no context.
     */
    private fun handleError(error: Throwable) {
        Log.error(error)

        val receiver = context ?: return
        Toast.makeText(
            receiver,
            when (error) {
                is DownloadError, is IOException -> R.string.audiobooksNetworkError
                else -> R.string.booklibraryui_search_error
            },
            Toast.LENGTH_LONG
        ).show()
    }

    private fun performSearch() {
        // A null search view or query yields an empty string, which still goes through the
        // pipeline.
        val queryText = searchView?.query?.toString()?.trim() ?: ""
        searchTextSubject.onNext(queryText)
    }

    private fun setupSearchObservable() {
        // For example, MUSIC searches albums and playlists, and ALL searches all four kinds.
        val allowedMediaKinds = when (searchMediaKind) {
            SearchMediaKind.ALL -> listOf(MediaKind.BOOK, MediaKind.ALBUM, MediaKind.PLAYLIST, MediaKind.PODCAST)
            SearchMediaKind.BOOKS -> listOf(MediaKind.BOOK)
            SearchMediaKind.MUSIC -> listOf(MediaKind.ALBUM, MediaKind.PLAYLIST)
            SearchMediaKind.PODCASTS -> listOf(MediaKind.PODCAST)
        }

        val booksOnly = searchMediaKind == SearchMediaKind.BOOKS

        // switchMap drops the pending result of an older query once a newer query arrives, so late
        // responses cannot overwrite newer ones.
        val observable = searchTextSubject
            .debounce(500, TimeUnit.MILLISECONDS, UiScheduler.scheduler)
            .switchMap { queryText ->
                if (queryText.isNotBlank()) {
                    // Breadcrumbs are recorded only for non-blank queries, but blank queries are
                    // still sent to the provider.
                    RichieErrorReporting.addBreadcrumb("Search query: $queryText")
                    RichieErrorReporting.addBreadcrumb("Search kind filters: $allowedMediaKinds")
                }

                resultsProvider.single
                    .flatMap { resultsProvider ->
                        resultsProvider.search(queryText, allowedMediaKinds, categoryName)
                    }
                    .toObservable()
            }
            // The results arrive on the download's thread; the views take them on the main thread.
            .observeOn(UiScheduler.scheduler)

        // An error on the stream ends this subscription, so later typing is not searched until a
        // new view builds it again. A Result.Error arrives through onNext and keeps the stream
        // alive. latestResult is updated after every result, including errors.
        disposeBag.add(observable.subscribeBy(
            onError = { error ->
                handleError(error)
            },
            onNext = { result ->
                when (result) {
                    is SearchResultsProvider.Result.Success ->
                        result.takeIf { it != latestResult }?.results?.let { allResults ->
                                val filteredResults = when {
                                    // Podcasts are removed only when the kind is BOOKS and the
                                    // resource flag is set.
                                    booksOnly && onlyBooksAndAudiobooksInBookSearch -> allResults.filter { !it.isPodcast }
                                    else -> allResults
                                }
                                displaySearchResults(filteredResults)
                        }
                    is SearchResultsProvider.Result.InvalidQuery -> {
                        showBackgroundView()
                    }
                    is SearchResultsProvider.Result.Error -> {
                        handleError(result.error)
                    }
                }

                latestResult = result
            }
        ))
    }

    /**
     * Shows the initial background and hides the list and the no-results message.
     */
    private fun showBackgroundView() {
        binding?.booklibraryBookListView?.root?.visibility = View.GONE
        binding?.booklibraryuiSearchNoResults?.visibility = View.GONE
        binding?.booklibrarySearchInitialBackground?.root?.visibility = View.VISIBLE
    }

    /**
     * Re-runs the current query so the results reflect the updated library.
     */
    override fun onBookLibraryUpdated(library: BookLibrary) {
        performSearch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.also {
            // The helper exists only if a context is available here, and every later helper call
            // is null-safe.
            helper = BookListFragmentHelper(it, this)

            Provider.bookLibrary.get()?.also {
                onBookLibraryUpdated(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = BooklibraryuiFragmentSearchBinding.inflate(inflater, container, false)

        // The helper wires up the list and type views with a single ALL filter.
        helper?.setupView(
                newBinding.booklibraryBookListView.root,
                newBinding.fragmentSearchBookType.root,
                listOf(Filter.ALL)
        )

        searchView = configureSearchView(newBinding.fragmentSearchSearchView)

        // A fresh subscription is built for each view, and it is cleared again in onDestroyView.
        setupSearchObservable()

        // After view recreation, the background is restored only if the last result was an invalid
        // query.
        if (latestResult is SearchResultsProvider.Result.InvalidQuery) {
            showBackgroundView()
        }

        // The binding is published last, so displaySearchResults ignores results until every view
        // is set up.
        binding = newBinding
        return newBinding.root
    }

    override fun onDestroy() {
        // dispose is final: the bag rejects later additions, unlike the clear in onDestroyView.
        disposeBag.dispose()

        searchView?.clearFocus()

        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear keeps the bag usable for the subscription of the next onCreateView.
        disposeBag.clear()

        helper?.onDestroy()
        searchView = null
        binding = null

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        if (showKeyboardOnResume) {
            // Collapsing and then expanding the view focuses the query field, which brings up the
            // keyboard.
            searchView?.isIconified = true
            searchView?.isIconified = false
            showKeyboardOnResume = false
        }
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CATEGORY_NAME = "categoryname"
        /**
         * The kind is stored as an enum ordinal, so reordering SearchMediaKind changes what saved
         * arguments select.
         */
        private const val KEY_SEARCH_KIND = "searchkind"

        /**
         * Without arguments the screen searches all kinds with no category or title.
         */
        fun topLevelFragment(): SearchFragment {
            return SearchFragment()
        }

        fun categorySearchFragment(title: String, categoryName: String): SearchFragment {
            return SearchFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_CATEGORY_NAME, categoryName)
                }
            }
        }

        fun kindSpecificSearchFragment(title: String, kind: SearchMediaKind): SearchFragment {
            return SearchFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putInt(KEY_SEARCH_KIND, kind.ordinal)
                }
            }
        }
    }
}
