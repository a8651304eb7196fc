package fi.selbenix.editions.reader.editions

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.sun.net.httpserver.HttpServer
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.common.StorageOption
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.editions.reader.AnalyticsListener
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.LibraryIssue
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.loading.DataProcessor
import fi.selbenix.editions.reader.rendering.IssueRenderingLifecycle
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * J7: a downloaded edition opens in the reader at its cover page, and its grid button opens the grid under the edition's toolbar.
 * The edition's pages are JPEG files (not the native MDF variant), so the native renderer is never called;
 * only its library check is answered, since the JVM has no maggio_native to load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [EditionOpensInReaderTest.NativeLibraryPresent::class])
class EditionOpensInReaderTest {
    @Implements(IssueRenderingLifecycle::class)
    class NativeLibraryPresent {
        companion object {
            @JvmStatic @Implementation fun loadNativeLibraries() = true
        }
    }

    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val id = "6f1b2c3d-0000-4000-8000-00000000000e"
    private fun guid(i: Int) = "6f1b2c3d-0000-4000-8000-00000000010$i"
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val heard = mutableListOf<String>()

    private val metadata = ("<issue id=\"$id\" title=\"Monday\" productName=\"Daily\" productTag=\"daily\">" +
        (0..3).joinToString("") { i ->
            "<page indexInIssue=\"$i\" guid=\"${guid(i)}\" analyticsID=\"a$i\"><orientation orientation=\"1\" width=\"500\" height=\"750\"" +
                " filePath=\"p$i.jpg\" mdfPath=\"p$i.mdf\" bitmapStorePath=\"p$i.bs\" textStorePath=\"p$i.txt\">" +
                "<thumbnail width=\"50\" height=\"75\" filePath=\"t$i.jpg\"/></orientation></page>"
        } + "<spread rightPageIndex=\"0\"/><spread leftPageIndex=\"1\" rightPageIndex=\"2\"/><spread leftPageIndex=\"3\"/></issue>").toByteArray()

    private val archive = ByteArrayOutputStream().also { bytes ->
        TarArchiveOutputStream(bytes).use { out ->
            (0..3).flatMap { listOf("p$it.jpg", "t$it.jpg") }.forEach { name ->
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = name.length.toLong() })
                out.write(name.toByteArray())
                out.closeArchiveEntry()
            }
        }
    }.toByteArray()

    private val gateway = object : BookmarksGateway {
        override fun isPageBookmarked(page: Int, issueId: String) = false
        override fun addBookmark(page: Int, issueTitle: String, issueId: String, callback: (Boolean) -> Unit) = callback(true)
        override fun removeBookmark(page: Int, issueId: String, callback: (Boolean) -> Unit) = callback(true)
    }

    private val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsListener::class.java)) { _, method, args ->
        if (method.name == "onNavigatedToPage") heard += "page of ${args[4]} ${args[5]}" else heard += method.name
        null
    } as AnalyticsListener

    @After
    fun stop() {
        server.stop(0)
        EditionsReader.invalidateInstance()
    }

    private fun waitFor(state: () -> Any? = { null }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out ${state()}", System.currentTimeMillis() < end)
            // Compose draws on choreographer frames, which come only as the looper's clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
    }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun aDownloadedEditionOpensAtItsCoverAndItsGridButtonShowsTheGrid() {
        server.createContext("/") { exchange ->
            val body = mapOf("/$id.xml" to metadata, "/$id.tar" to archive)[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
        fun url(path: String) = URL("http", server.address.hostString, server.address.port, path)
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        EditionsReader.configureInstance(InternalAccessor.createAdManager(app, "app", StorageOption.INTERNAL, AppdataNetworkingImpl(app)), null, app)
        val reader = EditionsReader.getInstance()
        reader.setEditionsReaderConfiguration(EditionsReaderConfiguration(CrosswordsConfig(false, null), false, false, false))
        reader.setBookmarksGateway(gateway)

        val issue = reader.createLibraryIssue(id, folder.newFolder(id))
        val loaded = mutableListOf<String>()
        // As the host's downloader does for an issue that needs no decryption, the data is read as it comes.
        val plain = object : DataProcessor {
            override val key: String? = null
            override val iv: String? = null
            override fun process(encrypted: ByteArray, offset: Int, length: Int, processedOffsetAndLength: IntArray): ByteArray {
                processedOffsetAndLength[0] = offset
                processedOffsetAndLength[1] = length
                return encrypted
            }
            override fun processFinal() = ByteArray(0)
            override fun processOnlyChunk(data: ByteArray) = data
        }
        issue.setLoadDelegate(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LibraryIssue.LoadDelegate::class.java)) { _, method, _ ->
            loaded += method.name
            if (method.name == "dataProcessorForLibraryIssue") plain else null
        } as LibraryIssue.LoadDelegate)
        issue.startDownload(url("/$id.tar"), url("/$id.xml"), 1, 1, "default", false)
        waitFor { "libraryIssueLoadSucceeded" in loaded || "libraryIssueLoadFailed" in loaded }
        assertFalse(loaded.toString(), "libraryIssueLoadFailed" in loaded)
        var prepared = false
        issue.startPreparingForPresentation(object : LibraryIssue.PreparationListener {
            override fun onLibraryIssuePrepared(issue: LibraryIssue) { prepared = true }
            override fun onLibraryIssuePreparationFailed(issue: LibraryIssue, e: Exception?) = throw AssertionError(e)
        })
        waitFor { prepared }

        val activity = Robolectric.buildActivity(EditionsReaderActivity::class.java, issue.intentForReadingActivity(app, analytics)).setup().get()
        assertFalse(activity.isFinishing)
        waitFor { heard.isNotEmpty() }

        assertEquals("page of 4 ${guid(0)}", heard.first { it.startsWith("page") })
        // The grid button is the one control over the pages; the grid's toolbar names the edition.
        click(nodes(activity.window.decorView).first { SemanticsActions.OnClick in it.config })
        waitFor { nodes(activity.window.decorView).any { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("Monday") } }
    }
}
