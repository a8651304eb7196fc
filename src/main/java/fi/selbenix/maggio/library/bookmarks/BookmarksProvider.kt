package fi.selbenix.maggio.library.bookmarks

import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.maggio.library.bookshelflist.ListApiCache
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The e-paper reader's page bookmarks, kept in the user's editions-bookmarks list of the List API:
 * one item per bookmarked page, with the page number in its properties. A change is queued in the
 * list service, which sends it and keeps it until the server has it.
 */
class BookmarksProvider(
    private val service: ListApiService,
    private val cache: ListApiCache,
) : BookmarksGateway {

    override fun isPageBookmarked(page: Int, issueId: String): Boolean =
        bookmarkId(issueId, page).let { id -> service.state.getComputedItems().any { it.id == id } }

    override fun addBookmark(page: Int, issueTitle: String, issueId: String, callback: (Boolean) -> Unit) {
        service.add(
            bookmarkId(issueId, page),
            buildJsonObject {
                put("page_number", JsonPrimitive(page))
                put("issue_id", JsonPrimitive(issueId))
                put("issue_title", JsonPrimitive(issueTitle))
            },
        )
        callback(true)
    }

    override fun removeBookmark(page: Int, issueId: String, callback: (Boolean) -> Unit) {
        service.delete(bookmarkId(issueId, page))
        callback(true)
    }

    /** Forgets the bookmarks kept on this device, e.g. when the user signs out. */
    fun clear() {
        cache.delete()
    }

    private fun bookmarkId(issueId: String, page: Int) = "$issueId:$page"
}
