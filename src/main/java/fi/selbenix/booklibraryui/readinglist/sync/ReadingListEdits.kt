/*
 * Bundles edits with a current time that the caller must supply.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import java.util.Date

internal data class ReadingListEdits(
    val edits: List<fi.selbenix.booklibraryui.readinglist.sync.ReadingListEdit>,
    val currentTime: Date,
)
