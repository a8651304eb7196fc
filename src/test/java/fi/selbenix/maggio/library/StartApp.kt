package fi.selbenix.maggio.library

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioTrack
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import backend.Backend
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlaybackJobTest
import fi.selbenix.booklibraryui.books.ReadingContextStandIn
import fi.selbenix.editions.reader.reflow.JavaScriptSandboxStandIn
import fi.selbenix.editions.reader.rendering.NativeRendererStandIn
import fi.selbenix.maggio.library.ui.LibraryActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

/**
 * The README's start (not a test: surefire's default run does not pick it up, and it asserts nothing):
 * the app from its launcher against the backend stand-in (stubs/backend) serving the folder
 * -Dstart.backend (default stubs/backend/sample), as the system starts it: the startup provider,
 * LibraryApplication, then the launcher intent's LibraryActivity. After the start and after each step of
 * -Dstart.steps (";"-separated: tap:<text> or tap:@x,y, type:<text>, back, open:<url>, browse, wait:<seconds>) it lets the
 * app settle, writes target/start/NN-<step>.png of the window and prints the texts that the screen shows.
 * As the system does, it starts the activities of the app's own package that the app starts, over the one shown (the
 * steps then act on it), and when the one shown finishes, it shows the one below. The reader's native renderer is the
 * tests' stand-in (NativeRendererStandIn).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class, qualifiers = "w360dp-h640dp",
    shadows = [NativeRendererStandIn.Pages::class, NativeRendererStandIn.Managers::class,
        NativeRendererStandIn.Reflow::class, NativeRendererStandIn.Avif::class, ReadingContextStandIn::class,
        JavaScriptSandboxStandIn.Sandbox::class, JavaScriptSandboxStandIn.Isolate::class,
        AudiobookPlaybackJobTest.SessionRelay.Commands::class, AudiobookPlaybackJobTest.SessionRelay.Metadata::class, StartApp.Output::class, StartApp.Browser::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val root = File(System.getProperty("repo.root") ?: ".")
    private val out = File(root, "target/start")
    /** The app's activities, the one shown last. */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val top get() = stack.last().get()
    /** The intents that the app started for other apps (a browser's web address), which browse takes. */
    private val outside = mutableListOf<Intent>()
    /** The app's toasts printed so far. */
    private var toasts = 0

    @Test
    fun start() {
        val folder = File(System.getProperty("start.backend") ?: "stubs/backend/sample").let { if (it.isAbsolute) it else File(root, it.path) }
        val steps = System.getProperty("start.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        out.mkdirs()
        out.listFiles()?.forEach { it.delete() }
        online()
        // A window other than the activity's (a dialog) is as large as it asks and placed by its gravity, as the system does it.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true")
        // The system's part for the app's own services: a bind to one that the manifest declares reaches that service (made
        // at its first bind, each its own), and its media session takes the player's commands (SessionRelay).
        System.setProperty("robolectric.bindRealServices", "true")
        // The display's frames come as the clock moves (not each at once, moving the clock: a 40 s progress animation ran in one go).
        ShadowChoreographer.setPaused(true)
        // The native graphics' JNI helpers look up their classes (the NIO buffers among them) once, when first needed: a pixel
        // copy to a buffer makes that lookup here, on the test's thread. On an image loader's thread, a cover decode cut off
        // during it found no class and aborted the process.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
        Backend(folder).use { backend ->
            println("Backend stand-in ${backend.base} serving $folder")
            startProcess(backend)
            stack += Robolectric.buildActivity(LibraryActivity::class.java, launcherIntent()).setup()
            show(0, "start")
            steps.forEachIndexed { index, step ->
                val (kind, argument) = step.substringBefore(':') to step.substringAfter(':', "")
                when (kind) {
                    "tap" -> Regex("@(\\d+),(\\d+)").matchEntire(argument)?.destructured?.let { (x, y) -> tapAt(x.toFloat(), y.toFloat()) } ?: tap(argument)
                    "type" -> type(argument)
                    // The top window takes the key, as the system's focused one: a dialog or sheet over the activity closes.
                    "back" -> windows().last().run {
                        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                    }
                    "open" -> stack.first().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(argument)))
                    "browse" -> browse()
                    "wait" -> settle(argument.toDouble())
                    else -> println("Unknown step: $step")
                }
                show(index + 1, step)
            }
            stack.last().pause().stop()
            stack.asReversed().forEach { it.destroy() }
        }
    }

    /** Runs the app's main looper, its clock moving on, until the screen's texts have stayed the same for a second (or [seconds] at least). */
    private fun settle(seconds: Double = 0.0) {
        val start = System.currentTimeMillis()
        var last = ""
        var since = start
        while (System.currentTimeMillis() - start < seconds * 1000 + 30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            follow()
            Thread.sleep(100)
            // A running time (a player's) changes digits alone, which leaves the screen the same.
            val now = texts().joinToString("\n").replace(Regex("\\d"), "0")
            if (now != last) {
                last = now
                since = System.currentTimeMillis()
            }
            val elapsed = System.currentTimeMillis() - start
            if (elapsed >= seconds * 1000 && System.currentTimeMillis() - since >= 1_000 && Provider.async != null) return
        }
    }

    /**
     * The system's part: each activity of the app's package that the app started is created from its intent and shown
     * over the one shown (which stops, as the system hides it); when the one shown finishes, it goes and the one below shows again.
     */
    private fun follow() {
        generateSequence { shadowOf(top).nextStartedActivity }.forEach { intent ->
            if (intent.component?.packageName != top.packageName) outside += intent
            else {
                stack.last().pause().stop()
                top.window.decorView.visibility = View.INVISIBLE
                stack += Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
            }
        }
        while (stack.size > 1 && top.isFinishing) {
            stack.removeLast().pause().stop().destroy()
            top.window.decorView.visibility = View.VISIBLE
            stack.last().restart().resume()
        }
    }

    /** The system's audio output: a playing track plays its written frames on the clock (Robolectric's counts them played when written). */
    @Implements(AudioTrack::class)
    class Output : ShadowAudioTrack() {
        @RealObject lateinit var track: AudioTrack
        private var head = 0L
        private var at = SystemClock.uptimeMillis()

        @Implementation override fun getPlaybackHeadPosition(): Int {
            val now = SystemClock.uptimeMillis()
            if (track.playState == AudioTrack.PLAYSTATE_PLAYING) head += (now - at) * track.sampleRate / 1000
            at = now
            head = head.coerceAtMost(super.getPlaybackHeadPosition().toLong())
            return head.toInt()
        }

        /** A write takes no more than fits in the track's buffer beside the frames not yet played, as the system's track does. */
        @Implementation override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
            val room = (track.bufferSizeInFrames - super.getPlaybackHeadPosition() + getPlaybackHeadPosition()) * track.format.frameSizeInBytes
            return super.native_write_native_bytes(buffer, position, if (blocking) size else size.coerceAtMost(room.coerceAtLeast(0)), format, blocking)
        }
    }

    /** The browser's part of a web view (Robolectric loads nothing): a page that it is given starts and finishes loading, as its clients hear. */
    @Implements(WebView::class)
    class Browser : ShadowWebView() {
        init { performSuccessfulPageLoadClientCallbacks() }
    }

    private fun show(number: Int, step: String) {
        settle()
        val name = "%02d-%s.png".format(number, step.replace(Regex("[^A-Za-z0-9äöåÄÖÅ_.-]+"), "_").take(40))
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
        windows().forEach { window ->
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${File(out, name)}")
        texts().forEach { println("  $it") }
        shadowOf(RuntimeEnvironment.getApplication()).shownToasts.run { drop(toasts).forEach { println("  [toast] ${ReflectionHelpers.getField<String?>(shadowOf(it), "text")}") }; toasts = size }
    }

    /** The root views of the shown windows (the activity's, then dialogs and pop-ups over it). */
    private fun windows(): List<View> {
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        return ReflectionHelpers.getField<List<View>>(global, "mViews").filter { it.isShown }
    }

    /** A text or description that the screen shows, where (in its window; [seen]: the part of it shown) and what a tap on it runs, if Compose says so. */
    private class Shown(val text: String, val window: View, val at: Rect, val click: (() -> Boolean)?, val seen: Rect = at)

    /** Each shown view, and each Compose node, with a text or description, but those that an opaque view drawn after them covers. */
    private fun shown(): List<Shown> = windows().flatMap { window ->
        val found = mutableListOf<Shown>()
        fun visit(view: View) {
            val visible = Rect()
            // Robolectric lays a web view out 0 px high, so its page counts wherever the web view is shown.
            if (!view.isShown || (!view.getGlobalVisibleRect(visible) && view !is WebView)) return
            // A page over a list (its background opaque) hides the list.
            if (view.isOpaque) found.removeAll { visible.contains(it.seen) }
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
                ?: (view as? WebView)?.let(::pageText) ?: view.contentDescription?.toString()
            if (!text.isNullOrBlank()) {
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                val bounds = Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
                found += Shown(text, window, bounds, null, Rect(bounds).apply { intersect(visible) })
            }
            if (view is ViewRootForTest) visitSemantics(view.semanticsOwner.unmergedRootSemanticsNode, window, found)
            if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
        }
        visit(window)
        found
    }

    /**
     * A web view's page as text (Robolectric's web view draws nothing): the page it was given, or what
     * its client (the app's interceptor) answers for its address, as a browser would ask it, or else the
     * file of a file: address where the web view may read files.
     */
    private fun pageText(view: WebView): String? {
        val shadow = shadowOf(view)
        val url = shadow.lastLoadedUrl
        val html = shadow.lastLoadDataWithBaseURL?.data ?: url?.let {
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(it)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            shadow.webViewClient?.shouldInterceptRequest(view, request)?.data?.use { it.readBytes().decodeToString() }
                ?: Uri.parse(it).takeIf { page -> page.scheme == "file" && view.settings.allowFileAccess }?.path?.let(::File)?.takeIf(File::isFile)?.readText()
        }
        val text = html?.replace(Regex("(?s)<(script|style).*?</\\1>|<[^>]*>"), " ")?.replace(Regex("\\s+"), " ")?.trim()
        return "[web page${url?.let { " $it" }.orEmpty()}] ${text.orEmpty()}".takeIf { html != null || url != null }
    }

    private fun visitSemantics(node: SemanticsNode, window: View, found: MutableList<Shown>) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotBlank() }
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        if (!text.isNullOrBlank() && node.size.width > 0 && node.size.height > 0) {
            // A tap goes to the node or the nearest of its parents that takes clicks.
            val click = generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick)?.action }
            val bounds = node.boundsInWindow
            found += Shown(text, window, Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()), click)
        }
        node.children.forEach { visitSemantics(it, window, found) }
    }

    private fun texts() = shown().map { it.text.replace('\n', ' ') }

    /** Taps the shown view (the middle of its shown part, as a finger does) or Compose node with [text] as its text or description. */
    private fun tap(text: String) {
        val all = shown()
        val target = all.firstOrNull { it.text == text } ?: all.firstOrNull { text in it.text }
            ?: return println("Nothing shown with the text $text")
        target.click?.let { it(); return }
        finger(target.window, target.seen.exactCenterX(), target.seen.exactCenterY())
    }

    /** Taps the point [x],[y] of the PNG as a finger does: the top window takes it. */
    private fun tapAt(x: Float, y: Float) = windows().last().let { window ->
        val at = IntArray(2).also { window.getLocationOnScreen(it) }
        finger(window, x - at[0], y - at[1])
    }

    private fun finger(window: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // A quick tap: the news front takes a press of up to three tap timeouts (in real time) as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Types [text] into the focused field, then its IME action. */
    private fun type(text: String) {
        val field = windows().asReversed().firstNotNullOfOrNull { it.findFocus() } as? TextView
        if (field != null && field !is ViewRootForTest) {
            field.text = text
            field.onEditorAction(field.imeOptions.and(EditorInfo.IME_MASK_ACTION).takeIf { it != 0 } ?: EditorInfo.IME_ACTION_DONE)
            return
        }
        val node = windows().filterIsInstance<ViewRootForTest>().flatMap { generateSequence(listOf(it.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { n -> n.children }.takeIf { c -> c.isNotEmpty() } }.flatten() }
            .firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: return println("No focused field")
        node.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(text))
        node.config.getOrNull(SemanticsActions.OnImeAction)?.action?.invoke()
    }

    /** The browser's part: requests the last web address that the app opened, and hands a redirect to the app's own scheme back to the app. */
    private fun browse() {
        val opened = outside.lastOrNull { it.action == Intent.ACTION_VIEW && it.data?.scheme in setOf("http", "https") }
            .also { outside.clear() } ?: return println("The app opened no web address")
        val connection = URL(opened.data.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
        println("Browser: ${opened.data} -> ${connection.responseCode} ${location.orEmpty()}")
        if (location != null && !location.startsWith("http")) stack.first().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(location)))
    }
}
