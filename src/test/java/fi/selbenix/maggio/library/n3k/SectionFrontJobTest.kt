package fi.selbenix.maggio.library.n3k

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.webkit.WebView
import com.callara.displaysdk.ad.banner.SASBannerView
import com.callara.displaysdk.util.SASConfiguration
import com.sun.net.httpserver.HttpServer
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ads.BannerAdView
import fi.selbenix.maggio.library.n4k.News4000Fragment
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.oneColumnNewsLayouts
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.online
import fi.selbenix.maggio.library.tap
import fi.selbenix.maggio.library.news.News3000Fragment
import fi.selbenix.maggio.library.news.NewsItemView
import fi.selbenix.maggio.library.waitFor
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J2: a news tab's section front shows its feed's articles, laid out by the layouts asset that the
 * appconfig names in its asset pack (or by the appconfig's n4k layout bundle), and its ad slots: those of
 * the ad provider config's server, and the app's own ("richie") slots, which the ad manager's selector
 * fills.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class SectionFrontJobTest {
    private var app: RunningApp? = null
    private var feedServer: HttpServer? = null

    @After
    fun stop() {
        app?.close()
        feedServer?.stop(0)
    }

    private val feed = """{"section":{"name":"Front"},"articles":[
        {"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d01","publisher_id":"p1","title":"One","list_layout_style":"plain"},
        {"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d02","publisher_id":"p2","title":"Two","list_layout_style":"plain"},
        {"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d03","publisher_id":"p3","title":"Three","list_layout_style":"plain"}]}"""

    /** The appconfig with a news tab on [feedUrl], its layouts asset and the ad provider config; [extra] adds keys. */
    private fun start(assets: Map<String, String>, extra: String = "", feedUrl: String = "BASE/feed") = RunningApp(
        """{"analytics_configuration": {}, "asset_pack_manifest_url": "BASE/assetpack/manifest.json", $extra
            "news_layouts_asset": "layouts.json", "ad_provider_config": {"smart": {"site_id": 7, "base_url": "BASE/ads"}},
            "tabs_configuration": [{"identifier": "front", "name": "Front", "news_feed": {"url": "$feedUrl"}}]}"""
    ).also { app ->
        this.app = app
        val files = assets.entries.joinToString(",") { (name, text) -> """{"url":"$name","path":"$name","hash":"${text.hashCode()}"}""" }
        app.serve("/assetpack/manifest.json") { 200 to """{"files":[$files]}""" }
        assets.forEach { (name, text) -> app.serve("/assetpack/$name") { 200 to text } }
    }

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun newsItems(view: View): List<NewsItemView> = when (view) {
        is NewsItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { newsItems(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> viewsOf(type: Class<T>, view: View): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewsOf(type, group.getChildAt(it)) } } ?: emptyList())

    private fun frontView(activity: LibraryActivity): View? =
        fragments(activity.supportFragmentManager).singleOrNull { it is News3000Fragment || it is News4000Fragment }?.view

    /** An ad slot of the feed: its provider and ad data. */
    private fun slot(n: Int, provider: String, data: String) =
        """{"list_layout_style":"ad","ad_provider":"$provider","id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2e0$n","ad_data":$data}"""

    private fun feedWithSlots(vararg slots: String) = feed.replace(""""articles":[""", """"articles":[${slots.joinToString(",")},""")

    @Test
    fun theNewsTabLaysItsFeedOutWithTheAssetsLayouts() {
        val app = start(mapOf("layouts.json" to oneColumnNewsLayouts))
        app.serve("/feed") { 200 to feed }
        val activity = app.launch().get()

        // Each article is a laid-out item of the tab's section front.
        val items = waitFor("the section front's three articles") { frontView(activity)?.let(::newsItems)?.takeIf { it.size == 3 } }
        // Laid out, the front stays: while nothing changes, its items are not built again.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(items, frontView(activity)?.let(::newsItems))
    }

    /** The tab that shows at the start is active with no page change: its shown article's beacon is asked. */
    @Test
    fun aShownArticlesImpressionBeaconIsAsked() {
        val app = start(mapOf("layouts.json" to oneColumnNewsLayouts))
        val beacons = Collections.synchronizedList(mutableListOf<String>())
        app.serve("/beacon") { exchange -> beacons += exchange.requestURI.path; 200 to "" }
        app.serve("/feed") { 200 to feed.replace(""""title":"One",""", """"title":"One","impression_beacons":["${app.base}/beacon"],""") }
        app.launch().get()

        waitFor("the shown article's impression beacon") { beacons.takeIf { it.isNotEmpty() } }
    }

    @Test
    fun scrollingOnAsksEachShownArticlesImpressionBeaconOnce() {
        val app = start(mapOf("layouts.json" to oneColumnNewsLayouts))
        val beacons = Collections.synchronizedList(mutableListOf<String>())
        app.serve("/beacon") { exchange -> beacons += exchange.requestURI.path; 200 to "" }
        // Forty articles, more than a screen, each with a beacon of its own.
        val articles = (10..49).joinToString(",") {
            """{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d$it","publisher_id":"p$it","title":"A$it","list_layout_style":"plain","impression_beacons":["${app.base}/beacon/$it"]}"""
        }
        app.serve("/feed") { 200 to """{"section":{"name":"Front"},"articles":[$articles]}""" }
        val activity = app.launch().get()

        val items = waitFor("the section front's articles") { frontView(activity)?.let(::newsItems)?.takeIf { it.isNotEmpty() } }
        // The front settles past the visible articles' 300 ms debounce.
        fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        waitFor("the shown articles' beacons") { beacons.takeIf { it.isNotEmpty() } }
        settle()
        // Scrolled on twice by three articles: each time the articles that come into view are asked for.
        val scrollView = frontView(activity)!!.findViewById<NestedScrollView>(R.id.m_n3k_content_scroll_view)!!
        for (step in 1..2) {
            val asked = beacons.size
            scrollView.scrollTo(0, step * 3 * items[0].height)
            waitFor("the beacons of the articles scrolled into view") { beacons.takeIf { it.size > asked } }
            settle()
        }
        assertEquals(beacons.distinct(), beacons.toList())
    }

    /**
     * The launch's refresh of the feeds beside a tab whose feed skips its refresh while hidden: that feed
     * answers with no feed, and the refresh (the library's loading indicator) ends once the shown tab's feed is in.
     */
    @Test
    fun theLaunchsRefreshEndsBesideAHiddenTabThatSkipsItsFeed() {
        val app = RunningApp(
            """{"analytics_configuration": {}, "asset_pack_manifest_url": "BASE/assetpack/manifest.json", "news_layouts_asset": "layouts.json",
                "tabs_configuration": [{"identifier": "front", "name": "Front", "news_feed": {"url": "BASE/feed"}},
                    {"identifier": "later", "name": "Later", "news_feed": {"url": "BASE/later", "send_authorization_header": true, "skip_authenticated_hidden_refresh": true}}]}"""
        ).also { this.app = it }
        app.serve("/assetpack/manifest.json") { 200 to """{"files":[{"url":"layouts.json","path":"layouts.json","hash":"l1"}]}""" }
        app.serve("/assetpack/layouts.json") { 200 to oneColumnNewsLayouts }
        // The shown tab's feed comes once the refresh is seen running.
        val answer = CountDownLatch(1)
        app.serve("/feed", inThread = true) { answer.await(10, TimeUnit.SECONDS); 200 to feed }
        app.serve("/later") { 200 to feed }
        val indicator = app.launch().get().findViewById<SwipeRefreshLayout>(R.id.m_remote_data_loading_indicator)!!

        waitFor("the launch's refresh") { indicator.isRefreshing.takeIf { it } }
        answer.countDown()
        waitFor("the end of the launch's refresh") { (!indicator.isRefreshing).takeIf { it } }
    }

    @Test
    fun tappingAnAnchorOfTheFrontOpensNothing() {
        // Each article is an anchor "top", and a tap on one goes to "#top".
        val anchored = oneColumnNewsLayouts.replace(""""content":{"bindings":[]""", """"content":{"anchor":{"atom":{"string":"top"}},"tapTarget":{"atom":{"string":"#top"}},"bindings":[]""")
        val app = start(mapOf("layouts.json" to anchored))
        app.serve("/feed") { 200 to feed }
        val activity = app.launch().get()

        val items = waitFor("the section front's three articles") { frontView(activity)?.let(::newsItems)?.takeIf { it.size == 3 } }
        tap(items[1])
        shadowOf(Looper.getMainLooper()).idle()
        // The front scrolls to the anchor; "#top" is no link to open.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * The front's two slots of the ad provider config's server: the server answers one placement
     * with an ad, late (2.5 s, as a real server may), which the slot shows and grows to, and the other
     * at once with none, which stays empty and is not asked again. Gives the activity and the ad's view.
     */
    private fun smartSlotsShowTheServedAd(app: RunningApp): Pair<LibraryActivity, SASBannerView> {
        // The ad SDK's setup is process-wide: this app's ad server must count, not an earlier test's.
        SASConfiguration.isConfigured = false
        val requests = Collections.synchronizedList(mutableListOf<String>())
        app.serve("/ads", inThread = true) { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString().also { requests += it }
            if (body.contains(""""pageId":12""")) Thread.sleep(2_500)
            200 to if (body.contains(""""pageId":12""")) """{"ad":{"androidAdapterClassName":"Banner","formatType":1,"html":"<p>ad</p>","portraitWidth":300,"portraitHeight":250}}""" else ""
        }
        app.serve("/feed") {
            200 to feedWithSlots(slot(2, "smart", """{"alternatives":[{"page_id":12,"format_id":22}]}"""), slot(3, "smart", """{"alternatives":[{"page_id":13,"format_id":22}]}"""))
        }
        val activity = app.launch().get()

        val slots = waitFor("the front's two ad slots") { frontView(activity)?.let { viewsOf(BannerAdView::class.java, it) }?.takeIf { it.size == 2 } }
        val ad = waitFor("the served ad") { slots.firstNotNullOfOrNull { slot -> viewsOf(SASBannerView::class.java, slot).singleOrNull() }?.takeIf { it.getChildAt(0) is WebView } }
        // The slot grows to the ad: 300:250 over the front's width.
        waitFor("the ad's height") { ad.height.takeIf { it > 0 } }
        waitFor("the other slot's placement asked") { requests.any { it.contains(""""siteId":7""") && it.contains(""""pageId":13""") }.takeIf { it } }
        assertEquals(1, slots.count { it.childCount == 0 })
        // Its empty answer came 2.5 s before the ad; the front's layout passes since then did not ask again.
        assertEquals(1, requests.count { it.contains(""""pageId":13""") })
        return activity to ad
    }

    @Test
    fun theFrontShowsTheAdServersAdInOneSlotAndLeavesTheSlotWithoutAnAdEmpty() {
        val banner = """{"conditional":{"atom":{"ref":{"name":["true",false]}}},"content":{"bindings":[],"squeezeOrder":[],"columnSpan":{"atom":{"number":1}},"content":{"content":[]}}}"""
        val (activity, ad) = smartSlotsShowTheServedAd(start(mapOf("layouts.json" to oneColumnNewsLayouts.replace(""""bannerLayouts":[]""", """"bannerLayouts":[$banner]"""))))
        // The ad's row grows to the ad and the articles move below it, and stay so as the front lays itself out again.
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        var laidOut = 0
        waitFor("the ad's row at the ad's height above the articles") {
            val rows = frontView(activity)?.let(::newsItems).orEmpty()
            val adRow = rows.singleOrNull { viewsOf(SASBannerView::class.java, it).isNotEmpty() }
            val articles = rows.filter { viewsOf(BannerAdView::class.java, it).isEmpty() }
            val ok = adRow != null && adRow.height >= ad.height && articles.size == 3 && articles.all { top(it) >= top(adRow) + adRow.height }
            laidOut = if (ok) laidOut + 1 else 0
            (laidOut >= 10).takeIf { it }
        }
    }

    @Test
    fun anN4kFrontShowsTheAdServersAdInItsBannerSlot() {
        // The n4k bundle puts each ad item of the feed in a banner view, one under the other.
        val bundle = """
            globalThis.N4KLayoutApp = {
              layoutFeed: function (context, args) {
                var ads = args.feed.articles.filter(function (item) { return item.list_layout_style == "ad"; });
                var rows = ads.map(function (item, i) {
                  return { kind: "bannerAdView", frame: { origin: { x: 0, y: i * 100 }, size: { width: context.viewSize.width, height: 100 } },
                           ad: { provider: item.ad_provider, data: item.ad_data, slotIndex: i } };
                });
                return { frame: { origin: { x: 0, y: 0 }, size: { width: context.viewSize.width, height: rows.length * 100 } }, subviews: rows };
              }
            };
        """.trimIndent()
        smartSlotsShowTheServedAd(start(mapOf("layouts.json" to oneColumnNewsLayouts, "n4k.js" to bundle), """"news4000_asset": "n4k.js","""))
    }

    /**
     * The app's own slots: the ad manager of the appconfig's ads identifier downloads the selector
     * and the ad packages it lists; the slot that the selector gives an ad gets the ad's view.
     */
    @Test
    // Its own sandbox: the SDK config and the ad manager are process-wide, and an earlier app test's stay.
    @Config(instrumentedPackages = ["fi.selbenix.richieslotjobtest"])
    fun theFrontsRichieSlotTakesTheSelectorsAd() {
        // The feed comes from a server of its own, once the ad manager has its slot ads.
        val feedServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { this.feedServer = it }
        val app = start(mapOf("layouts.json" to oneColumnNewsLayouts.replace(""""bannerLayouts":[]""",
            """"bannerLayouts":[{"conditional":{"atom":{"ref":{"name":["true",false]}}},"content":{"bindings":[],"squeezeOrder":[],"columnSpan":{"atom":{"number":1}},"content":{"content":[]}}}]""")),
            """"ads_identifier": "front-ads",""", "http://127.0.0.1:${feedServer.address.port}/feed")
        var packageAsked = false
        app.serve("/dist/ads") { exchange ->
            200 to if (exchange.requestURI.path.endsWith("/adSelector")) """
                var adSelector = { getInstance: function() { return {
                  getAdList: function() { return [{ uuid: "0b4f3c0e-7d7c-4c5e-9a43-1f5b7e2c9d11", id: "ad1", url: "${app.base}/adpack/ad1.zip" }]; },
                  getAd: function(p) { return p.slotName.indexOf("top") >= 0 ? { id: "ad1" } : null; },
                  enableAd: function(id) {}, didShowAdForSlot: function(id, slot) {}, didNotShowAdForSlot: function(id, slot) {},
                  getState: function() { return "{}"; }, setState: function(s) {}
                }; } };""" else ""
        }
        app.serveBytes("/adpack/ad1.zip") {
            packageAsked = true
            ByteArrayOutputStream().also { bytes ->
                ZipOutputStream(bytes).use { zip -> zip.putNextEntry(ZipEntry("index.html")); zip.write("<html>ad</html>".toByteArray()); zip.closeEntry() }
            }.toByteArray()
        }
        feedServer.createContext("/feed") { exchange ->
            val end = System.currentTimeMillis() + 20_000
            while (!(packageAsked && Provider.adManager.get()?.isDownloadingSlotAds() == false) && System.currentTimeMillis() < end) Thread.sleep(20)
            val body = feedWithSlots(slot(2, "richie", """{"slot":"top"}"""), slot(3, "richie", """{"slot":"bottom"}""")).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        feedServer.start()
        // The ads SDK downloads its config only online.
        online()
        val activity = app.launch().get()

        // Only the slot with the selector's ad has an ad view; the other is left out.
        waitFor("the front's articles") { frontView(activity)?.let(::newsItems)?.takeIf { it.size >= 3 } }
        val slots = waitFor("the richie slot") { frontView(activity)?.let { viewsOf(BannerAdView::class.java, it) }?.takeIf { it.isNotEmpty() } }
        assertEquals(1, slots.size)
        assertTrue(packageAsked)
    }
}
