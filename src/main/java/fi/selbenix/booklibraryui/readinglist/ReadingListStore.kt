package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost

/**
 * Where the reading list lives: the host's own list (ReadingListHostStore) or the synced one
 * (ReadingListSyncService).
 */
interface ReadingListStore {
    val readingList: ReadingList?
    val readingListHost: ReadingListHost

    fun addListener(listener: ReadingListDidUpdateListener)

    fun removeListener(listener: ReadingListDidUpdateListener)

    /** Loads the list anew, where it comes from elsewhere. */
    fun refresh()

    /** Replaces oldList (null: none yet) with newList and tells the listeners. */
    fun update(newList: ReadingList, oldList: ReadingList?)

    /** Forgets the list, e.g. on log-out. */
    fun clear()
}
