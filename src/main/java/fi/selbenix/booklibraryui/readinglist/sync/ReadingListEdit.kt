/*
 * One change to a content item's reading-list state, stamped with its creation time unless a time
 * is passed.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.common.Guid

import java.util.Date

data class ReadingListEdit(
    val contentGuid: Guid,
    val newState: fi.selbenix.booklibraryui.readinglist.sync.ReadingListEdit.NewState,
    val changedAt: Date = Date(),
) {
    enum class NewState {
        ACTIVE,
        REMOVED,
    }
}
