/*
 * Drives a downloaded edition through EditionsReaderActivity end to end under Robolectric, with
 * the shadow classes listed in @Config. open() serves the metadata and a tar archive from a
 * loopback HttpServer. It downloads them through a LibraryIssue whose data processor passes bytes
 * through, prepares the issue, optionally writes a reflow archive and waits for an ad, then
 * launches the activity. Analytics calls are recorded as text in heard, through a dynamic proxy,
 * and bookmark calls in bookmarks, and the tests assert on both. waitFor and frame advance the
 * main looper's clock and force Compose layout; stop tears everything down after each test.
 */
package fi.selbenix.editions.reader.editions

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import fi.selbenix.common.IntSize
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.preference.PreferenceManager
import com.sun.net.httpserver.HttpServer
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.common.StorageOption
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.editions.reader.AnalyticsListener
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.LibraryIssue
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.crosswords.PuzzlesViewContainer
import fi.selbenix.editions.reader.loading.DataProcessor
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider
import fi.selbenix.editions.reader.rendering.NativeRendererStandIn
import fi.selbenix.editions.reader.reflow.EditionsReflow
import fi.selbenix.editions.reader.reflow.JavaScriptSandboxStandIn
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.urldownload.URLDownloadQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.guava.await
import androidx.javascriptengine.JavaScriptSandbox
import java.io.File
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.time.Duration
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

/**
 * J7: a downloaded edition in the reader (EditionsReaderActivity), its pages drawn by the native renderer's
 * stand-in: it opens at its cover, renders its MDF pages through the reader's tiles, and its grid, table of
 * contents, bookmark button, links and crossword overlay work, and its reader-mode article list opens a reflowed article.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = android.app.Application::class,
    shadows = [NativeRendererStandIn.Pages::class, NativeRendererStandIn.Managers::class,
        NativeRendererStandIn.Reflow::class, NativeRendererStandIn.Avif::class, JavaScriptSandboxStandIn.Sandbox::class,
        JavaScriptSandboxStandIn.Isolate::class],
)
class EditionOpensInReaderTest {

    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The edition's id names its metadata (/id.xml) and archive (/id.tar) on the server, its
     * folder and its bookmark entries.
     */
    internal val id = "6f1b2c3d-0000-4000-8000-00000000000e"
    /**
     * Appends i as the last digit, so guid(2) ends in 102; only single-digit i keeps the id's
     * length, and pages here run 0 to 3.
     */
    internal fun guid(i: Int) = "6f1b2c3d-0000-4000-8000-00000000010$i"
    /**
     * Port 0 lets the system choose a free port, which url() reads back from server.address.
     */
    internal val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    internal val heard = mutableListOf<String>()
    /**
     * SupervisorJob keeps one failed child from cancelling the others; the reflow setup uses this
     * scope, and stop cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Each page's MDF, bitmap store and text store (its text) and thumbnail; [orientation] adds to page i's orientation. */
    internal fun edition(articles: String = "", slot: String = "", orientation: (Int) -> String = { "" }): Map<String, ByteArray> {
        // Four 500 by 750 pages, with spreads of page 0 alone, pages 1 and 2 together, and page 3
        // alone; slot goes among the issue element's attributes, and orientation(i) inside page
        // i's orientation element.
        val metadata = "<issue id=\"$id\" $slot title=\"Monday\" productName=\"Daily\" productTag=\"daily\" nativeRenderVariant=\"true\" commonBitmapStorePath=\"common.bs\">" +
            (0..3).joinToString("") { i ->
                "<page indexInIssue=\"$i\" guid=\"${guid(i)}\" analyticsID=\"a$i\"><orientation orientation=\"1\" width=\"500\" height=\"750\"" +
                    " filePath=\"p$i.jpg\" mdfPath=\"p$i.mdf\" bitmapStorePath=\"p$i.bs\" textStorePath=\"p$i.txt\">" +
                    "<thumbnail width=\"50\" height=\"75\" filePath=\"t$i.avif\"/>${orientation(i)}</orientation></page>"
            } + "<spread rightPageIndex=\"0\"/><spread leftPageIndex=\"1\" rightPageIndex=\"2\"/><spread leftPageIndex=\"3\"/>$articles</issue>"
        // The metadata is keyed "/id.xml" with a leading slash, so archive() leaves it out while
        // the server finds it by request path; every other file goes into the tar.
        return (0..3).flatMap { i -> listOf("p$i.mdf" to "mdf $i", "p$i.bs" to "bitmaps $i", "p$i.txt" to "Page ${i + 1}", "t$i.avif" to "thumb $i") }
            .plus("common.bs" to "common").associate { (name, text) -> name to text.toByteArray() }
            .plus("/$id.xml" to metadata.toByteArray())
    }

    private fun archive(files: Map<String, ByteArray>) = ByteArrayOutputStream().also { bytes ->
        TarArchiveOutputStream(bytes).use { out ->
            files.filterKeys { !it.startsWith("/") }.forEach { (name, data) ->
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = data.size.toLong() })
                out.write(data)
                out.closeArchiveEntry()
            }
        }
    }.toByteArray()

    /**
     * open() sets both; frame() looks for Compose roots in shown, and stop() ends launched.
     */
    private var shown: EditionsReaderActivity? = null
    private var launched: ActivityController<EditionsReaderActivity>? = null
    internal val bookmarks = mutableListOf<String>()
    /**
     * No page starts bookmarked; each add or remove is recorded as text and reported as succeeded
     * at once.
     */
    private val gateway = object : BookmarksGateway {
        override fun isPageBookmarked(page: Int, issueId: String) = false
        override fun addBookmark(page: Int, issueTitle: String, issueId: String, callback: (Boolean) -> Unit) {
            bookmarks += "add $page $issueTitle $issueId"
            callback(true)
        }
        override fun removeBookmark(page: Int, issueId: String, callback: (Boolean) -> Unit) {
            bookmarks += "remove $page $issueId"
            callback(true)
        }
    }

    /**
     * onNavigatedToPage is recorded from its fifth and sixth arguments, which the tests expect to
     * be 4 and a page guid, and onLinkClicked from its third; any other call is recorded by name,
     * and every call returns null.
     */
    private val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsListener::class.java)) { _, method, args ->
        heard += when (method.name) {
            "onNavigatedToPage" -> "page of ${args[4]} ${args[5]}"
            "onLinkClicked" -> "link ${args[2]}"
            else -> method.name
        }
        null
    } as AnalyticsListener

    /** Ends the reader, so no frame of its animations is left pending for the next test's compositions. */
    @After
    fun stop() {
        // The activity goes through pause, stop and destroy in lifecycle order, and the looper
        // then runs a second ahead so posted work can finish.
        launched?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        server.stop(0)
        scope.cancel()
        // Clears the shared reader that open() configured with this test's ad manager.
        EditionsReader.invalidateInstance()
    }

    /** Runs the looper until [value] gives something other than null or false, for 20 seconds at most. */
    internal fun <T : Any> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // takeIf lets Boolean conditions work: false and null keep waiting, while true or any
            // other value is returned.
            value()?.takeIf { it != false }?.let { return it }
            // The failure message carries every analytics event heard so far.
            assertTrue("timed out, heard $heard", System.currentTimeMillis() < end)
            frame()
            Thread.sleep(10)
        }
    }

    /** Compose draws on choreographer frames, which come only as the looper's clock moves on; with nothing drawn
     *  here, it lays out again only when asked, as the platform's draw pass would. */
    internal fun frame() {
        // 16 ms is about one frame at 60 frames a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        shown?.let { views(it.window.decorView) }?.filterIsInstance<RootForTest>()?.forEach { it.measureAndLayoutForTest() }
    }

    /**
     * Depth first, each view before its children.
     */
    internal fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Recursion stops at a Compose root, which gives its merged semantics nodes.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(node: SemanticsNode) {
        // The click action is invoked directly rather than through touch events, and half a second
        // of looper time lets the resulting animations settle.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Serves [files] as the edition's metadata and archive, downloads and prepares it, and opens it in the reader;
     *  a [reflow] sidecar is installed beside it, with reader mode on (its org's index is not reachable);
     *  with dynamic ads, once the ads service's [ad] is loaded. */
    internal fun open(files: Map<String, ByteArray>, reflow: Map<String, ByteArray>? = null, ad: String? = null): EditionsReaderActivity {
        val archive = archive(files)
        // /id.tar gets the archive and any other path gets the file of that name; a missing file
        // gives 404, and a length of -1 tells HttpServer there is no body.
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/$id.tar") archive else files[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
        fun url(path: String) = URL("http", server.address.hostString, server.address.port, path)
        // The download and ads code needs these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // With dynamic ads, the ads service (its selector and ad packages) is this server too.
        if (ad != null) PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, url("/").toString()).commit()
        // The ad manager is created before the reader is configured, since configureInstance takes
        // it.
        val ads = InternalAccessor.createAdManager(app, "app", StorageOption.INTERNAL, AppdataNetworkingImpl(app))
        EditionsReader.configureInstance(ads, null, app)
        val reader = EditionsReader.getInstance()
        // Dynamic ads are on only when an ad name is given.
        reader.setEditionsReaderConfiguration(EditionsReaderConfiguration(CrosswordsConfig(false, null), ad != null, false, false))
        reader.setBookmarksGateway(gateway)

        // The issue folder lies under folder.root, where the reflow archive and crossword state
        // later go too.
        val issue = reader.createLibraryIssue(id, folder.newFolder(id))
        val loaded = mutableListOf<String>()
        // As the host's downloader does for an issue that needs no decryption, the data is read as it comes.
        val plain = object : DataProcessor {
            override val key: String? = null
            override val iv: String? = null
            // Returns the bytes unchanged and reports the whole input range as the processed part.
            override fun process(encrypted: ByteArray, offset: Int, length: Int, processedOffsetAndLength: IntArray): ByteArray {
                processedOffsetAndLength[0] = offset
                processedOffsetAndLength[1] = length
                return encrypted
            }
            override fun processFinal() = ByteArray(0)
            override fun processOnlyChunk(data: ByteArray) = data
        }
        // Every delegate call is recorded by name, and only dataProcessorForLibraryIssue returns
        // something: the pass-through processor.
        issue.setLoadDelegate(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LibraryIssue.LoadDelegate::class.java)) { _, method, _ ->
            loaded += method.name
            if (method.name == "dataProcessorForLibraryIssue") plain else null
        } as LibraryIssue.LoadDelegate)
        issue.startDownload(url("/$id.tar"), url("/$id.xml"), 1, 1, "default", false)
        // Waiting for either outcome lets a failed load be reported with the delegate calls rather
        // than as a timeout.
        waitFor { "libraryIssueLoadSucceeded" in loaded || "libraryIssueLoadFailed" in loaded }
        assertFalse(loaded.toString(), "libraryIssueLoadFailed" in loaded)
        var prepared = false
        issue.startPreparingForPresentation(object : LibraryIssue.PreparationListener {
            override fun onLibraryIssuePrepared(issue: LibraryIssue) { prepared = true }
            // A failed preparation fails the test with its cause.
            override fun onLibraryIssuePreparationFailed(issue: LibraryIssue, e: Exception?) = throw AssertionError(e)
        })
        waitFor { prepared }
        reflow?.let {
            // The reflow archive goes into the issue's folder as reflow.tar, beside the downloaded
            // files.
            File(folder.root, id).resolve("reflow.tar").writeBytes(archive(it))
            reader.reflow = EditionsReflow.create("https://${server.address.hostString}:1/{{org}}/index.json",
                UrlAsyncFactory(URLDownloadQueue("reflow", app)), null, folder.newFolder(), scope,
                connectSandbox = { JavaScriptSandbox.createConnectedInstanceAsync(app).await() })
        }
        // The ad counts as loaded once the ad manager finds it under ads/slotads in the app's
        // files.
        if (ad != null) waitFor { InternalAccessor.hasLoadedAdInternal(ads, ad, File(app.filesDir, "ads/slotads")) }

        // setup() takes the activity through create, start and resume, with the intent the issue
        // builds around the analytics listener.
        launched = Robolectric.buildActivity(EditionsReaderActivity::class.java, issue.intentForReadingActivity(app, analytics)).setup()
        val activity = launched!!.get()
        assertFalse(activity.isFinishing)
        shown = activity
        // The first analytics event shows the reader has opened a page before any test acts on it.
        waitFor { heard.isNotEmpty() }
        return activity
    }

    private fun EditionsReaderActivity.nodes() = nodes(window.decorView)

    /**
     * Gives the first merged node whose text list holds text exactly, waiting until one appears.
     */
    private fun EditionsReaderActivity.waitForText(text: String) =
        waitFor { nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text }?.contains(text) == true } }

    /** The grid button is the one control over the pages. */
    private fun EditionsReaderActivity.openGrid() {
        click(nodes().first { SemanticsActions.OnClick in it.config })
        // The grid's tool bar shows the metadata's title, Monday.
        waitForText("Monday")
    }

    /** A tap in the middle of the screen, where the cover page lies. */
    private fun EditionsReaderActivity.tapTheCover() {
        val view = window.decorView
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Both events share one down time and hit the centre of the window.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, it, view.width / 2f, view.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun aDownloadedEditionOpensAtItsCoverAndItsGridButtonShowsTheGrid() {
        open(edition()).openGrid()
        // The first page event names 4 pages and page 0's guid, so the reader opened at the cover.
        assertEquals("page of 4 ${guid(0)}", heard.first { it.startsWith("page") })
    }

    @Test
    fun itsMdfPagesRenderThroughTheReadersTiles() {
        val activity = open(edition())
        // The presentation info is looked up by the identifier the issue put in the activity's
        // intent.
        val info = EditionsReader.getInstance().getPresentationInfo(activity.intent.getStringExtra("MaggioReaderIssuePresentationIdentifier"))!!
        val pages = EditionModelKt.presentationInfoToEditionsReaderModel(info, EditionsReader.getInstance().adManager).edition.pages
        val provider = EditionsReaderImageProvider(1f)
        // Tiled images of the first two pages, asked for at the 500 by 750 size the metadata gives
        // them.
        val (cover, second) = pages.take(2).map { provider.requestTiledImage(it, IntSize(500, 750))!!.tiledBitmap }
        assertEquals(64, cover.tiles.size)
        // Different top-left pixels show each page is drawn from its own data.
        assertNotEquals(cover.tiles[0].bitmap.getPixel(0, 0), second.tiles[0].bitmap.getPixel(0, 0))
    }

    @Test
    fun backInTheGridReturnsToThePages() {
        val activity = open(edition())
        activity.openGrid()
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        // The grid's tool bar, with the edition's title, goes as the pages come back.
        waitFor { activity.nodes().none { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text }?.contains("Monday") == true } }
    }

    @Test
    fun theTableOfContentsDrawerGoesToAnArticlesPage() {
        // The edition lists one article, Weather, on page index 2.
        val activity = open(edition(articles = "<article title=\"Weather\" pageIndexes=\"2\"/>"))
        activity.openGrid()
        // The menu button opens the drawer (composed left of the screen while closed), which lists the edition's articles.
        click(activity.nodes().filter { SemanticsActions.OnClick in it.config && it.boundsInRoot.left >= 0 }.minBy { it.boundsInRoot.left })
        waitFor { "onOpenedTOC" in heard }
        click(activity.waitForText("Weather"))
        // Choosing the article closes the drawer and navigates to page 2, named by its guid.
        waitFor { "onClosedTOC" in heard && "page of 4 ${guid(2)}" in heard }
    }

    @Test
    fun theBookmarkButtonBookmarksTheSelectedPage() {
        val activity = open(edition())
        activity.openGrid()
        // The bookmark control is found by its content description.
        click(waitFor { activity.nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Bookmark") } })
        // One add call, naming page 1, the metadata's title and the edition id.
        assertEquals(listOf("add 1 Monday $id"), bookmarks)
    }

    @Test
    fun aLinkOnThePageIsFollowed() {
        // The link covers the whole of page 0, so a tap at the centre of the cover lands on it.
        val activity = open(edition { if (it == 0) "<link x=\"0\" y=\"0\" width=\"500\" height=\"750\" url=\"https://example.invalid/a\"/>" else "" })
        activity.tapTheCover()
        waitFor { "link https://example.invalid/a" in heard }
    }

    @Test
    fun aCrosswordOnThePageKeepsWhatIsFilledIn() {
        // One crossword, c1, with a single active box b1 covering the whole page.
        val crossword = """[{"id":"c1","bounds":[0,0,500,750],"coordinate_space":"page","boxes":[{"id":"b1","b":[0,0,500,750],"a":true,"n":{},"f":[]}]}]"""
        val activity = open(edition { if (it == 0) "<crosswords>$crossword</crosswords>" else "" })
        // The puzzle container must be laid out before the tap can reach a box.
        waitFor { views(activity.window.decorView).any { it is PuzzlesViewContainer && it.width > 0 } }
        activity.tapTheCover()
        // The tap on the cover focuses the box's EditText, which takes the typed letter.
        val box = waitFor { views(activity.window.decorView).filterIsInstance<EditText>().firstOrNull { it.hasFocus() } }
        box.setText("k")
        // The state file is named by the crossword id followed by the page guid, somewhere under
        // the issue folder.
        waitFor { File(folder.root, "$id").walk().any { it.name == "c1${guid(0)}" } }
        waitFor { "onDidStartFillingCrossword" in heard }
    }

    /** The reflow sidecar: its layout module lays the plan's text out a glyph per character ("common/<code>"), in lines
     *  of the view's width; article a1 lies on the whole of page 1 (the cover). */
    private fun reflow(): Map<String, ByteArray> {
        val layout = """var ReflowLayout = (function () {
          var text = '', out = [], h = 0;
          return {
            instantiate: function (wasm) { return wasm.length; },
            load: function (plan) { text = String.fromCharCode.apply(null, plan); return 1; },
            layout: function (pt, vw) {
              var w = pt * 0.6, x = 0, y = 0; out = [];
              text.split(' ').forEach(function (word) {
                if (x > 0 && x + word.length * w > vw) { x = 0; y += pt * 1.5; }
                for (var i = 0; i < word.length; i++) out.push(0, word.charCodeAt(i), x + i * w, y, w, pt, 0);
                x += (word.length + 1) * w;
              });
              h = y + pt * 1.5;
            },
            height: function () { return h; },
            ops: function () { return new Float64Array(out); },
            boxes: function () { return new Float64Array(0); },
            words: function () { return new Float64Array(0); },
            key: function (id) { return id == 0 ? '#000000' : 'common/' + id; }
          };
        })();"""
        // One article, a1, with a region covering page 1's full 500 by 750, so a tap anywhere on
        // the cover falls inside it.
        val manifest = """{"production":{"package_version":"1"},"layout_module":{"abi":1},"stores":{"common":"common.bitmap"},
            "articles":[{"id":"a1","file":"a1.json","plan":"a1.plan","title":"Harbour reopens","pages":["1"]}],
            "pages":{"1":{"number":1,"screen_w":500,"screen_h":750,"w_pt":500,"h_pt":750}},
            "regions":{"1":[{"article":"a1","rects":[[0,0,500,750]]}]},"spreads":[{"pages":["1"],"articles":["a1"]}]}"""
        // The plan holds the article's text, which load() turns into characters and the tests look
        // for in the reflowed output.
        return mapOf("manifest.json" to manifest, "layout.js" to layout, "layout.wasm" to "wasm",
            "common.bitmap" to "glyphs", "a1.json" to """{"atlas":{"places":{}}}""", "a1.plan" to "Harbour reopens after the storm")
            .mapValues { it.value.toByteArray() }
    }

    @Test
    fun theArticleListOpensAReflowedArticle() {
        val activity = open(edition(), reflow())
        activity.openGrid()
        // The grid's Articles entry opens the list of reflowed articles.
        click(activity.waitForText("Articles"))
        click(activity.waitForText("Harbour reopens"))
        waitFor { NativeRendererStandIn.reflowedText.any { "Harbour reopens after the storm" in it } }
    }

    /** Reader mode's toggle, shown over the pages while no article is open. */
    private fun EditionsReaderActivity.readerModeToggle() = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Articles") }

    @Test
    fun inReaderModeATapOnAnArticleOpensItAndBackClosesIt() {
        val activity = open(edition(), reflow())
        // Cleared so only text reflowed after this test's tap counts.
        NativeRendererStandIn.reflowedText.clear()
        click(waitFor { activity.readerModeToggle() })
        activity.tapTheCover()
        // The toggle is gone while the article is open.
        waitFor { NativeRendererStandIn.reflowedText.any { "Harbour reopens after the storm" in it } && activity.readerModeToggle() == null }
        activity.onBackPressedDispatcher.onBackPressed()
        // Back closes the article and brings the toggle back, without ending the activity.
        waitFor { activity.readerModeToggle() }
        assertFalse(activity.isFinishing)
    }
}
