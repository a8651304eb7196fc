/*
 * Pairs a book's Guid with an EPUB PositionMarker.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.Guid

data class BookEpubPosition(val guid: Guid, val position: PositionMarker)
