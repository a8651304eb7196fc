/*
 * Keeps the reading list held by a swappable store in step with the book library and the analytics
 * log. Local edits build a new ReadingList, pass it and the previous one to the store, then log
 * one event per book added or removed. The store reports every change back through the single
 * listener, which, for changes that came from remote, deletes the dropped books from the library
 * before asking the library to notify its listeners. Nearly every method does nothing, or returns
 * null or false, while no store is set.
 */
package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.rx.optionalSubscribeBy

public class ReadingListController(
    private val bookLibrary: BookLibrary,
){
    /**
     * The listener is detached from the old store before it is attached to the new one, so only
     * the current store can notify this controller; assigning null just detaches it.
     */
    public var readingListStore: ReadingListStore? = null
        set(value) {
            field?.removeListener(updateListener)
            field = value
            value?.addListener(updateListener)
        }

    private val eventLogger: ProviderSingleOptionalWrapper<BookEventLogger> = Provider.bookEventLogger

    private val updateListener = object: ReadingListDidUpdateListener {
        override fun onUpdate(
            newReadingList: ReadingList?,
            oldReadingList: ReadingList?,
            fromRemote: Boolean
        ) {
            // Only remote changes delete books here, because local removals already delete through
            // removeFromReadingList.
            if(fromRemote) {
                deleteRemovedBooks(newReadingList, oldReadingList)
            }

            refreshLocalReadingList()
        }
    }

    private fun deleteRemovedBooks(newReadingList: ReadingList?, oldReadingList: ReadingList?) {
        if(newReadingList == null || oldReadingList == null) {
            return
        }

        // A set difference by guid: old [a, b, c] and new [b] gives [a, c] to delete.
        val removedBooks = (oldReadingList.bookGuids - newReadingList.bookGuids)

        bookLibrary.delete(removedBooks)
    }
	
	private fun postEventsOnReadingListUpdate(newReadingList: ReadingList, oldReadingList: ReadingList) {
        val added = newReadingList.bookGuids - oldReadingList.bookGuids
        val removed = oldReadingList.bookGuids - newReadingList.bookGuids
        // The events are written only once the logger arrives; if none is delivered, nothing is
        // logged.
        eventLogger.single.optionalSubscribeBy { logger ->
            for(guid in added) {
                logger.logEvent("Did add book to reading list", guid)
            }
            for(guid in removed) {
                logger.logEvent("Did remove book from reading list", guid)
            }
        }
    }

    private fun updateReadingList(newReadingList: ReadingList, oldReadingList: ReadingList?) {
        readingListStore?.update(newReadingList, oldReadingList)
        // With no previous list, the empty list makes every book in the new list count as added.
        postEventsOnReadingListUpdate(newReadingList, oldReadingList ?: ReadingList(emptyList()))
    }

    public fun addToReadingList(guids: Collection<Guid>) {
        val readingList = this.readingListStore?.readingList ?: return

        // Only the current list is checked, so guids already on it are skipped: list [a] and input
        // [b, a] gives [b].
        val guidsToAdd = guids.filter { !readingList.bookGuids.contains(it) }
        if(guidsToAdd.isNotEmpty()) {
            val existingItems = readingList.items
            // New items go before the existing ones, so the latest additions come first: [new b,
            // a].
            val items = guidsToAdd.map { ReadingListItem.new(it) } + existingItems

            val newReadingList = ReadingList(items)
            updateReadingList(newReadingList, readingList)
        }
    }

    public fun clear() {
        this.readingListStore?.clear()
    }

    public fun emptyListPlaceholder(): ReadingListHost.EmptyListPlaceholderStrings? {
        return this.readingListStore?.readingListHost?.emptyListPlaceholder()
    }

    public fun getGuids(): List<Guid>? {
        return this.readingListStore?.readingList?.bookGuids
    }

    public fun onEmptyListPlaceholderButtonClicked() {
        this.readingListStore?.readingListHost?.onEmptyListPlaceholderButtonClicked()
    }

    public fun readingListContainsGuid(guid: Guid): Boolean {
        return this.readingListStore?.readingList?.bookGuids?.contains(guid) ?: false
    }

    public fun refreshLocalReadingList() {
        // Library listeners are notified only when a store with a loaded list exists.
        this.readingListStore?.readingList ?: return
        bookLibrary.notifyListenersOnLibraryUpdated()
    }

    public fun refreshRemoteReadingList() {
        this.readingListStore?.refresh()
    }

    public fun removeFromReadingList(guids: Collection<Guid>) {
        val readingList = this.readingListStore?.readingList ?: return

        val remainingItems = readingList.items.filter { !guids.contains(it.guid) }
        val updatedReadingList = ReadingList(remainingItems)

        updateReadingList(updatedReadingList, readingList)
        // Every given guid is deleted from the library, including any that were not on the list.
        bookLibrary.delete(guids)
    }
}
