package fi.selbenix.maggio.library

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.selbenix.common.webview.WebViewJavascriptInterface
import fi.selbenix.maggio.library.news.NewsItemView
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.LibraryActivity
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * J1: the app starts. Its launcher activity brings the app to the foreground, which fetches the
 * appconfig and its asset pack from the distribution service (the backend stand-in serving the
 * sample folder, stubs/backend/sample, here) and builds the
 * app from them; the activity then drops its launch overlay and shows the tabs that the appconfig
 * configures.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class LibraryStartTest {
    private val sample = File(System.getProperty("repo.root"), "stubs/backend/sample")
    private val backend = Backend(sample)
    private var appconfig = File(sample, "appconfig.json").readText()
    private var appconfigRequests = 0

    @Before
    fun serveAppconfig() {
        // The sample's appconfig, as each test changes it; its asset pack and feed come from the sample folder.
        backend.serve("/dist") { exchange ->
            appconfigRequests++
            val body = appconfig.replace("BASE", backend.base).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    @After
    fun stopServer() = backend.close()

    /** The app's start: the process comes up and the launcher activity is opened. */
    private fun launch(): LibraryActivity {
        startProcess(backend)
        return Robolectric.buildActivity(LibraryActivity::class.java, launcherIntent()).setup().get()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun LibraryActivity.tabs() = findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)!!.menu

    private fun LibraryActivity.launchOverlayGone() = findViewById<View>(R.id.launch_overlay)!!.visibility == View.GONE

    @Test
    fun theLauncherActivityShowsTheTabsOfTheServedAppconfig() {
        val activity = launch()
        waitUntil { activity.tabs().size() > 0 && activity.launchOverlayGone() }

        val tabs = activity.tabs()
        assertEquals(listOf("Uutiset", "Urheilu"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        // The launch overlay (the splash) is gone once the consent and welcome steps are through.
        assertTrue(activity.launchOverlayGone())
        // Each tab's icon is the asset pack's image of its name.
        (0 until tabs.size()).forEach { assertTrue(tabs.getItem(it).icon is BitmapDrawable) }
    }

    @Test
    fun theConsentPageAsksFirstAndItsChoiceIsKept() {
        appconfig = appconfig.replaceFirst("{", """{"privacy_policy": {"prompt": {"file_name": "consent.html"}},""")
        val activity = launch()
        fun consentPage(activity: LibraryActivity) = activity.supportFragmentManager.findFragmentByTag("privacy consent")
        waitUntil { consentPage(activity)?.view?.findWebView() != null }
        val webView = consentPage(activity)!!.view!!.findWebView()!!
        assertTrue(activity.launchOverlayGone())

        // The page's choice, as its script posts it.
        val bridge = shadowOf(webView).getJavascriptInterface("RichieAndroidJSI") as WebViewJavascriptInterface
        bridge.postMessage("""{"payload": {"accepted_keys": ["analytics"]}}""", "1", "richie.setConsent")
        waitUntil { consentPage(activity) == null && activity.tabs().size() > 0 }
        assertNull(consentPage(activity))
        assertEquals(2, activity.tabs().size())
        assertEquals(listOf("analytics"), Provider.async!!.privacyPolicyConsent!!.acceptedKeys)

        // The next start goes straight to the tabs.
        val next = launch()
        waitUntil { next.tabs().size() > 0 && next.launchOverlayGone() }
        assertTrue(next.launchOverlayGone())
        assertNull(consentPage(next))
    }

    @Test
    fun theWelcomeScreenShowsOnceBeforeTheTabs() {
        appconfig = appconfig.replaceFirst("{", """{"show_on_launch": [{"asset": "welcome.html", "identifier": "welcome"}],""")
        val activity = launch()
        val container = activity.findViewById<ViewGroup>(R.id.m_library_fragment_container)!!
        waitUntil { container.findWebView() != null }
        val webView = container.findWebView()!!
        // The web view draws the page; the launch overlay then gives way to it.
        shadowOf(webView).webViewClient.onPageCommitVisible(webView, "https://app.local/")
        waitUntil { activity.launchOverlayGone() }
        assertTrue(activity.launchOverlayGone())
        assertTrue(webView.isShown)

        // The page's skip link.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "maggio-callback://app/skip-screen")
        waitUntil { container.findWebView() == null }
        assertNull(container.findWebView())
        assertEquals(2, activity.tabs().size())

        val next = launch()
        waitUntil { next.tabs().size() > 0 && next.launchOverlayGone() }
        assertNull(next.findViewById<ViewGroup>(R.id.m_library_fragment_container)!!.findWebView())
    }

    /** A fresh appconfig replaces the running app, and opens the library again, only where it asks for that. */
    @Test
    fun aFreshAppconfigRestartsTheAppOnlyWhenItAsksForIt() {
        val activity = launch()
        waitUntil { activity.tabs().size() > 0 }
        val app = RuntimeEnvironment.getApplication() as LibraryApplication
        val first = Provider.async
        fun comeBack() {
            val requests = appconfigRequests
            app.onAppToBackground()
            app.onAppToForeground()
            waitUntil { appconfigRequests > requests && Provider.async != null }
        }

        comeBack()
        repeat(25) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(Provider.async === first)

        appconfig = appconfig.replaceFirst("{", """{"enable_android_appconfig_change_restart": true,""")
        comeBack()
        waitUntil { Provider.async !== first }
        assertTrue(Provider.async !== first)
        assertEquals(LibraryActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    /** The launch screen's bar fills, one unit per launch step, as the start goes through its steps. */
    @Test
    fun theLaunchScreensBarFillsAsTheStepsComplete() {
        val activity = launch()
        val bar = activity.findViewById<ProgressBar>(R.id.launch_activity_progress_bar)!!
        waitUntil { bar.progress > 0 }
        assertTrue(!bar.isIndeterminate && bar.progress > 0 && bar.width > bar.height)
    }

    /**
     * A news tab beside a books tab, without tab groups. The app asks for the news feed as it is built (as its
     * activity starts) and again as the front shows (as the activity resumes). The first answer's status comes at
     * once and its body once the second request is on its way; the second answer comes after the app has had the
     * first. The news tab keeps its place, and the front shows the feed's articles.
     */
    @Test
    fun theNewsTabKeepsItsPlaceWhileItsFeedIsAskedForAgain() {
        appconfig = """{"android_url_interception_prefix": "https://app.local", "analytics_configuration": {},
            "asset_pack_manifest_url": "BASE/assetpack/manifest.json", "news_layouts_asset": "layouts.json", "books": {},
            "tabs_configuration": [{"identifier": "valley", "name": "Valley", "news_feed": {"url": "BASE/valley"}},
                {"identifier": "shelf", "name": "Shelf", "books_tab": {"type": "composition", "content_name": "shelf"}}]}"""
        val feed = File(sample, "feed.json").readBytes()
        val requests = AtomicInteger()
        val secondAsked = CountDownLatch(1)
        val secondAnswers = CountDownLatch(1)
        backend.serve("/valley") { exchange ->
            val first = requests.incrementAndGet() == 1
            if (!first) secondAsked.countDown()
            thread {
                if (!first) secondAnswers.await(10, TimeUnit.SECONDS)
                exchange.sendResponseHeaders(200, feed.size.toLong())
                if (first) secondAsked.await(10, TimeUnit.SECONDS)
                exchange.responseBody.use { it.write(feed) }
            }
        }
        startProcess(backend)
        val library = Robolectric.buildActivity(LibraryActivity::class.java, launcherIntent()).create().start()
        waitUntil { requests.get() == 1 }
        Thread.sleep(300) // the first answer's status reaches the app
        val activity = library.postCreate(null).resume().visible().get()
        waitUntil { requests.get() == 2 }
        // The app has the first answer, its pages laid out, before the second comes.
        repeat(25) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(20) }
        secondAnswers.countDown()
        val pager = views(activity.window.decorView).filterIsInstance<ViewPager>().single()
        waitUntil { views(pager).count { it is NewsItemView } == 2 }
        repeat(25) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(20) }
        assertEquals(listOf("Valley", "Shelf", "Settings"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        assertEquals(2, views(pager).count { it is NewsItemView })
    }

    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }
}
