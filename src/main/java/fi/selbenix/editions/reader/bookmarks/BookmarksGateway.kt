package fi.selbenix.editions.reader.bookmarks

/**
 * Where the reader keeps page bookmarks; the host app hands one in (Richie.editions, Editions). Pages are numbered
 * from 1. Each change reports through its callback whether it succeeded.
 */
interface BookmarksGateway {
    fun isPageBookmarked(page: Int, issueId: String): Boolean

    fun addBookmark(page: Int, issueTitle: String, issueId: String, callback: (Boolean) -> Unit)

    fun removeBookmark(page: Int, issueId: String, callback: (Boolean) -> Unit)
}
