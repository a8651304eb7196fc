package fi.selbenix.smartads

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import androidx.preference.PreferenceManager
import com.callara.displaysdk.ad.banner.SASBannerView
import com.callara.displaysdk.util.SASConfiguration
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.AdViewProviderOptions
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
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
    /** How long the server takes to answer, and how many answers it has sent. */
    @Volatile private var answerDelay = 0L
    private val answered = AtomicInteger()

    /** Answers page 14 with a 300x100 ad and any other page with a 300x250 one, each request in a thread of its own. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString().also { request = it }
            Thread.sleep(answerDelay)
            val height = if (body.contains(""""pageId":14""")) 100 else 250
            val bytes = """{"ad":{"androidAdapterClassName":"Banner","formatType":1,"html":"<p>ad</p>","portraitWidth":300,"portraitHeight":$height}}""".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            answered.incrementAndGet()
        }
        executor = Executors.newCachedThreadPool()
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun registry() = AdViewProviderRegistry(null).apply {
        SASConfiguration.isConfigured = false
        registerAdProvider(
            SmartadsAdViewProvider.AD_PROVIDER_ID,
            SmartadsAdViewProvider("""{"smart":{"site_id":7,"base_url":"http://127.0.0.1:${server.address.port}/ads"}}""")
        )
        updateContext(context, context)
    }

    /** Runs the main looper until [done], for [millis] at most. */
    private fun idleUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return done()
    }

    /** A slot's banner height for an ad of [width]x[height] in 320 dp (rounded up, as the slot does). */
    private fun heightOf(width: Int, height: Int) = (ceil(320.0 * height / width).toFloat() * context.resources.displayMetrics.density).toInt()

    @Test
    fun slotShowsTheAdOfTheAlternativeThatFitsItsWidth() {
        val registry = registry()
        val settings = """{"alternatives":[{"page_id":11,"format_id":21,"max_width":299},{"page_id":12,"format_id":22,"min_width":300}]}"""

        val container = registry.createAdView("smart", settings, 320, 0, false, AdViewProviderOptions(null))!!
        assertNull(registry.createAdView("smart", settings, 320, 0, true, AdViewProviderOptions(null)))
        assertNull(registry.createAdView("smart", settings.replace("\"min_width\":300", "\"min_width\":400"), 320, 0, false, AdViewProviderOptions(null)))
        var loaded = false
        container.load { loaded = true }

        assertTrue(idleUntil { loaded })
        val banner = container.view as SASBannerView
        assertTrue(banner.getChildAt(0) is WebView)
        // 320 dp wide at 300:250 is 267 dp high (rounded up).
        assertEquals((267 * context.resources.displayMetrics.density).toInt(), banner.layoutParams.height)
        assertTrue(request.contains(""""siteId":7""") && request.contains(""""pageId":12""") && request.contains(""""formatId":22"""))
    }

    /**
     * Two slots left while their ad calls are under way (disposed, and their containers given views again,
     * as a front that is left does) show each their own placement's ad when the front is shown again after
     * the late answers: neither takes the answer of the call that its view ran for the other.
     */
    @Test
    fun slotsLeftWhileTheirAdsAreAskedShowTheirOwnAdsOnReturn() {
        val registry = registry()
        answerDelay = 1_000
        val slots = listOf(12, 14).map { page ->
            registry.createAdView("smart", """{"alternatives":[{"page_id":$page,"format_id":22}]}""", 320, 0, false, AdViewProviderOptions(null))!!
        }
        slots.forEach { it.load {} }
        slots.forEach { it.dispose() }
        slots.forEach { it.preload {} }
        // The late answers to the calls made before leaving come in: a slot holding the other's view would take its answer.
        assertTrue(idleUntil { answered.get() == 2 })
        idleUntil(2_000) { slots.any { it.view != null } }

        var loaded = 0
        slots.forEach { it.load { loaded++ } }
        assertTrue(idleUntil { loaded == 2 })
        assertEquals(listOf(heightOf(300, 250), heightOf(300, 100)), slots.map { (it.view as SASBannerView).layoutParams.height })
    }

    /** The consent that the banner setup gives the registry before its providers register reaches the SDK's settings. */
    @Test
    fun consentGivenBeforeTheProviderRegistersReachesIt() {
        val registry = AdViewProviderRegistry(null)
        registry.onPrivacyPolicyChanged("CPtcf", "1YNN", emptyList())
        registry.registerAdProvider(SmartadsAdViewProvider.AD_PROVIDER_ID, SmartadsAdViewProvider("""{"smart":{"site_id":7,"base_url":"http://127.0.0.1/ads"}}"""))
        registry.updateContext(context, context)

        assertEquals("CPtcf", PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null))
    }
}
