package fi.selbenix.maggio.library.n3k

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.oneColumnNewsLayouts
import fi.selbenix.maggio.library.news.News3000Fragment
import fi.selbenix.maggio.library.news.NewsItemView
import fi.selbenix.maggio.library.waitFor
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J2: a news tab's section front shows its feed's articles, laid out by the layouts asset that the
 * appconfig names in its asset pack.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class SectionFrontJobTest {
    private val app = RunningApp(
        """{"analytics_configuration": {}, "asset_pack_manifest_url": "BASE/assetpack/manifest.json",
            "news_layouts_asset": "layouts.json",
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
}
