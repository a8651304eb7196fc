package fi.selbenix.smartads

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.callara.displaysdk.ad.banner.SASBannerView
import com.callara.displaysdk.util.SASConfiguration
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.AdViewProviderOptions
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An ad slot asks the registry's Smartads provider for a view, loads it and shows the served ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmartadsAdSlotTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private var request = ""

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            request = exchange.requestBody.readBytes().decodeToString()
            val bytes = """{"ad":{"androidAdapterClassName":"Banner","formatType":1,"html":"<p>ad</p>","portraitWidth":300,"portraitHeight":250}}""".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun slotShowsTheAdOfTheAlternativeThatFitsItsWidth() {
        SASConfiguration.isConfigured = false
        val registry = AdViewProviderRegistry(null)
        registry.registerAdProvider(
            SmartadsAdViewProvider.AD_PROVIDER_ID,
            SmartadsAdViewProvider("""{"smart":{"site_id":7,"base_url":"http://127.0.0.1:${server.address.port}/ads"}}""")
        )
        registry.updateContext(context, context)
        val settings = """{"alternatives":[{"page_id":11,"format_id":21,"max_width":299},{"page_id":12,"format_id":22,"min_width":300}]}"""

        val container = registry.createAdView("smart", settings, 320, 0, false, AdViewProviderOptions(null))!!
        assertNull(registry.createAdView("smart", settings, 320, 0, true, AdViewProviderOptions(null)))
        assertNull(registry.createAdView("smart", settings.replace("\"min_width\":300", "\"min_width\":400"), 320, 0, false, AdViewProviderOptions(null)))
        var loaded = false
        container.load { loaded = true }
        val end = System.currentTimeMillis() + 10_000
        while (!loaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertTrue(loaded)
        val banner = container.view as SASBannerView
        assertTrue(banner.getChildAt(0) is WebView)
        // 320 dp wide at 300:250 is 267 dp high (rounded up).
        assertEquals((267 * context.resources.displayMetrics.density).toInt(), banner.layoutParams.height)
        assertTrue(request.contains(""""siteId":7""") && request.contains(""""pageId":12""") && request.contains(""""formatId":22"""))
    }
}
