package fi.selbenix.maggio.library.bookmarks

import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.maggio.library.bookshelflist.Event
import fi.selbenix.maggio.library.bookshelflist.ListApiCache
import fi.selbenix.maggio.library.bookshelflist.ListApiItem
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import fi.selbenix.maggio.library.bookshelflist.ListApiState
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The e-paper reader's page bookmarks, kept in the user's editions-bookmarks list of the List API:
 * one item per bookmarked page, with the page number in its properties. A change is queued in the
 * list service, which sends it; its callback answers with the outcome that the service reports for it.
 */
class BookmarksProvider(
    private val service: ListApiService,
    private val cache: ListApiCache,
) : BookmarksGateway {

    override fun isPageBookmarked(page: Int, issueId: String): Boolean =
        bookmarkId(issueId, page).let { id -> service.state.getComputedItems().any { it.id == id } }

    override fun addBookmark(page: Int, issueTitle: String, issueId: String, callback: (Boolean) -> Unit) = perform(callback) {
        service.add(
            bookmarkId(issueId, page),
            buildJsonObject {
                put("page_number", JsonPrimitive(page))
                put("issue_id", JsonPrimitive(issueId))
                put("issue_title", JsonPrimitive(issueTitle))
            },
            it,
        )
    }

    override fun removeBookmark(page: Int, issueId: String, callback: (Boolean) -> Unit) =
        perform(callback) { service.delete(bookmarkId(issueId, page), it) }

    // Starts the operation under a fresh id and answers the callback with the outcome that the
    // service reports for it; the subscription comes first, as a failure is reported at once.
    private fun perform(callback: (Boolean) -> Unit, operation: (UUID) -> Unit) {
        val operationId = UUID.randomUUID()
        val subscription = CompositeDisposable()
        subscription.add(
            service.events.subscribeBy { event ->
                when (event) {
                    is Event.OperationSucceeded -> true.takeIf { event.operation.id == operationId }
                    is Event.ServiceFailure -> false.takeIf { event.error.operationId == operationId }
                    is Event.StateUpdate -> null
                }?.let {
                    subscription.dispose()
                    callback(it)
                }
            },
        )
        operation(operationId)
    }

    /**
     * The bookmarked pages, grouped by issue (in the order of the issues' titles) and by page
     * within an issue. An item is read from its properties, or from its id when it has none.
     */
    fun bookmarks(): List<PageBookmark> = bookmarksOf(service.state)

    /** The bookmarks again after each change of the list. */
    val bookmarkChanges: Observable<List<PageBookmark>>
        get() = service.events.ofType(Event.StateUpdate::class.java).map { bookmarksOf(it.new) }

    private fun bookmarksOf(state: ListApiState): List<PageBookmark> =
        state.getComputedItems().mapNotNull(::pageBookmark)
            .sortedWith(compareBy<PageBookmark>({ it.issueTitle }, { it.issueId }, { it.page }))

    /** Fetches the list from the server again; [bookmarkChanges] tells of what it brings. */
    fun update() = service.update()

    /** Forgets the bookmarks kept on this device, e.g. when the user signs out. */
    fun clear() {
        cache.delete()
    }

    private fun bookmarkId(issueId: String, page: Int) = "$issueId:$page"

    private fun pageBookmark(item: ListApiItem): PageBookmark? {
        val properties = item.properties
        val issueId = properties?.get("issue_id")?.jsonPrimitive?.contentOrNull ?: item.id.substringBeforeLast(':')
        val page = properties?.get("page_number")?.jsonPrimitive?.intOrNull ?: item.id.substringAfterLast(':').toIntOrNull() ?: return null
        val title = properties?.get("issue_title")?.jsonPrimitive?.contentOrNull ?: ""
        return PageBookmark(issueId, title, page)
    }

    /** A bookmarked page of an issue, numbered from 1. */
    data class PageBookmark(val issueId: String, val issueTitle: String, val page: Int)
}
