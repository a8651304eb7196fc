/*
 * Reading-list reply whose null items list yields an empty ReadingList.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList

data class ReadingListResponse(
    val items: List<ReadingListItem>?,
) {
    val readingList: ReadingList
        get() = ReadingList(items.orEmpty())
}
