/*
 * Fetches an article through NewsNetworking backed by a pure-Java Cronet engine, against a local
 * NanoHTTPD server. The server answers only /articles/a1, and every other path gets 404. The test
 * checks the parsed article fields, the HTML body returned by fetchArticleHtml, and how a missing
 * article is reported.
 */
package fi.selbenix.maggio.library.news

import fi.iki.elonen.NanoHTTPD
import org.chromium.net.impl.JavaCronetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewsNetworkingTest {
    private val articleJson = """{"id":"0b4f3c0e-7d7c-4c5e-9a43-1f5b7e2c9d10","publisher_id":"a1","title":"Premium",
        |"access_entitlements":["premium"],"metered":true,"content_html_document":"<p>Body</p>"}""".trimMargin()

    /**
     * Port 0 lets the system pick a free port, which is read back as listeningPort.
     */
    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response =
            if (session.uri == "/articles/a1") newFixedLengthResponse(Response.Status.OK, "application/json", articleJson)
            else newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
    }

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.stop()

    @Test
    fun anArticleIsReadFromTheServiceAndAMissingOneIsNull() {
        val engine = JavaCronetProvider(RuntimeEnvironment.getApplication()).createBuilder().build()
        // The base URL ends at /articles, so article id "a1" is requested at the one path the
        // server answers.
        val networking = NewsNetworking(engine, "http://127.0.0.1:${server.listeningPort}/articles")

        val data = networking.articleFeedArticle(NewsArticleIdentification("a1")).blockingGet()
        assertEquals("a1", data.article.publisherId)
        assertEquals(listOf("premium"), data.article.accessEntitlements)
        assertEquals(true, data.article.metered)
        assertEquals("Premium", data.article.rawValues?.get("title"))

        val html = networking.fetchArticleHtml("a1") as NewsNetworkingResult.Ok
        // The HTML comes out as the article's content_html_document value, not as the raw JSON the
        // server sent.
        assertEquals("<p>Body</p>", html.content.readBytes().toString(Charsets.UTF_8))
        // a2 gets the server's 404, which fetchArticleHtml reports as an HttpError and
        // fetchArticle as null.
        assertTrue(networking.fetchArticleHtml("a2") is NewsNetworkingResult.HttpError)
        assertNull(networking.fetchArticle("a2"))
    }
}
