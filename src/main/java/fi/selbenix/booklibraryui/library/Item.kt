package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid

/** Anything the library holds under a guid: a book's metadata, a library entry or a playlist. */
interface Item {
    val guid: Guid

    val kind: MediaKind
}
