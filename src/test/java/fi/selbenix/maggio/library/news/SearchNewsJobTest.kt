/*
 * Runs the real app under Robolectric against local HTTP servers and drives its search tab. Each
 * test serves the app configuration, an asset pack holding the layouts, a front feed and a search
 * endpoint. It then waits for the tabs, selects the search tab, finds the SearchView and submits
 * queries. The first test checks that one query reaches the search URL encoded and that its two
 * results are laid out. The second checks that a late answer to an earlier query does not replace
 * the newer results, and that after clearing, a refresh runs an empty query instead of the last
 * one.
 */
package fi.selbenix.maggio.library.news

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.online
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.LibraryActivity
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** J15: news search in the running app's search tab, its feed from a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class SearchNewsJobTest {
    /**
     * The server binds to loopback on port 0 so the system picks a free port, and base reads that
     * port back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base get() = "http://${server.address.hostString}:${server.address.port}"
    /**
     * Server handler threads append to this list, so every access is synchronized on it.
     */
    private val queries = mutableListOf<String?>()

    // The n3k layouts: each article a 100 high rectangle, in one column.
    private val always = """{"atom":{"ref":{"name":["true",false]}}}"""
    private fun num(v: Int) = """{"atom":{"number":$v}}"""
    /**
     * A single always-true article layout gives each article a 100-high rectangle spanning one
     * column. The screen is one column 300 wide with a 20 separator and no sides, so the list gets
     * one row per result.
     */
    private val layouts = """{"enable":true,"articleLayouts":[{"conditional":$always,"content":{"bindings":[],"squeezeOrder":[],
        |"columnSpan":${num(1)},"content":{"content":[{"rectangle":{"height":${num(100)}}}]}}}],"fragmentLayouts":[],"titleLayouts":[],
        |"bannerLayouts":[],"colors":[],"fonts":[],"textStyles":{},"conditionalDateFormats":{},"bindings":[],"templates":[],
        |"layoutModifiers":{"forceUniformHeight":[],"forceUniformHeightInCarousel":false},
        |"screenLayouts":[{"conditional":$always,"content":{"columns":{"width":${num(300)},"separator":${num(20)},"sides":${num(0)}}}}]}""".trimMargin()
    /**
     * Kept so that teardown can pause, stop and destroy the activity before the server goes down.
     */
    private var activity: ActivityController<LibraryActivity>? = null

    @After
    fun stop() {
        activity?.pause()?.stop()?.destroy()
        server.stop(0)
    }

    /**
     * Polls the condition and fails after 20 s. Each round advances the paused main looper by 16
     * ms so posted UI work runs, then sleeps 10 ms so background threads can make progress.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
    }

    /**
     * Searches the view tree depth-first and returns the first SearchView it finds, or null.
     */
    private fun searchView(view: View): SearchView? = when (view) {
        is SearchView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { searchView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aQueryFetchesTheSearchFeedOfTheTemplateAndListsTheResults() {
        // There are two tab groups. The second has no tabs of its own but has a search_base_url,
        // and its {{query}} placeholder receives the typed text.
        val appconfig = """{"tabs_configuration":[{"identifier":"front","name":"Front","news_feed":{"url":"$base/feeds/front"}}],
            |"tab_groups":[{"name":"News","icon":"news","tabs":["front"]},{"name":"Search","icon":"search","search_base_url":"$base/search?q={{query}}"}],
            |"analytics_configuration":{},"ads_identifier":"news","news":{},"news_layouts_asset":"layouts.json",
            |"asset_pack_manifest_url":"$base/pack/manifest.json",
            |"bookshelf_list":{"base_url":"$base/lists","list_ids":{"saved-articles":"saved"}}}""".trimMargin()
        val feed = """{"section":{"name":"Results"},"articles":[{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d01",
            |"publisher_id":"a1","title":"Harbour opens","list_layout_style":"featured","original_index":0},
            |{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d02","publisher_id":"a2","title":"Sea rises","list_layout_style":"featured","original_index":1}]}""".trimMargin()
        // Serves the app configuration at two paths. Only /search records its raw query string.
        server.createContext("/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/", "/sdk/fi.selbenix.maggio.library.standalone/appconfig.json" -> appconfig
                "/feeds/front" -> feed
                "/pack/manifest.json" -> """{"files":[{"url":"layouts.json","path":"layouts.json","hash":"h1","size":${layouts.length}}]}"""
                "/pack/layouts.json" -> layouts
                "/search" -> feed.also { synchronized(queries) { queries += exchange.requestURI.rawQuery } }
                else -> null
            }?.toByteArray()
            // HttpServer reads a length of -1 as no response body, so unknown paths get an empty
            // 404.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication() as LibraryApplication
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        online()
        // Points the distribution service endpoint at the local server, so the app's configuration
        // request is answered there.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, base).commit()
        // The app's providers are process-wide: an earlier test's app must not count as this one.
        Provider.async = null
        app.onAppToForeground()
        // The test waits for the app to set Provider.async again before building the activity.
        waitFor("the app's start") { Provider.async != null }
        val activity = Robolectric.buildActivity(LibraryActivity::class.java).setup().also { this.activity = it }.get()

        // The search tab's fragment is ready for a query once its controller has set up the search box.
        val tabBar = activity.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)!!
        waitFor("the tabs") { tabBar.menu.size() == 2 }
        // Item 1 is the Search group, the second of the two configured tab groups.
        tabBar.selectedItemId = tabBar.menu.getItem(1).itemId
        val hint = activity.getString(R.string.ui_news_search_hint)
        // A matching hint is the sign that the search tab's fragment has set up its box and will
        // accept a query.
        waitFor("the search box") { searchView(activity.window.decorView)?.queryHint == hint }
        val searchView = searchView(activity.window.decorView)!!
        // The results list is found under the SearchView's grandparent, not in the whole window.
        val list = (searchView.parent.parent as View).findViewById<View>(R.id.m_n3k_content_view)!!
        searchView.setQuery("harbour & sea", true)

        // The two results are laid out in the list, one row each (the layouts give each article a whole row).
        waitFor("the results") { (list as ViewGroup).childCount == 2 }
        // Exactly one request arrived, with the space sent as "+" and "&" as %26.
        assertEquals(listOf("q=harbour+%26+sea"), queries)
    }

    @Test
    fun anEarlierSearchAnsweredLateAndAClearedSearchBringNoResultsBack() {
        // Holds back the answer to "a" until the test has seen the answer to "b".
        val late = CountDownLatch(1)
        // The id and the publisher id both end in n, so stories 1 to 3 stay distinct.
        val story = { n: Int -> """{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d0$n","publisher_id":"a$n","title":"Story $n","list_layout_style":"featured"}""" }
        RunningApp("""{"tabs_configuration":[{"identifier":"front","name":"Front","news_feed":{"url":"BASE/feeds/front"}}],
            |"tab_groups":[{"name":"News","icon":"news","tabs":["front"]},{"name":"Search","icon":"search","search_base_url":"BASE/search?q={{query}}"}],
            |"analytics_configuration":{},"news":{},"news_layouts_asset":"layouts.json","asset_pack_manifest_url":"BASE/pack/manifest.json"}""".trimMargin()).use { app ->
            app.serve("/pack/manifest.json") { 200 to """{"files":[{"url":"layouts.json","path":"layouts.json","hash":"h1"}]}""" }
            app.serve("/pack/layouts.json") { 200 to layouts }
            app.serve("/feeds/front") { 200 to """{"articles":[${story(3)}]}""" }
            // "a" finds two stories but is answered only after "b", which finds one; an empty query finds none.
            app.serve("/search", inThread = true) { exchange ->
                val query = exchange.requestURI.rawQuery
                synchronized(queries) { queries += query }
                // The "a" request blocks here for up to 20 s until the latch opens, which makes
                // its answer arrive after "b"'s.
                if (query == "q=a") late.await(20, TimeUnit.SECONDS)
                200 to when (query) {
                    "q=a" -> """{"articles":[${story(1)},${story(2)}]}"""
                    "q=b" -> """{"articles":[${story(3)}]}"""
                    else -> """{"articles":[]}"""
                }
            }
            online()
            val activity = app.launch().get()
            val tabBar = activity.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)!!
            waitFor("the tabs") { tabBar.menu.size() == 2 }
            tabBar.selectedItemId = tabBar.menu.getItem(1).itemId
            waitFor("the search box") { searchView(activity.window.decorView)?.queryHint == activity.getString(R.string.ui_news_search_hint) }
            val searchView = searchView(activity.window.decorView)!!
            val list = (searchView.parent.parent as View).findViewById<ViewGroup>(R.id.m_n3k_content_view)!!
            // Pumps the looper for 3 s, giving any late result time to reach the list before the
            // test checks it.
            fun settle() = System.currentTimeMillis().let { start -> waitFor("a while") { System.currentTimeMillis() > start + 3_000 } }

            searchView.setQuery("a", true)
            // "b" is submitted only after "a" has reached the server, so "a" is still in flight
            // when "b" starts.
            waitFor("the first query") { synchronized(queries) { "q=a" in queries } }
            searchView.setQuery("b", true)
            waitFor("the second query's result") { list.childCount == 1 }
            late.countDown()
            settle()
            // Without the late answer being ignored, "a"'s two stories would replace the one from
            // "b".
            assertEquals("the list after the first query's late answer", 1, list.childCount)

            // Cleared, then pulled to refresh: the last query is not run again.
            searchView.setQuery("", false)
            waitFor("the cleared list") { list.childCount == 0 }
            val refresh = list.parent.parent as SwipeRefreshLayout
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitFor("the refresh's query") { synchronized(queries) { queries.size == 3 } }
            settle()
            // The third request has an empty query ("q="), not a repeat of "q=b".
            assertEquals(listOf("q=a", "q=b", "q="), queries)
            assertEquals(0, list.childCount)
        }
    }
}
