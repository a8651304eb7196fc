/*
 * Checks that the assets manager downloads every file a JSON feed lists and drops files a later
 * feed leaves out. A local HTTP server answers /feed.json with whatever `feed` holds at request
 * time, and any other path with "content of <path>". Each downloaded file's text therefore shows
 * which URL it came from. The test changes `feed` between calls to update, and each update runs
 * inside withMainLooper.
 */
package fi.selbenix.maggio.library.articleassets

import android.app.Application
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.urldownload.withMainLooper
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArticleAssetsManagerTest {
    private lateinit var server: HttpServer
    private var feed = ""

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which url() reads back from server.address. A
        // backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // `feed` is read per request, so a new value set by the test is served on the next
            // update.
            val body = (if (path == "/feed.json") feed else "content of $path").toByteArray()
            // The declared length must equal the body size, or the client would read a short or
            // hanging response.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun url(path: String) = URL("http", server.address.hostString, server.address.port, path)

    private fun asset(name: String, path: String) = """{"local_name":"$name","remote_url":"${url(path)}"}"""

    @Test
    fun feedAssetsAreDownloadedAndThoseNoLongerListedAreDropped() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val queue = URLDownloadQueue("assets", context)
        val manager = ArticleAssetsManager(url("/feed.json"), File(context.filesDir, "article-assets"), UrlAsyncFactory(queue))

        feed = """{"app-assets":[${asset("article.css", "/v1/article.css")},${asset("fonts/body.ttf", "/v1/body.ttf")}]}"""
        withMainLooper { manager.update() }
        assertEquals("content of /v1/article.css", manager.assetFile("article.css")!!.readText())
        // A local name with a directory part ("fonts/") is looked up by that same name.
        assertEquals("content of /v1/body.ttf", manager.assetFile("fonts/body.ttf")!!.readText())

        // The second feed (other key spelling) lists only the font; the style sheet goes.
        feed = """{"app_assets":[${asset("fonts/body.ttf", "/v1/body.ttf")}]}"""
        withMainLooper { manager.update() }
        // A file the newer feed leaves out gives null, not a stale copy.
        assertNull(manager.assetFile("article.css"))
        assertEquals("content of /v1/body.ttf", manager.assetFile("fonts/body.ttf")!!.readText())
    }
}
