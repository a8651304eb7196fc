package fi.selbenix.booklibraryui.metadata

import java.util.Comparator
import java.util.Date

/**
 * Books without publication date will be put to the end of the list.
 */
object BookMetadataPublicationDateComparator: Comparator<BookMetadata> {
    /**
     * A missing date becomes the earliest possible Date, so with newest-first ordering such books
     * sort last.
     */
    private val distantPast = Date(Long.MIN_VALUE)

    override fun compare(first: BookMetadata, second: BookMetadata): Int {
        val ld = first.latestPublicationDate ?: distantPast
        val rd = second.latestPublicationDate ?: distantPast

        return when {
            // Equal dates, including two missing ones, fall back to alphabetical order.
            ld == rd -> BookMetadataAlphabeticalComparator.INSTANCE.compare(first, second)
            else -> rd.compareTo(ld)
        }
    }
}
