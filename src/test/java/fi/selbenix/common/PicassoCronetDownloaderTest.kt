/*
 * Checks that PicassoCronetDownloader loads an image from a local HTTP server with its status,
 * content type and body, and that a 404 answer makes load throw IOException. Creation and every
 * load run on one single-thread executor. A failure inside the executor arrives wrapped in
 * ExecutionException, so the test unwraps its cause.
 */
package fi.selbenix.common

import android.app.Application
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.networking.NetworkStateProvider
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PicassoCronetDownloaderTest {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path gets the same bytes and image type; only /image.png is answered with 200, so
        // the error case differs from the success case only by status.
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/image.png"
            val body = "png bytes".toByteArray()
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun request(path: String) =
        Request.Builder().url("http://${server.address.hostString}:${server.address.port}$path").build()

    @Test
    fun imagesLoadThroughTheCronetEngineAndErrorAnswersFail() {
        val context = RuntimeEnvironment.getApplication()
        // The downloader is made off the main thread, as the app does.
        val executor = Executors.newSingleThreadExecutor()
        val downloader = executor.submit<PicassoCronetDownloader> {
            PicassoCronetDownloader.create(context, NetworkStateProvider(context))
        }.get()

        // load returns the finished response, so it runs on the executor and get waits for it.
        val response = executor.submit<okhttp3.Response> { downloader.load(request("/image.png")) }.get()
        assertEquals(200, response.code)
        assertEquals("image/png", response.body.contentType().toString())
        assertEquals("png bytes", response.body.string())

        val failure = assertThrows(java.util.concurrent.ExecutionException::class.java) {
            executor.submit<okhttp3.Response> { downloader.load(request("/missing.png")) }.get()
        }
        // The classes are compared directly, so the cause must be exactly IOException and not a
        // subclass.
        assertEquals(IOException::class.java, failure.cause!!.javaClass)
        // Each task above was awaited with get, so shutting down here stops nothing still running.
        executor.shutdown()
    }
}
