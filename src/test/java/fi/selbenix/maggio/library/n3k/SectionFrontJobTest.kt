package fi.selbenix.maggio.library.n3k

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.webkit.WebView
import com.callara.displaysdk.ad.banner.SASBannerView
import com.callara.displaysdk.util.SASConfiguration
import fi.selbenix.maggio.library.ads.BannerAdView
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.oneColumnNewsLayouts
import fi.selbenix.maggio.library.news.News3000Fragment
import fi.selbenix.maggio.library.news.NewsItemView
import fi.selbenix.maggio.library.waitFor
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J2: a news tab's section front shows its feed's articles, laid out by the layouts asset that the
 * appconfig names in its asset pack, and its ad slots with the ads of the ad provider config's server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class SectionFrontJobTest {
    private val app = RunningApp(
        """{"analytics_configuration": {}, "asset_pack_manifest_url": "BASE/assetpack/manifest.json",
            "news_layouts_asset": "layouts.json", "ad_provider_config": {"smart": {"site_id": 7, "base_url": "BASE/ads"}},
            "tabs_configuration": [{"identifier": "front", "name": "Front", "news_feed": {"url": "BASE/feed"}}]}"""
    )

    @After
    fun stop() = app.close()

    private val feed = """{"section":{"name":"Front"},"articles":[
        {"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d01","publisher_id":"p1","title":"One","list_layout_style":"plain"},
        {"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d02","publisher_id":"p2","title":"Two","list_layout_style":"plain"},
        {"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d03","publisher_id":"p3","title":"Three","list_layout_style":"plain"}]}"""

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun newsItems(view: View): List<NewsItemView> = when (view) {
        is NewsItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { newsItems(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theNewsTabLaysItsFeedOutWithTheAssetsLayouts() {
        app.serve("/assetpack/manifest.json") { 200 to """{"files":[{"url":"layouts.json","path":"layouts.json","hash":"l1"}]}""" }
        app.serve("/assetpack/layouts.json") { 200 to oneColumnNewsLayouts }
        app.serve("/feed") { 200 to feed }
        val activity = app.launch().get()

        // Each article is a laid-out item of the tab's section front.
        waitFor("the section front's three articles") {
            fragments(activity.supportFragmentManager).filterIsInstance<News3000Fragment>().singleOrNull()?.view
                ?.let(::newsItems)?.takeIf { it.size == 3 }
        }
    }

    private fun <T : View> viewsOf(type: Class<T>, view: View): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewsOf(type, group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theFrontShowsTheAdServersAdInOneSlotAndLeavesTheSlotWithoutAnAdEmpty() {
        // The ad SDK's setup is process-wide: this app's ad server must count, not an earlier test's.
        SASConfiguration.isConfigured = false
        val requests = Collections.synchronizedList(mutableListOf<String>())
        app.serve("/ads") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString().also { requests += it }
            200 to if (body.contains(""""pageId":12""")) """{"ad":{"androidAdapterClassName":"Banner","formatType":1,"html":"<p>ad</p>","portraitWidth":300,"portraitHeight":250}}""" else ""
        }
        val banner = """{"conditional":{"atom":{"ref":{"name":["true",false]}}},"content":{"bindings":[],"squeezeOrder":[],"columnSpan":{"atom":{"number":1}},"content":{"content":[]}}}"""
        app.serve("/assetpack/manifest.json") { 200 to """{"files":[{"url":"layouts.json","path":"layouts.json","hash":"l2"}]}""" }
        app.serve("/assetpack/layouts.json") { 200 to oneColumnNewsLayouts.replace(""""bannerLayouts":[]""", """"bannerLayouts":[$banner]""") }
        fun slot(n: Int) = """{"list_layout_style":"ad","ad_provider":"smart","id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2e0$n",
            "ad_data":{"alternatives":[{"page_id":1$n,"format_id":22}]}}"""
        app.serve("/feed") { 200 to feed.replace(""""articles":[""", """"articles":[${slot(2)},${slot(3)},""") }
        val activity = app.launch().get()

        val front = { fragments(activity.supportFragmentManager).filterIsInstance<News3000Fragment>().singleOrNull()?.view }
        val slots = waitFor("the front's two ad slots") { front()?.let { viewsOf(BannerAdView::class.java, it) }?.takeIf { it.size == 2 } }
        val ad = waitFor("the served ad") { viewsOf(SASBannerView::class.java, slots[0]).singleOrNull()?.takeIf { it.getChildAt(0) is WebView } }
        // The slot grows to the ad: 300:250 over the front's width.
        waitFor("the slot's height") { (ad.parent.parent as View).height.takeIf { it > 0 } }
        waitFor("the other slot's placement asked") { requests.any { it.contains(""""siteId":7""") && it.contains(""""pageId":13""") }.takeIf { it } }
        assertEquals(0, slots[1].childCount)
    }
}
