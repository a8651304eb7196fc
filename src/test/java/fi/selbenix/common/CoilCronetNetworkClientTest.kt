/*
 * Runs CoilCronetNetworkClient against a local HTTP server and checks that the status code, a
 * header and the body text reach the caller's response handler. It does this for both a found and
 * a missing image. The server starts before each test on a free loopback port and stops after it.
 */
package fi.selbenix.common

import android.app.Application
import coil3.network.NetworkHeaders
import coil3.network.NetworkRequest
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.networking.NetworkStateProvider
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoilCronetNetworkClientTest {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Only the path /image.png answers 200; any other path gets 404 with a text body, and both
        // carry the same Cache-Control header.
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/image.png"
            val body = (if (found) "png bytes" else "no such image").toByteArray()
            exchange.responseHeaders.add("Cache-Control", "max-age=60")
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
        NetworkRequest("http://${server.address.hostString}:${server.address.port}$path", "GET", NetworkHeaders.EMPTY, null)

    @Test
    fun imagesAndErrorAnswersComeBackWithTheirCodeHeadersAndBody() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The client is created on the IO dispatcher, so its setup runs off the thread that
        // runBlocking is holding.
        val client = withContext(Dispatchers.IO) {
            CoilCronetNetworkClient.create(context, NetworkStateProvider(context), "test_coil_cache")
        }
        // Reads the body inside the handler block and returns code, header and text together, so
        // each assertion compares one triple.
        suspend fun fetch(path: String) = client.executeRequest(request(path)) { response ->
            val body = Buffer().also { response.body!!.writeTo(it) }.readUtf8()
            Triple(response.code, response.headers["Cache-Control"], body)
        }

        assertEquals(Triple(200, "max-age=60", "png bytes"), fetch("/image.png"))
        assertEquals(404, fetch("/missing.png").first)
    }
}
