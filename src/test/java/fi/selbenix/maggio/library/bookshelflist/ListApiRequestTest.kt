/*
 * Checks how ListApi builds authenticated list requests and how ListApiService sends them through
 * ListApiNetworking. A helper builds a token around a chosen JSON payload, and another builds an
 * api whose token supplier returns that token. The first two tests inspect the built requests
 * directly: their URL, method, header and body, and their refusal when there is no sub claim. The
 * third test drives the service with a fake factory that records every request and a cache that
 * already holds the server's list. It then idles the main looper and checks the emitted failures,
 * the recorded requests and the service state.
 */
package fi.selbenix.maggio.library.bookshelflist

import android.app.Application
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListApiRequestTest {
    /**
     * The middle segment is the URL-safe, unpadded Base64 of the payload, set between two fixed
     * segments, so only the payload's claims vary between tests.
     */
    private fun jwt(payload: String) =
        "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".s"

    /**
     * The base URL has no trailing slash, and the list and item path segments are joined after it
     * with slashes.
     */
    private fun api(token: String?) = ListApi("https://lists.example/v1/lists", JsonSerialization.default) { token }

    @Test
    fun requestsCarryTheUsersBearerAndTheItemPath() {
        val token = jwt("""{"sub":"user-1"}""")
        // The list id holds a space and the item id holds a slash, so both are percent-encoded,
        // and the item id stays a single path segment.
        val put = api(token).addRequest("saved articles", "a/1", JsonObject(mapOf("title" to JsonPrimitive("T"))))
        assertEquals("https://lists.example/v1/lists/saved%20articles/a%2F1", put.url.toString())
        assertEquals(URLDownload.RequestMethod.PUT, put.method)
        assertEquals("Bearer $token", put.headers!!["Authorization"])
        // The item's JSON object is sent wrapped under a "properties" key.
        assertEquals("""{"properties":{"title":"T"}}""", put.bytesToUpload!!.decodeToString())

        // An empty properties object sends no body at all, not an empty wrapper.
        assertNull(api(token).addRequest("saved", "a", JsonObject(emptyMap())).bytesToUpload)
        assertEquals(URLDownload.RequestMethod.DELETE, api(token).deleteRequest("saved", "a").method)
        // Fetching every list uses the base URL unchanged.
        assertEquals("https://lists.example/v1/lists", api(token).getAllRequest().url.toString())
    }

    @Test
    fun noRequestIsBuiltWithoutAJwtSub() {
        // A missing token and a token whose payload lacks sub must both be refused.
        for (token in listOf(null, jwt("""{"name":"x"}"""))) {
            try {
                api(token).getAllRequest()
                // Reached only if a request was built; AssertionError is not the caught type, so
                // the test fails here.
                throw AssertionError("built a request for $token")
            } catch (expected: AuthenticationNotFoundException) {
            }
        }
    }

    @Test
    fun theServiceSavesThroughTheListApiAndRefusesWithoutSignIn() {
        // The server's list is keyed by list id under "data", and each item has an id.
        val list = """{"data":{"saved":[{"id":"a"}]}}"""
        val sent = mutableListOf<String>()
        // This is a var so that the test can sign out later; the supplier lambda reads its current
        // value when called.
        var token: String? = jwt("""{"sub":"user-1"}""")
        // Records each request as "METHOD URL" and answers at once with status 200: an empty body
        // for PUT, and the list for everything else.
        val factory = UrlSingleFactory { request ->
            sent.add("${request.method} ${request.url}")
            val body = if (request.method == URLDownload.RequestMethod.PUT) "" else list
            Single.just(UrlDownloadResponse.Memory(body.toByteArray(), { null }, 200))
        }
        val parser = ListApiParser(JsonSerialization.default)
        // With maxOperations = 1, a second operation issued while one is pending goes over the
        // limit.
        val service = ListApiService(
            listId = "saved",
            maxOperations = 1,
            networking = ListApiNetworking(ListApi("https://lists.example", JsonSerialization.default) { token }, factory, parser),
            parser = parser,
            // The cache already holds what the server will answer, so its read may land at any time.
            cache = ListApiCache(object : ListApiCachePersistence {
                override fun save(data: String) {}
                override fun delete() {}
                override fun read(): String = list
            }),
            disposeBag = CompositeDisposable(),
        )
        val failures = mutableListOf<Failure>()
        // Keeps only the errors carried by ServiceFailure events.
        service.events.subscribe { if (it is Event.ServiceFailure) failures.add(it.error) }

        // Both adds are issued before the looper runs, so "b" is refused with TooManyOperations,
        // and only "a" produces a PUT followed by a GET refresh.
        service.add("a")
        service.add("b")
        ShadowLooper.idleMainLooper()
        assertTrue(failures.single() is Failure.TooManyOperations)
        assertEquals(listOf("PUT https://lists.example/saved/a", "GET https://lists.example"), sent.take(2))
        // The state ends as the server's list, holding only "a", with no operations left pending.
        assertEquals(setOf(ListApiItem("a")), service.state.items)
        assertTrue(service.state.operations.isEmpty())

        // Signing out: the token supplier now returns null.
        token = null
        service.add("c")
        ShadowLooper.idleMainLooper()
        assertTrue(failures.last() is Failure.AuthenticationRequired)
        // The refused add sent nothing, so only the two earlier requests were ever recorded.
        assertEquals(2, sent.size)
    }
}
