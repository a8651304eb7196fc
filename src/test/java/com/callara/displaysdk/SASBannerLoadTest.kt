/*
 * Loads a banner against an in-process HTTP server and checks both outcomes, a served ad and an
 * empty answer. The server stores each request body and replies with whatever answer holds at that
 * moment, so the test sets the base URL and answer before each load. load() registers a listener
 * that keeps either the ad info paired with the banner's first child, or the failure exception,
 * and returns whichever arrives first.
 */
package com.callara.displaysdk

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.callara.displaysdk.ad.banner.SASBannerView
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.exception.SASNoAdException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.util.SASConfiguration
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SASBannerLoadTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * it.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private var answer = ""

    /** A local ad server: keeps each request's body and answers with [answer]. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestBody.readBytes().decodeToString())
            val bytes = answer.toByteArray()
            // A length of -1 means no response body, so an empty answer becomes a 200 with zero
            // bytes.
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun load(): Any {
        var result: Any? = null
        SASBannerView(context).apply {
            setBannerListener(object : SASBannerView.BannerListener {
                override fun onBannerAdLoaded(adInfo: SASAdInfo) { result = adInfo to getChildAt(0) }
                override fun onBannerAdFailedToLoad(exception: SASException) { result = exception }
                override fun onBannerAdClicked() = Unit
                override fun onBannerAdExpanded() = Unit
                override fun onBannerAdCollapsed() = Unit
                override fun onBannerAdRequestClose() = Unit
                override fun onBannerAdAudioStart() = Unit
                override fun onBannerAdAudioStop() = Unit
            })
            loadAd(SASAdPlacement(1, 2, 3, "section=sport"))
        }
        // Robolectric's paused main looper runs posted work only when idled, so the loop
        // alternates idling with short sleeps while the request runs on other threads. After 10
        // seconds without a result, the !! below throws.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test
    fun placementIsAskedFromTheConfiguredServerAndItsAdShown() {
        SASConfiguration.baseUrl = "http://127.0.0.1:${server.address.port}/ads"
        answer = """{"ad":{"androidAdapterClassName":"Banner","formatType":1,"html":"<p>ad</p>","portraitWidth":320,"portraitHeight":50}}"""

        val (info, view) = load() as Pair<*, *>
        // A 320 by 50 portrait size gives 320 / 50 = 6.4.
        assertEquals(6.4, (info as SASAdInfo).aspectRatio!!, 1e-9)
        assertTrue(view is WebView)
        // single() also proves that exactly one request reached the server during this load.
        assertTrue(requests.single().contains(""""keywordTargeting":"section=sport""""))
        assertTrue(requests.single().contains(""""siteId":1"""))

        // The second load sends a new request and gets an empty body back, which must end in
        // SASNoAdException.
        answer = ""
        assertTrue(load() is SASNoAdException)
    }
}
