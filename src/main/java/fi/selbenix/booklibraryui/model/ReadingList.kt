/*
 * Holds a reading list that may arrive with only items or only book guids. Each getter builds its
 * list from the other field when its own is null and caches the result. If both fields are null,
 * both getters return and cache empty lists.
 */
package fi.selbenix.booklibraryui.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid
import java.util.Date

public data class ReadingList constructor(
    private var _items: List<ReadingListItem>?,
    @SerializedName("bookGuids")
    private var _bookGuids: List<Guid>? = null,
) {
    public val bookGuids: List<Guid>
        get() {
            var bookGuids = _bookGuids
            if (bookGuids == null) {
                bookGuids = _items?.map { it.guid } ?: emptyList()
                // Caches the derived guids, so later reads return this list even if _items changes
                // afterwards.
                _bookGuids = bookGuids
            }
            return bookGuids
        }

    public val items: List<ReadingListItem>
        get() {
            var items = _items
            if (items == null) {
                // Every derived item gets the same add date, which is the time of first access
                // rather than any date from the source.
                val uploadDate = Date()
                items = _bookGuids?.map { ReadingListItem(guid = it, addDate = uploadDate)} ?:
                    emptyList()
                // Caching keeps that add date stable across later reads.
                _items = items
            }
            return items
        }
}
