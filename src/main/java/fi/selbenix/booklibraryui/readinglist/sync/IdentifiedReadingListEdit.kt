/*
 * Pairs an edit with a UUID, random unless given, so equality compares identifiers too.
 */
package fi.selbenix.booklibraryui.readinglist.sync

internal data class IdentifiedReadingListEdit(
    val edit: fi.selbenix.booklibraryui.readinglist.sync.ReadingListEdit,
    val identifier: java.util.UUID = java.util.UUID.randomUUID(),
)
