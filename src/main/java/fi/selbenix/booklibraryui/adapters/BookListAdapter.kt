/*
 * Shows a list of book Metadata in a RecyclerView, binding each row through BookListItemHelper
 * together with that book's epub marker, audiobook position and epub3 locator. Positions are
 * tracked only when the progress overlay resource is enabled and a deleteDelegate is given.
 * setBooks compares the old and new lists to unregister and register a per-guid listener with
 * BookPositions, then reloads all starting positions. The listener patches single entries and
 * refreshes only the matching row. The adapter can also give all covers one height, from the
 * tallest cover ratio. onDestroy releases the width calculator and unregisters the listener.
 */
package fi.selbenix.booklibraryui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookListItemHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.controllers.PositionUpdate
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.epub3.Epub3Locator
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.allGuids
import fi.selbenix.booklibraryui.library.getAudioGuid
import fi.selbenix.booklibraryui.library.getTextGuid
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy

class BookListAdapter(
    private val layoutInflater: LayoutInflater,
    private val itemWidthCalculator: BookListItemWidthCalculator,
    private val deleteDelegate: DeleteDelegate? = null,
    private val shouldCalculateMaxHeightForUnifiedCoverContainerHeight: Boolean = false,
    @ColorInt private val iconAndTextColor: Int? = null,
    private val selectionListener:
        (metadata: Metadata) -> Unit
) :
    RecyclerView.Adapter<BookLibraryListViewHolder>() {

    /**
     * Selection and delete-mode callbacks handed to BookListItemHelper. Passing one is also
     * required for position tracking to be enabled.
     */
    interface DeleteDelegate {
        fun onDidSelectItem(guid: Guid)
        fun isItemSelected(guid: Guid): Boolean
        fun onDidLongPressItem(guid: Guid)
        fun isInDeleteMode(): Boolean
    }

    /**
     * Position maps stay null until the first positions callback. Listener updates before then are
     * dropped by the safe calls, and rows bind with null positions.
     */
    private var books: List<Metadata>? = null
    private var epubPositions: MutableMap<Guid, PositionMarker>? = null
    private var audiobookPositions: MutableMap<Guid, Position>? = null
    private var epub3Positions: MutableMap<Guid, Epub3Locator>? = null
    private val progressOverlayEnabled =
        layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_progress_overlay_enabled)

    /**
     * updateBookPositions runs before this.books is replaced because it needs both the old and the
     * new list to work out which books were added and removed.
     */
    fun setBooks(books: List<Metadata>?) {
        updateBookPositions(this.books, books)
        this.books = books
        setUnifiedMaxItemHeightIfNeeded(books)
        notifyDataSetChanged()
    }

    enum class ListType {
        VERTICAL, HORIZONTAL
    }

    private val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider> =
        Provider.coverInfoProvider
    private val bookPositions: ProviderSingleWrapper<BookPositions>?
    private val bookListItemHelper: BookListItemHelper
    /**
     * Each position kind is stored when present and removed when null. The row whose book owns the
     * guid is then refreshed alone, because one book can carry several guids (text and audio).
     */
    private val bookPositionListener = PositionUpdate(false) { guid, markerPosition, audiobookPosition, epub3Locator ->
        if (markerPosition != null) {
            epubPositions?.put(guid, markerPosition)
        } else {
            epubPositions?.remove(guid)
        }
        if (audiobookPosition != null) {
            audiobookPositions?.put(guid, audiobookPosition)
        } else {
            audiobookPositions?.remove(guid)
        }
        if (epub3Locator != null) {
            epub3Positions?.put(guid, epub3Locator)
        } else {
            epub3Positions?.remove(guid)
        }
        // Linear search for the first matching book; -1 means the guid belongs to no book in the
        // current list, so no row is refreshed.
        var index = -1
        val localBooks: List<Metadata>? = books
        if (localBooks != null) {
            for (i in localBooks.indices) {
                val metadata = localBooks[i]
                if (metadata.guids().contains(guid)) {
                    index = i
                    break
                }
            }
        }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    init {
        // Row ids come from getItemId, which hashes each book's guid.
        setHasStableIds(true)
        // A change in item width affects the size of every row, so the whole list is rebound.
        itemWidthCalculator.setListener(object : BookListItemWidthCalculator.Listener {
            override fun onItemSizeChanged() {
                notifyDataSetChanged()
            }
        })

        // A null bookPositions switches off both position tracking here and the overlay in the
        // helper.
        bookPositions =
            if (progressOverlayEnabled && deleteDelegate != null) {
                Provider.bookPositions
            } else {
                null
            }
        bookListItemHelper = BookListItemHelper(
            context = layoutInflater.context,
            itemWidthCalculator = itemWidthCalculator,
            deleteDelegate = deleteDelegate,
            progressOverlayEnabled = progressOverlayEnabled && bookPositions != null,
            selectionListener = selectionListener
        )
    }

    override fun onBindViewHolder(holder: BookLibraryListViewHolder, position: Int) {
        // With no list, nothing is bound. The text guid keys both epub maps and the audio guid
        // keys the audiobook map.
        books?.get(position)?.let { metadata ->
            bookListItemHelper.updateView(
                holder.binding,
                metadata,
                epubPositions?.get(getTextGuid(metadata)),
                audiobookPositions?.get(getAudioGuid(metadata)),
                epub3Positions?.get(getTextGuid(metadata)),
                iconAndTextColor,
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookLibraryListViewHolder {
        val binding = BooklibraryuiBookListItemBinding.inflate(
            layoutInflater,
            parent,
            false
        )
        return BookLibraryListViewHolder(binding)
    }

    override fun getItemCount(): Int = books?.size ?: 0
    /**
     * Returns -1 when there is no list or the book has no guid.
     */
    override fun getItemId(position: Int): Long = books?.get(position)?.guid?.hashCode()?.toLong() ?: -1

    /**
     * Finds the largest height-to-width cover ratio. For example, covers of 300x450 and 300x400
     * give 1.5, so with an item width of 200 every item gets a height of 300.
     */
    private fun setUnifiedMaxItemHeightIfNeeded(books: List<Metadata>?) {
        if (books == null || !shouldCalculateMaxHeightForUnifiedCoverContainerHeight) {
            return
        }
        var maxHeightRatio = -1f
        books.forEach { metadata ->
            val coverInfo = coverInfoProvider.get()?.coverInfoForMetadata(metadata)
                ?: CoverInfo.empty
            val coverHeightRatio = coverInfo.height.toFloat() / coverInfo.width.toFloat()
            if (coverHeightRatio > maxHeightRatio) {
                maxHeightRatio = coverHeightRatio
            }
        }
        // If no ratio is above 0, the earlier unifiedMaxItemHeight is kept.
        if (maxHeightRatio > 0) {
            bookListItemHelper.unifiedMaxItemHeight = (itemWidthCalculator.itemWidth * maxHeightRatio).toInt()
        }
    }

    private fun updateBookPositions(
        oldBooks: List<Metadata>?,
        newBooks: List<Metadata>?
    ) {
        // Runs once BookPositions is available and does nothing when tracking is off. The old and
        // new lists are captured, so a later setBooks call cannot change what this call diffs.
        bookPositions?.single?.subscribeBy { positions ->
            if (oldBooks != null) {
                // Unregister books that no longer exist
                val deletedGuids = mutableListOf<Guid>()
                // List subtraction uses Metadata equality, so books present in both lists keep
                // their existing registration.
                val deletedBooks = oldBooks - (newBooks ?: listOf())
                deletedBooks.forEach { item ->
                    deletedGuids.addAll(item.guids())
                }
                deletedGuids.forEach { guid ->
                    positions.unregister(guid, bookPositionListener)
                }
            }

            if (newBooks != null) {
                // Register books that didn't exist
                val newGuids = mutableListOf<Guid>()
                // A book is registered only if it is missing from the old list, which avoids
                // registering the same listener twice for books that stay.
                val addedBooks = newBooks - (oldBooks ?: listOf())
                addedBooks.forEach { item ->
                    newGuids.addAll(item.guids())
                }
                newGuids.forEach { guid ->
                    positions.register(guid, bookPositionListener)
                }

                // The callback replaces all three maps as a whole with fresh copies, then rebinds
                // every row. When allGuids returns null, no starting positions are loaded.
                val guids = allGuids(newBooks)
                if (guids != null) {
                    // Get initial positions
                    positions.positions(guids) { epubPositions, audioPositions, epub3Positions ->
                        this.epubPositions = epubPositions.toMutableMap()
                        this.audiobookPositions = audioPositions.toMutableMap()
                        this.epub3Positions = epub3Positions.toMutableMap()
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Unregisters the listener for every guid of the current list, so calls meant for this adapter
     * stop after it is destroyed.
     */
    fun onDestroy() {
        itemWidthCalculator.onDestroy()

        bookPositions?.single?.subscribeBy { positions ->
            books?.forEach { metadata ->
                metadata.guids().forEach { guid ->
                    positions.unregister(guid, bookPositionListener)
                }
            }
        }
    }
}
