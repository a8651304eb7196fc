/*
 * Drives an n4k section front end to end under Robolectric. A real activity hosts a
 * News4000ListView, a News4000LayoutController runs a small JavaScript bundle over a two-article
 * feed, and a synthetic tap on the second row must reach the article tap handler. Before it taps,
 * the test waits first for the view to be measured and then, after loading, for onLayoutShown.
 */
package fi.selbenix.maggio.library.n4k

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import coil3.ImageLoader
import fi.selbenix.maggio.library.n3k.AssetAccess
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An n4k section front: the layout controller runs the bundle over the feed, mounts the tree in
 * the list view, and a tap on an article's row goes to the front's article handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class News4000FrontTest {
    // One 100 dp row per article, each opening its article when tapped.
    private val bundle = """
        globalThis.N4KLayoutApp = {
          layoutFeed: function (context, args) {
            var rows = args.feed.articles.map(function (article, i) {
              return { kind: "view",
                       frame: { origin: { x: 0, y: i * 100 }, size: { width: context.viewSize.width, height: 100 } },
                       tapTargets: [{ kind: "article", publisher_id: article.id, original_index: article.index }] };
            });
            return { frame: { origin: { x: 0, y: 0 }, size: { width: context.viewSize.width, height: rows.length * 100 } }, subviews: rows };
          }
        };
    """.trimIndent()

    /**
     * Polls for up to 10 seconds, idling the main looper so that posted work runs. On timeout it
     * returns quietly and leaves the next assertion to fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theBundleLaysOutTheFeedAndATapOpensTheArticle() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listView = News4000ListView(activity)
        activity.setContentView(listView)
        val opened = mutableListOf<News4000TapTarget.Article>()
        var shown = false
        val controller = News4000LayoutController(
            listView, MainScope(), News4000ImageSources(ImageLoader(activity)), 1,
            articleTapHandler = { opened += it }, onLayoutShown = { shown = true }, precachesImages = false,
        )
        // The bundle sizes its rows from context.viewSize.width, so loading waits until the list
        // view has a width.
        idleUntil { listView.width > 0 }
        controller.load(News4000LoadValues("""{"articles":[{"id":"a1","index":0},{"id":"a2","index":1}]}""", bundle, AssetAccess({ null }, { null }, { null }, { 1 })))
        idleUntil { shown }
        assertTrue(shown)

        // The middle of the second row.
        val y = 150 * listView.resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point make a tap. Idling the looper afterwards
        // lets the tap handler run before the assertion.
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, y, 0))
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a2"), opened.map { it.publisherId })
    }
}
