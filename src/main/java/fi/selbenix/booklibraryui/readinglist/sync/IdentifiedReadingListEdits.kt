/*
 * Root object of the event store's JSON file, holding its edit list.
 */
package fi.selbenix.booklibraryui.readinglist.sync

internal data class IdentifiedReadingListEdits(
    val edits: List<fi.selbenix.booklibraryui.readinglist.sync.IdentifiedReadingListEdit>,
)
