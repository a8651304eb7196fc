/*
 * Drives BookmarksProvider through a real ListApiService whose networking goes to an in-memory
 * list server. That server stores a PUT body's properties under the item id taken from the URL's
 * last path segment, removes the id on DELETE, and answers every request with the whole stored
 * list. So stored.keys shows what the server holds. Each test makes changes, idles the main looper
 * so queued requests and callbacks run, then compares the provider's list, its change stream and
 * the server's keys. The cache persistence saves nothing and reads null, so each provider starts
 * empty.
 */
package fi.selbenix.maggio.library.bookmarks

import android.app.Application
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider.PageBookmark
import fi.selbenix.maggio.library.bookshelflist.ListApi
import fi.selbenix.maggio.library.bookshelflist.ListApiCache
import fi.selbenix.maggio.library.bookshelflist.ListApiCachePersistence
import fi.selbenix.maggio.library.bookshelflist.ListApiNetworking
import fi.selbenix.maggio.library.bookshelflist.ListApiParser
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.net.URLDecoder
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The reader's page bookmarks, kept in the editions-bookmarks list through the List API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookmarksProviderTest {
    /** A list server that keeps the items it is sent. */
    private val stored = linkedMapOf<String, JsonElement>()
    /**
     * The last path segment is URL-decoded, because the item ids contain a colon, as in
     * "<issue>:<page>".
     */
    private val server = UrlSingleFactory { request ->
        val itemId = URLDecoder.decode(request.url.path.substringAfterLast('/'), "UTF-8")
        when (request.method) {
            URLDownload.RequestMethod.PUT ->
                stored[itemId] = Json.parseToJsonElement(request.bytesToUpload!!.decodeToString()).jsonObject["properties"]!!
            URLDownload.RequestMethod.DELETE -> stored.remove(itemId)
            else -> Unit
        }
        // Each id is parsed from a quoted string to get a JSON string element, so "a:2" becomes
        // {"id":"a:2","properties":{...}}.
        val items = JsonArray(stored.map { (id, properties) -> JsonObject(mapOf("id" to Json.parseToJsonElement("\"$id\""), "properties" to properties)) })
        Single.just(UrlDownloadResponse.Memory("""{"data":{"bookmarks":$items}}""".toByteArray(), { null }, 200))
    }

    private fun provider(signedIn: Boolean = true): BookmarksProvider {
        // The token's middle part is {"sub":"u"} encoded as base64url without padding, between
        // dummy header and signature parts. Signed out, the token provider returns null.
        val token = ("h." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"u"}""".toByteArray()) + ".s").takeIf { signedIn }
        val parser = ListApiParser(JsonSerialization.default)
        val cache = ListApiCache(object : ListApiCachePersistence {
            override fun save(data: String) {}
            override fun delete() {}
            override fun read(): String? = null
        })
        val service = ListApiService(
            listId = "bookmarks",
            maxOperations = 10,
            networking = ListApiNetworking(ListApi("https://lists.example", JsonSerialization.default) { token }, server, parser),
            parser = parser,
            cache = cache,
            disposeBag = CompositeDisposable(),
        )
        // The provider and the service share one cache, so the provider reads what the service
        // writes to it.
        return BookmarksProvider(service, cache)
    }

    @Test
    fun bookmarksAreListedByIssueAndPageAndRemoved() {
        val bookmarks = provider()
        val changes = mutableListOf<List<PageBookmark>>()
        bookmarks.bookmarkChanges.subscribe { changes += it }
        val a = "0b7e5a4e-1111-4c1e-9d7e-000000000001"
        val b = "0b7e5a4e-2222-4c1e-9d7e-000000000002"
        // Each change is reported done once the server has it.
        val outcomes = mutableListOf<Boolean>()
        // The three adds are in neither issue nor page order, to show that the listing sorts them.
        bookmarks.addBookmark(3, "Tuesday", b, outcomes::add)
        bookmarks.addBookmark(7, "Monday", a, outcomes::add)
        bookmarks.addBookmark(2, "Monday", a, outcomes::add)
        ShadowLooper.idleMainLooper()

        // The expected order is issue a's pages 2 and 7, then issue b's page 3.
        val listed = listOf(PageBookmark(a, "Monday", 2), PageBookmark(a, "Monday", 7), PageBookmark(b, "Tuesday", 3))
        assertEquals(listed, bookmarks.bookmarks())
        assertEquals(listed, changes.last())
        // Each bookmark is stored on the server under "<issueId>:<page>".
        assertEquals(setOf("$a:2", "$a:7", "$b:3"), stored.keys)
        assertTrue(bookmarks.isPageBookmarked(7, a))

        bookmarks.removeBookmark(7, a, outcomes::add)
        ShadowLooper.idleMainLooper()
        assertFalse(bookmarks.isPageBookmarked(7, a))
        assertEquals(listOf(listed[0], listed[2]), bookmarks.bookmarks())
        assertEquals(setOf("$a:2", "$b:3"), stored.keys)
        // There are three adds and one removal, and each callback reports true.
        assertEquals(listOf(true, true, true, true), outcomes)
    }

    @Test
    fun withoutASignInABookmarkIsReportedNotAdded() {
        val outcomes = mutableListOf<Boolean>()
        // With no token, the add fails before any request: the callback gets false and the server
        // stays empty.
        provider(signedIn = false).addBookmark(2, "Monday", "0b7e5a4e-1111-4c1e-9d7e-000000000001", outcomes::add)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(false), outcomes)
        assertEquals(emptySet<String>(), stored.keys)
    }
}
