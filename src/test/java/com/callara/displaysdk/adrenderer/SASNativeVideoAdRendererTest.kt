/*
 * Makes a real ad call to a local server, parses the answer, and checks which renderer the
 * selector returns. The server records every request path. It serves the ad JSON at /ac, a
 * generated WAV at /video.wav, and an empty body anywhere else. The first test launches the
 * renderer's render on the Main dispatcher and advances Robolectric's main looper clock until it
 * finishes, then checks the built layout and the player, and releases the renderer. The second
 * test builds ads straight from JSON fields to check the order in which the selector picks
 * renderers.
 */
package com.callara.displaysdk.adrenderer

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import com.callara.displaysdk.adprovider.SASAdResponseParserImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.`SCSRemoteConfig$SmartConfig`
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.exception.SASInvalidAdException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.network.SASAdCallManagerImpl
import com.callara.displaysdk.network.SASAdRequestInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.sun.net.httpserver.HttpServer
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A served video ad goes to the native video renderer, which loads its media with media3 and shows
 * it; the selector picks each renderer by the ad's content.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SASNativeVideoAdRendererTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the server thread appends paths while the test thread reads them.
     */
    private val paths = Collections.synchronizedList(mutableListOf<String>())

    /** One second of silent 8 kHz 16-bit mono PCM in a WAV file. */
    private val video = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN).apply {
        // This is a 44-byte header. The RIFF size is 36 plus the data size, and the fmt chunk of
        // 16 bytes says PCM format 1, one channel, 8000 Hz, 16000 bytes per second, block align 2
        // and 16 bits. The 16000 data bytes that follow are left zero by allocate, so 16000 /
        // 16000 = 1 second.
        put("RIFF".toByteArray()).putInt(36 + 16000).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(16000)
    }.array()

    /** A local ad server: answers the ad call with a video ad and serves its video. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            paths.add(exchange.requestURI.path)
            // The ad's videoUrl points back at this server, so the renderer's media fetch shows up
            // in paths.
            val bytes = when (exchange.requestURI.path) {
                "/ac" -> """{"ad":{"androidAdapterClassName":"Video","formatType":1,"native":{"videoUrl":"http://127.0.0.1:${address.port}/video.wav"}}}""".toByteArray()
                "/video.wav" -> video
                else -> ByteArray(0)
            }
            // A length of -1 means no body, which is what unknown paths such as /log get.
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    private val contextInfo = SASContextInfo(SCSIdentity().apply { contextWeakReference = WeakReference(context) })
    /**
     * The logger posts to this server's /log path, which answers with an empty 200.
     */
    private val logger = SASRemoteLoggerManagerImpl(SASRemoteLoggerImpl("http://127.0.0.1:${server.address.port}/log"), 7)

    @After
    fun stop() = server.stop(0)

    /**
     * Returns the renderer chosen from the ad's content, or throws when none fits, as the second
     * test shows.
     */
    private fun select(ad: SASAd) =
        SASAdRendererSelectorImpl(0).selectRenderer(ad, logger, SCSOpenMeasurementManagerImpl(), null, null, contextInfo)

    @Test
    fun videoAdIsRenderedByTheNativeVideoRendererThroughMedia3() {
        // The only URL this config carries is the ad call URL, set to this server's /ac path.
        val config = SCSRemoteConfig(0, null, `SCSRemoteConfig$SmartConfig`(7, "http://127.0.0.1:${server.address.port}/ac", null, 0, null), null, 0, null)
        // performAdCall returns the response body as a string, which is then parsed with the
        // response parser.
        val answer = runBlocking { SASAdCallManagerImpl(contextInfo).performAdCall(SASAdRequestInfo(SASAdPlacement(1L, 2L, 3L, null)), config, logger) }
        val ad = SASAdResponseParserImpl.parseMainAd(JSONObject(answer))

        val renderer = select(ad)
        assertTrue(renderer is SASNativeVideoAdRenderer)
        renderer as SASNativeVideoAdRenderer

        var result: Result<ViewGroup>? = null
        // Dispatchers.Main runs on the paused main looper here, so the render advances only while
        // the loop below idles it. runCatching turns a failure into a result too, which also ends
        // the wait.
        CoroutineScope(Dispatchers.Main).launch { result = runCatching { renderer.renderAd2(context) } }
        // The wait gives up after 60 seconds, and the !! below then throws.
        val end = System.currentTimeMillis() + 60_000
        while (result == null && System.currentTimeMillis() < end) {
            // Moves the (paused) clock on too, so that the player's delayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }

        // The render returns the renderer's root layout, and the video frame layout is attached
        // directly under it.
        assertSame(renderer.rootLayout, result!!.getOrThrow())
        assertSame(renderer.rootLayout, renderer.videoLayersController.videoFrameLayout.parent)
        // 1000 ms matches the one second of WAV data, showing the player read the served file.
        assertEquals(1000L, renderer.exoPlayer.duration)
        // The recorded paths are passed as the assertion text, so a failure shows which requests
        // arrived.
        assertTrue(paths.toString(), "/video.wav" in paths)
        // Stops and releases the player so it does not outlive the test.
        stopAndReleaseRenderer(renderer)
    }

    @Test
    fun selectorTriesHtmlThenVpaidThenNativeVideoAndRefusesAnAdWithNone() {
        fun ad(fields: String) = SASAdResponseParserImpl.parseMainAd(JSONObject("""{"ad":{"androidAdapterClassName":"A"$fields}}"""))
        // With both html and a videoUrl present, the HTML renderer is chosen.
        assertTrue(select(ad(""","html":"<p>ad</p>","native":{"videoUrl":"http://localhost/v.mp4"}""")) is SASHtmlAdRenderer)
        // This videoUrl, a .js script, is taken by the VPAID renderer rather than native video.
        assertTrue(select(ad(""","native":{"videoUrl":"http://localhost/creative.js"}""")) is SASVpaidAdRenderer)
        // With neither html nor native fields, selection throws SASInvalidAdException.
        assertTrue(runCatching { select(ad("")) }.exceptionOrNull() is SASInvalidAdException)
    }
}
