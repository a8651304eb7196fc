/*
 * Builds horizontally scrolling rows of related books under a container view and republishes the
 * book a user taps through bookSelected. populateRelatedContent asks the shared processor for a
 * RelatedViewModel, shows a progress layer while it loads, and rebuilds the rows only when the
 * result differs from lastViewModel. Each row's adapter is kept in bookListAdapters so color
 * updates can redraw every row. All subscriptions go into disposeBag, which onDestroyView clears
 * together with the cached model and adapters.
 */
package fi.selbenix.booklibraryui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailRelatedListBinding
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.Related
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject

internal class RelatedItemsHelper {

    /**
     * Fed by each adapter's tap callback and exposed read-only as bookSelected.
     */
    private val bookSelectedPublisher: PublishSubject<Metadata> = PublishSubject.create()
    val bookSelected: Observable<Metadata> = bookSelectedPublisher

    private val disposeBag = CompositeDisposable()

    private val relatedItemsProcessor: ProviderSingleOptionalWrapper<RelatedItemsProcessor> = Provider.relatedItemsProcessor
    private val bookListAdapters = ArrayList<BookListAdapter>()
    /**
     * Last displayed result; it makes repeat loads from disk skip their work and decides whether
     * the progress layer appears.
     */
    private var lastViewModel: RelatedViewModel? = null

    /**
     * This subscription lives in disposeBag, so onDestroyView ends it as well, and nothing here
     * subscribes again.
     */
    init {
        ColorProvider.colorsUpdated.subscribeBy(
            onNext = {
                bookListAdapters.forEach(BookListAdapter::notifyDataSetChanged)
            }
        ).disposeIn(disposeBag)
    }

    /**
     * Only a disk load with a model already shown counts as done; a network load is processed
     * every time.
     */
    private fun isShowingRelatedItems(recommendationsSource: RecommendationsSource) = recommendationsSource == RecommendationsSource.DISK && lastViewModel != null

    private fun populateViews(rootView: ViewGroup, viewModel: RelatedViewModel) {
        // Old rows and their adapters go first, so nothing from a previous model is left behind or
        // redrawn on color changes.
        rootView.removeAllViews()
        bookListAdapters.clear()

        val context = rootView.context ?: return
        val resources = context.resources ?: return
        val layoutInflater = LayoutInflater.from(context)
        viewModel.items.forEach { relatedItem ->
            val relatedItemView = BooklibraryuiDetailRelatedListBinding.inflate(layoutInflater, null, false)

            relatedItemView.booklibraryuiDetailRelatedItemTitle.text = relatedItem.displayName

            val bookListAdapter = BookListAdapter(
                layoutInflater,
                BookListItemWidthCalculator(rootView, BookListAdapter.ListType.HORIZONTAL),
                null,
                resources.getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height)
            ) { metadata -> bookSelectedPublisher.onNext(metadata) }
            bookListAdapter.setBooks(relatedItem.books)

            relatedItemView.booklibraryuiDetailRelatedItemBookList.adapter = bookListAdapter
            relatedItemView.booklibraryuiDetailRelatedItemBookList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rootView.addView(relatedItemView.root)

            bookListAdapters.add(bookListAdapter)
        }

        // An empty item list leaves the container as it was, since visibility is only ever set to
        // VISIBLE here.
        if (rootView.childCount != 0) {
            rootView.visibility = View.VISIBLE
        }
    }

    fun onDestroyView() {
        lastViewModel = null
        bookListAdapters.clear()
        disposeBag.clear()
    }

    fun populateRelatedContent(rootView: ViewGroup, progressLayerView: View, guids: Collection<Guid>, related: Collection<Related>, isNetwork: Boolean) {
        // Clears the rows without resetting lastViewModel, so a later disk load can still return
        // early.
        if (related.isEmpty()) {
            Log.debug { "No related content." }
            progressLayerView.visibility = View.GONE
            rootView.removeAllViews()
            return
        }

        val recommendationsSource = if (isNetwork) {
            RecommendationsSource.NETWORK
        } else {
            RecommendationsSource.DISK
        }

        if (isShowingRelatedItems(recommendationsSource)) {
            Log.debug { "Already has a valid view model." }
            return
        }

        // The progress layer shows only when nothing is on screen yet: first disk call shows it, a
        // later network call keeps it hidden.
        progressLayerView.visibility = if (lastViewModel != null) View.GONE else View.VISIBLE
        // A processor that is not set becomes an UnsupportedOperationException, which the error
        // handler deliberately leaves unlogged.
        relatedItemsProcessor.single
            .flatMap { optionalRelatedItemsProcessor ->
                optionalRelatedItemsProcessor.value?.process(guids, related, recommendationsSource)
                    ?: Single.error(UnsupportedOperationException("Related items processor not set"))
            }
            .doFinally {
                // Runs after success or error, so the progress layer never stays up.
                progressLayerView.visibility = View.GONE
            }
            .subscribeBy(
                onError = { throwable ->
                    if (throwable !is UnsupportedOperationException) {
                        // Only unexpected failures are logged; a missing processor is not.
                        Log.error(throwable)
                    }
                },
                onSuccess = { result ->
                    if (result != lastViewModel) {
                        lastViewModel = result
                        populateViews(rootView, result)
                    }
                }
            )
            .disposeIn(disposeBag)
    }
}
