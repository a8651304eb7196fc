/*
 * Keeps the grid in step with the list BookmarksProvider holds. onViewCreated draws whatever the
 * provider has at once, then subscribes to its change stream and to the token stream, and every
 * new list ends in showBookmarks, which stores it, rebinds the grid and hands it to the edit mode.
 * A tap goes through onBookmarkTapped to the edit mode's tap, which may pass the bookmark on to
 * the tap flow. The fragment collects that flow itself and opens the issue by id and page.
 * Position 0 of the adapter is the header, so bookmark i sits at position i + 1.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.editionAsync
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider.PageBookmark
import fi.selbenix.maggio.library.editions.EditionsInteractiveOpener
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.BookmarkCellBinding
import fi.selbenix.maggio.library.standalone.databinding.FragmentEditionBookmarksBinding
import fi.selbenix.maggio.library.standalone.databinding.MEditionsSectionHeaderBinding
import fi.selbenix.maggio.library.ui.editions.DeleteItemsEditMode
import fi.selbenix.maggio.library.ui.editions.EditionOpeningInfo
import fi.selbenix.maggio.library.ui.editions.product.EditionBookmarksFragmentMarginDecoration
import fi.selbenix.maggio.library.ui.editions.product.EditionsGridLayoutManager
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The bookmarks tab: the reader's page bookmarks as a grid of issue covers with their page. A tap
 * opens the issue at the page; in edit mode taps select bookmarks, which the toolbar removes.
 */
class EditionBookmarksFragment : Fragment(), BookmarkTapSource {
    /**
     * Set from onCreateView until onDestroyView. Code that can run after the view is gone reaches
     * it through ?. and then does nothing.
     */
    private var binding: FragmentEditionBookmarksBinding? = null
    /**
     * The list the adapter draws. The item count is its size plus one, so it is only replaced
     * together with a notify call, which showBookmarks does.
     */
    private var bookmarks: List<PageBookmark> = emptyList()
    /**
     * Created per view in onViewCreated and dropped in onDestroyView. While it is null, taps are
     * ignored and no cell shows as selected.
     */
    private var editMode: DeleteItemsEditMode<PageBookmark>? = null
    /**
     * Holds the bookmark-change and token subscriptions of the current view. onDestroyView
     * disposes them so their callbacks stop.
     */
    private var changes: Disposable? = null
    /**
     * Read anew on each access, so it is null whenever Provider.async is null. Every use goes
     * through ?.
     */
    private val bookmarksProvider: BookmarksProvider?
        get() = Provider.async?.bookmarksProvider

    /**
     * extraBufferCapacity = 1 lets tryEmit from a click listener succeed without suspending while
     * the collector is busy. A further tap while that slot is full is dropped, because tryEmit
     * then returns false.
     */
    private val bookmarkTappedMutableFlow = MutableSharedFlow<PageBookmark>(extraBufferCapacity = 1)
    /**
     * Taps are shared read-only. The fragment's own collector in onViewCreated and any other
     * collector through BookmarkTapSource each receive every tap.
     */
    override fun getBookmarkTappedFlow(): SharedFlow<PageBookmark> = bookmarkTappedMutableFlow.asSharedFlow()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentEditionBookmarksBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val layoutManager = EditionsGridLayoutManager(requireContext())
        // The header takes a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With a span count of 3, the header covers all 3 columns and each bookmark covers 1.
            override fun getSpanSize(position: Int): Int = if (position == 0) layoutManager.spanCount else 1
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(EditionBookmarksFragmentMarginDecoration(layoutManager))
        binding.recyclerView.adapter = adapter

        // The first lambda gets the selected bookmarks when the toolbar deletes them. Each
        // removal's callback is empty, so the grid only changes when bookmarkChanges delivers the
        // new list. The trailing lambda redraws positions 1 to bookmarks.size, which are all the
        // bookmark rows, so their selection overlays follow the edit mode.
        editMode = DeleteItemsEditMode(binding.mDeleteItemsToolbar, { selected ->
            selected.forEach { bookmarksProvider?.removeBookmark(it.page, it.issueId) { } }
        }) { adapter.notifyItemRangeChanged(1, bookmarks.size) }

        val scope = viewLifecycleOwner.lifecycleScope
        // Collected in the view's lifecycle scope, so it stops with the view. Each tap opens the
        // bookmark's issue through EditionsInteractiveOpener as an EditionOpeningInfo.Id with the
        // bookmark's page.
        getBookmarkTappedFlow().onEach { EditionsInteractiveOpener().openEdition(EditionOpeningInfo.Id(it.issueId, it.page)) }.launchIn(scope)
        // Without a provider, the grid still gets its header, and the empty view is shown.
        bookmarksProvider?.let { provider ->
            showBookmarks(provider.bookmarks())
            changes = CompositeDisposable(listOfNotNull(
                provider.bookmarkChanges.subscribeBy { showBookmarks(it) },
                // The list is the signed-in user's: fetched now, and again with each new token.
                Provider.async?.entitlementsProvider?.jwtObservable?.subscribeBy { provider.update() },
            ))
            provider.update()
        } ?: showBookmarks(emptyList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        changes?.dispose()
        editMode = null
        binding = null
    }

    /**
     * The only place where bookmarks is set. The edit mode gets the list last, after the rows are
     * rebound, so its items always match what is shown.
     */
    private fun showBookmarks(bookmarks: List<PageBookmark>) {
        this.bookmarks = bookmarks
        // The empty view is shown over a header-only grid when the list has no bookmarks.
        binding?.empty?.visibility = if (bookmarks.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
        editMode?.items = bookmarks
    }

    /**
     * Ignored while there is no edit mode. Otherwise the edit mode decides whether the tap reaches
     * bookmarkTappedMutableFlow.
     */
    private fun onBookmarkTapped(bookmark: PageBookmark) {
        editMode?.tap(bookmark) { bookmarkTappedMutableFlow.tryEmit(it) }
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // One header row plus one row per bookmark, so an empty list still gives one item.
        override fun getItemCount(): Int = 1 + bookmarks.size

        // The enum's ordinal is the view type, and onCreateViewHolder compares against the same
        // ordinal.
        override fun getItemViewType(position: Int): Int =
            (if (position == 0) EditionBookmarksFragmentViewType.HEADER else EditionBookmarksFragmentViewType.BOOKMARK).ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == EditionBookmarksFragmentViewType.HEADER.ordinal) {
                val header = MEditionsSectionHeaderBinding.inflate(inflater, parent, false)
                header.mSectionTitle.setText(R.string.ui_tab_title_bookmarks)
                object : RecyclerView.ViewHolder(header.root) {}
            } else {
                BookmarkHolder(BookmarkCellBinding.inflate(inflater, parent, false))
            }
        }

        // position - 1 maps a row back into bookmarks. The header's holder is no BookmarkHolder,
        // so position 0 is never used as an index.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? BookmarkHolder)?.bind(bookmarks[position - 1])
        }
    }

    /**
     * Inner so that it can read editMode, getString, viewLifecycleOwner and onBookmarkTapped of
     * the fragment.
     */
    private inner class BookmarkHolder(val cell: BookmarkCellBinding) : RecyclerView.ViewHolder(cell.root) {
        private var coverRequest: Cancelable? = null
        /**
         * The bookmark this cell shows now. The cover coroutine compares against it once its
         * lookup returns.
         */
        private var bound: PageBookmark? = null

        fun bind(bookmark: PageBookmark) {
            cell.mName.text = bookmark.issueTitle
            cell.mProgressText.text = getString(R.string.ui_bookmark_description_template, bookmark.page.toString())
            cell.mSelectedIssueOverlay.visibility = if (editMode?.isSelected(bookmark) == true) View.VISIBLE else View.GONE
            cell.root.setOnClickListener { onBookmarkTapped(bookmark) }
            bound = bookmark
            // A recycled cell cancels the cover request of its last bookmark and clears the old
            // image before loading the new one.
            coverRequest?.cancel()
            cell.mImage.setImageDrawable(null)
            // A bookmark whose issueId is not a valid UUID keeps a blank cover.
            val id = runCatching { UUID.fromString(bookmark.issueId) }.getOrNull() ?: return
            viewLifecycleOwner.lifecycleScope.launch {
                val editions = Provider.editionsStandalone.value()?.editions ?: return@launch
                val edition = editions.editionProvider.editionAsync(id) ?: return@launch
                // The cell may show another bookmark by now.
                if (bound != bookmark) return@launch
                val width = resources.getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width)
                // At a target width of 300 px and a cover of 1000 × 1400, the height is 300 * 1400
                // / 1000 = 420. A cover width of 0 gives a square.
                val height = if (edition.coverSize.width > 0) width * edition.coverSize.height / edition.coverSize.width else width
                // Stored so that the next bind of this cell cancels the request. A null bitmap
                // leaves the image blank.
                coverRequest = editions.editionCoverProvider.coverBitmapForEdition(edition, IntSize(width, height)) { bitmap, _ ->
                    bitmap?.let { cell.mImage.setImageBitmap(it) }
                }
            }
        }
    }
}
