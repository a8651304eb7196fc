package fi.selbenix.maggio.library.localnews

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.oneColumnNewsLayouts
import fi.selbenix.maggio.library.news.NewsItemView
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.tap
import fi.selbenix.maggio.library.waitFor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J18: the editable feed group opens its editor page; the feeds that the page saves through
 * save_local_feed_id_list make the group's section front, whose toolbar's Edit button opens the
 * editor again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class LocalNewsJobTest {
    private val app = RunningApp(
        """{"analytics_configuration": {}, "asset_pack_manifest_url": "BASE/assetpack/manifest.json",
            "news_layouts_asset": "layouts.json",
            "tabs_configuration": [{"identifier": "north", "name": "North", "news_feed": {"url": "BASE/north"}},
                {"identifier": "south", "name": "South", "news_feed": {"url": "BASE/south"}}],
            "tab_groups": [{"name": "Mine", "icon": "mine", "feed_selection_editor_html_asset": "editor.html",
                "feed_merge_function_asset": "merge.js", "tabs": ["north", "south"]}]}"""
    )

    @After
    fun stop() = app.close()


    private fun feed(vararg ids: Int) = """{"section":{"name":"Local"},"articles":[${ids.joinToString(",") {
        """{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d0$it","publisher_id":"p$it","title":"T$it","list_layout_style":"plain"}"""
    }}]}"""

    private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun theFeedsThatTheEditorSavesMakeTheGroupsFront() {
        app.serve("/assetpack/manifest.json") {
            200 to """{"files":[{"url":"layouts.json","path":"layouts.json","hash":"l1"},{"url":"editor.html","path":"editor.html","hash":"e1"},
                {"url":"merge.js","path":"merge.js","hash":"m1"}]}"""
        }
        app.serve("/assetpack/layouts.json") { 200 to oneColumnNewsLayouts }
        app.serve("/assetpack/editor.html") { 200 to "<html><body>Pick your feeds</body></html>" }
        // The group's merge function puts the chosen feeds' articles one after the other.
        app.serve("/assetpack/merge.js") { 200 to "function merge(feeds) { return feeds.reduce(function(all, f) { return all.concat(f) }, []) }" }
        app.serve("/north") { 200 to feed(1, 2, 3) }
        app.serve("/south") { 200 to feed(4, 5) }
        val root = app.launch().get().window.decorView

        // With no feeds chosen yet the group shows its editor page, which saves the reader's choice.
        val editor = waitFor("the editor page") { views(root, WebView::class.java).singleOrNull() }
        // The page lies over the list's spinner, which nothing stops while no feed is chosen.
        val stack = editor.parent.parent as ViewGroup
        assertTrue(stack.indexOfChild(editor.parent as View) > stack.indexOfChild(root.findViewById(R.id.m_news_progressbar)))
        val page = shadowOf(editor).getJavascriptInterface("LocalNewsEditor") as LocalNewsEditorJavascriptInterface
        page.postMessage("""{"name":"save_local_feed_id_list","payload":{"feed_id_list":["north","south"]}}""")

        waitFor("the chosen feed's articles") { views(root, NewsItemView::class.java).takeIf { it.size == 5 } }
        assertEquals(listOf("north", "south"), Provider.static.localNewsFeedIdListManager.getIds().toList())

        // The toolbar's edit button says what it does, and a tap at its middle through the window opens the editor.
        val edit = root.findViewById<Button>(R.id.m_local_news_edit_button)!!
        assertEquals("Edit", edit.text.toString())
        assertTrue(edit.isShown && edit.isEnabled && views(root, WebView::class.java).isEmpty())
        tap(edit)
        waitFor("the editor page again") { views(root, WebView::class.java).singleOrNull() }
    }

    /**
     * A refresh of the chosen feeds that fails ends the lists' refreshing: the group's front's, and that of
     * the local news page, which the test shows beside it.
     */
    @Test
    fun aFailedRefreshOfTheChosenFeedsEndsTheListsRefreshing() {
        app.serve("/assetpack/manifest.json") {
            200 to """{"files":[{"url":"layouts.json","path":"layouts.json","hash":"l1"},{"url":"merge.js","path":"merge.js","hash":"m1"}]}"""
        }
        app.serve("/assetpack/layouts.json") { 200 to oneColumnNewsLayouts }
        app.serve("/assetpack/merge.js") { 200 to "function merge(feeds) { return feeds.reduce(function(all, f) { return all.concat(f) }, []) }" }
        // The chosen feed fails, once both lists are seen refreshing.
        val answer = CountDownLatch(1)
        app.serve("/north", inThread = true) { answer.await(10, TimeUnit.SECONDS); 500 to "" }
        Provider.static.localNewsFeedIdListManager.save(arrayOf("north"))
        LocalNews3000FragmentController.isEditorVisible = false
        LocalNewsFragmentController.isEditorVisible = false
        val activity = app.launch().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LocalNewsFragment.create("Mine")).commitNow()
        fun lists() = views(activity.window.decorView, SwipeRefreshLayout::class.java).filter { it.id == R.id.m_news_list_refresh_container }

        waitFor("both lists refreshing") { lists().takeIf { it.size == 2 && it.all(SwipeRefreshLayout::isRefreshing) } }
        answer.countDown()
        waitFor("the end of the lists' refreshing") { lists().takeIf { it.size == 2 && it.none(SwipeRefreshLayout::isRefreshing) } }
    }
}
