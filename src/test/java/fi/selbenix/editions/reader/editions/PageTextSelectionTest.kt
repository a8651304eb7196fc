package fi.selbenix.editions.reader.editions

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import fi.selbenix.editions.reader.rendering.NativeRendererStandIn
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.zip.GZIPOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J7: text selection on a page of an edition in the reader, opened as [EditionOpensInReaderTest] opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = android.app.Application::class,
    shadows = [NativeRendererStandIn.Pages::class, NativeRendererStandIn.Managers::class,
        NativeRendererStandIn.Reflow::class, NativeRendererStandIn.Avif::class],
)
class PageTextSelectionTest {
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
}
