package fi.selbenix.booklibraryui.books

import fi.selbenix.booklibraryui.bookscommon.BookPosition

/**
 * One row of a book's table of contents: its title, how deep it is nested (0 for top level), its
 * page number when the layout knows it, and the position a tap on it opens.
 */
data class TocViewEntry(
    val title: String,
    val indentationLevel: Int,
    val pageNumber: Int?,
    val bookPosition: BookPosition,
)
