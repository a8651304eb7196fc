/*
 * Runs URLDownloadQueue through UrlAsyncFactory against a real HTTP server on the loopback
 * address, under Robolectric. The server records each request's method, path, content type and
 * body, and answers every path with a short body and an ETag. Awaited downloads go through
 * withMainLooper, and the cancel test limits the queue to one download at a time.
 */
package fi.selbenix.common.urldownload

import android.app.Application
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.rx.UrlDownloadRequest
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class URLDownloadQueueTest {
    private lateinit var server: HttpServer
    private val received = mutableListOf<String>()

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which url() reads back through
        // server.address. A backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // The handler runs on server threads while the test reads the list, so both sides take
            // the lock. A GET with no body and no Content-Type is recorded as "GET /feed null ":
            // null for the missing header and a trailing space for the empty body.
            synchronized(received) { received.add("${exchange.requestMethod} ${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("Content-Type")} $body") }
            val answer = "answer to ${exchange.requestURI.path}".toByteArray()
            exchange.responseHeaders.add("ETag", "\"v1\"")
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun url(path: String) = URL("http", server.address.hostString, server.address.port, path)

    @Test
    fun queuedDownloadsReachTheServerAndReturnTheirBodies() = runBlocking {
        val queue = URLDownloadQueue("test", RuntimeEnvironment.getApplication())
        val factory = UrlAsyncFactory(queue)

        val get = withMainLooper { factory.makeMemory(UrlDownloadRequest(url("/feed"))) }
        val post = withMainLooper {
            factory.makeMemory(
                UrlDownloadRequest(
                    url("/upload"),
                    method = URLDownload.RequestMethod.POST,
                    contentType = ContentType.JSON,
                    bytesToUpload = "{}".toByteArray(),
                ),
            )
        }

        assertEquals("answer to /feed", get.bytes.decodeToString())
        assertEquals(200, get.statusCode)
        // The header is sent as ETag and read as etag, so the lookup is expected to ignore case.
        assertEquals("\"v1\"", get.responseHeader("etag"))
        assertEquals("answer to /upload", post.bytes.decodeToString())
        assertEquals(listOf("GET /feed null ", "POST /upload application/json {}"), synchronized(received) { received.toList() })
    }

    @Test
    fun cancellingARunningDownloadStartsTheNextQueuedOne() = runBlocking {
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        // A more specific context than "/", so /slow requests land here. The handler blocks until
        // it is released and holds the only download slot while it waits.
        server.createContext("/slow") { exchange ->
            arrived.countDown()
            release.await(20, TimeUnit.SECONDS)
            exchange.close()
        }
        val queue = URLDownloadQueue("test", RuntimeEnvironment.getApplication())
        // With a single slot, the /feed download can only start once /slow stops running.
        queue.setMaxConcurrentDownloads(1)
        val factory = UrlAsyncFactory(queue)

        val slow = async { factory.makeMemory(UrlDownloadRequest(url("/slow"))) }
        val next = async { factory.makeMemory(UrlDownloadRequest(url("/feed"))) }
        // Polls until the server has the /slow request, idling the main looper meanwhile so the
        // download can start.
        withMainLooper { while (arrived.count > 0) delay(10) }
        slow.cancel()
        // Frees the server thread that /slow still blocks; otherwise that thread would wait up to
        // 20 seconds.
        release.countDown()

        assertEquals("answer to /feed", withMainLooper { next.await() }.bytes.decodeToString())
    }

    @Test
    fun aDownloadWhoseFolderCannotBeMadeFails() = runBlocking {
        // A regular file, so no folder can be made under it for issue/feed.
        val plainFile = File.createTempFile("not-a-folder", null).apply { deleteOnExit() }
        val factory = UrlAsyncFactory(URLDownloadQueue("test", RuntimeEnvironment.getApplication()))

        val failure = runCatching { withMainLooper { factory.makeFile(UrlDownloadRequest(url("/feed"), destinationFile = File(plainFile, "issue/feed"))) } }

        // failure.toString() serves as the assertion message and shows what came back instead.
        assertTrue(failure.toString(), failure.exceptionOrNull() is IOException)
    }
}

/** What [block] gives within 20 seconds, the main looper (where downloads' listeners hear) running while it waits. */
internal suspend fun <T> withMainLooper(block: suspend () -> T): T = withTimeout(20_000) {
    val result = async { block() }
    // Idles the main looper every 10 ms while the block is still active. Await then returns the
    // block's value or rethrows its failure.
    while (result.isActive) {
        shadowOf(Looper.getMainLooper()).idle()
        delay(10)
    }
    result.await()
}
