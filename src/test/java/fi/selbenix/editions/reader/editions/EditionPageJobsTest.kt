package fi.selbenix.editions.reader.editions

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import fi.selbenix.ads.AdView
import fi.selbenix.editions.reader.rendering.NativeRendererStandIn
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Duration
import java.util.UUID
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J7: text selection, the grid's Bookmark button under a finger and dynamic ads on the pages of an edition in the reader,
 * opened as [EditionOpensInReaderTest] opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = android.app.Application::class,
    shadows = [NativeRendererStandIn.Pages::class, NativeRendererStandIn.Managers::class,
        NativeRendererStandIn.Reflow::class, NativeRendererStandIn.Avif::class],
)
class EditionPageJobsTest {
    private val reader = EditionOpensInReaderTest()
    @get:Rule val folder = reader.folder

    @After
    fun stop() = reader.stop()

    @Test
    fun aLongPressOnAPageSelectsTheWordThereForCopying() {
        // The cover's text store: "Harbour opens", the word "Harbour" over the whole page.
        val text = """{"text":"Harbour opens","paragraphs":[{"r":[0,0,500,750],"words":[
            {"wi":[0,7],"p":[[0,0,500,0,500,750,0,750]]},{"wi":[8,5],"p":[[600,0,700,0,700,10,600,10]]}]}]}"""
        val store = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()
        val activity = reader.open(reader.edition() + ("p0.txt" to store))
        val v = activity.window.decorView
        // A long press in the middle of the cover (again until the page's text has loaded) selects, and offers to copy, its word.
        val copy = reader.waitFor {
            val t = SystemClock.uptimeMillis()
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
            // The long press timeout runs on the real clock.
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0))
            reader.views(v).filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
                .firstOrNull { SemanticsActions.CopyText in it.config }
        }
        // The selection draws with its two handles.
        v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
        copy.config[SemanticsActions.CopyText].action!!.invoke()
        assertEquals("Harbour", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun aFingerTapOnTheGridsBookmarkMarksThePageAndTheGridStaysWhileATapOnAnotherPageOpensIt() {
        val activity = reader.open(reader.edition())
        val v = activity.window.decorView
        fun nodes() = reader.views(v).filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        fun bookmark() = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Bookmark") }
        /** A finger's tap at [at] in the window, and a second of frames after it (any animation it starts is over). */
        fun tap(at: Offset) {
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, it, at.x, at.y, 0)) }
            repeat(60) { reader.frame() }
        }
        // The grid button, the one control over the pages, shows the grid, the cover selected with its Bookmark button.
        tap(nodes().first { SemanticsActions.OnClick in it.config }.boundsInWindow.center)
        val at = reader.waitFor { bookmark() }.boundsInWindow.center
        tap(at)
        assertEquals(listOf("add 1 Monday ${reader.id}"), reader.bookmarks)
        // The grid stays, its button now marked: the next tap there takes the mark off.
        tap(checkNotNull(bookmark()) { "the grid left" }.boundsInWindow.center)
        assertEquals(listOf("add 1 Monday ${reader.id}", "remove 1 ${reader.id}"), reader.bookmarks)
        // A tap on the right page of the spread beside the cover (page 3) opens that page.
        tap(Offset(v.width * 0.9f, at.y))
        reader.waitFor { "page of 4 ${reader.guid(2)}" in reader.heard && bookmark() == null }
    }

    /** Its own sandbox: the ads service's state stays in a shared one. */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.editiondynamicadstest"])
    fun aDynamicAdOfTheEditionsSlotIsPlacedBesideTheNextSpreadAndPagedPastBothWays() {
        // The ads service's selector picks ad1 for the edition's slot "reader"; ad1's package is a zip with its index.html.
        val address = reader.server.address
        val selector = "var adSelector = { getInstance: function() { return {" +
            " getAdList: function() { return [{ uuid: \"${UUID.randomUUID()}\", id: \"ad1\", url: \"${URL("http", address.hostString, address.port, "/ad1.zip")}\" }]; }," +
            " getAd: function(p) { return p.slotName == \"reader\" ? { id: \"ad1\" } : null; }, enableAd: function(id) {}," +
            " didShowAdForSlot: function(id, slot) {}, didNotShowAdForSlot: function(id, slot) {}, getState: function() { return \"\"; }, setState: function(s) {} }; } };"
        val zip = ByteArrayOutputStream().also { ZipOutputStream(it).use { z -> z.putNextEntry(ZipEntry("index.html")); z.write("<html></html>".toByteArray()) } }.toByteArray()
        // Each page is a link to its own address, so a tap in the middle of the screen tells which page is shown.
        val link = { i: Int -> "<link x=\"0\" y=\"0\" width=\"500\" height=\"750\" url=\"https://example.invalid/p$i\"/>" }
        val activity = reader.open(reader.edition(slot = "adSlotName=\"reader\"", orientation = link) + mapOf("/ads/v2/adSelector" to selector.toByteArray(), "/ad1.zip" to zip), ad = "ad1")
        // A swipe to the next spread counts a page view: the selector's flight is placed beside it and its ad view shown.
        val v = activity.window.decorView
        /** A swipe across the middle of the screen, from [from] to [to] of its width. */
        fun swipe(from: Float, to: Float) {
            val t = SystemClock.uptimeMillis()
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width * from, v.height / 2f, 0))
            (1..10).forEach { i ->
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16L * i, MotionEvent.ACTION_MOVE, v.width * (from + (to - from) * i / 10), v.height / 2f, 0))
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, v.width * to, v.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fun pages() = reader.heard.filter { it.startsWith("page") }.joinToString("") { it.takeLast(1) }
        /** The ad view, once it lies (mostly) on the screen. */
        fun adOnScreen() = reader.views(v).filterIsInstance<AdView>().any { abs(IntArray(2).also(it::getLocationInWindow)[0]) < v.width / 2 }
        val tapped = mutableListOf<String>()
        /** The page shown is [page] (a tap in the middle of the screen, its finger jittering under the touch slop, follows its
         *  link; an ad there has none), and it is the stored position; the taps alone followed links, no swipe. */
        fun shows(page: Int) {
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
                .forEach { v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, it, v.width / 2f + if (it == MotionEvent.ACTION_MOVE) 3 else 0, v.height / 2f, 0)) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            tapped += "link https://example.invalid/p$page"
            assertEquals("page shown", tapped, reader.heard.filter { it.startsWith("link") })
            assertEquals("stored position", page, ReadingProgressStore(activity).currentPageIndex(UUID.fromString(reader.id)))
        }
        // The swipe from the cover shows page 2, the ad placed beside its spread, and the next swipe page 3.
        swipe(0.9f, 0.1f)
        reader.waitFor { pages() == "01" }
        shows(1)
        swipe(0.9f, 0.1f)
        reader.waitFor { reader.views(activity.window.decorView).any { it is AdView } }
        shows(2)
        // The next swipe goes to the ad, the next one to page 4, and the reader pages past it both ways.
        swipe(0.9f, 0.1f)
        reader.waitFor { adOnScreen() }
        swipe(0.9f, 0.1f)
        reader.waitFor { pages() == "0123" }
        shows(3)
        swipe(0.1f, 0.9f)
        reader.waitFor { adOnScreen() }
        swipe(0.1f, 0.9f)
        reader.waitFor { pages() == "01232" }
        shows(2)
    }
}
