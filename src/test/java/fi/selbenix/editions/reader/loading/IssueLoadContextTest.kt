/*
 * Runs a whole issue load against a local HTTP server serving an XML metadata file and a tar
 * archive. A listener turns each callback into a named event, and the load is polled on the main
 * looper until it succeeds or fails. The tests check the order of events and the files left in the
 * issue folder. They also check that the issue JSON handed to the listener reloads into the same
 * pages, and that a missing archive fails without a download or a tar.
 */
package fi.selbenix.editions.reader.loading

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.editions.reader.model.Issue
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.Executors
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J7: an issue is fetched for the reader: its metadata, then its archive, which becomes the tar the pages are read from. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IssueLoadContextTest {
    /**
     * Each test's issue folder lives here and is removed afterwards.
     */
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: HttpServer
    /**
     * Callbacks in the order they arrive; the asserts compare this list whole.
     */
    private val events = mutableListOf<String>()
    private var readyIssue: Issue? = null
    /**
     * Bytes passed to the processing callback, reloaded later as an issue.
     */
    private var issueJSON: ByteArray? = null

    /**
     * One page whose filePath names the single entry in the archive below.
     */
    private val metadata = """<issue id="i1" title="Monday">
        <page indexInIssue="0" guid="00000000-0000-0000-0000-000000000000">
          <orientation orientation="1" width="800" height="1100" filePath="pages/p0.jpg"/></page>
        <spread rightPageIndex="0"/></issue>""".toByteArray()

    /**
     * The entry size, 5, must equal the length of "page0" or the tar stream rejects the write.
     */
    private val archive = ByteArrayOutputStream().also { bytes ->
        TarArchiveOutputStream(bytes).use { out ->
            out.putArchiveEntry(TarArchiveEntry("pages/p0.jpg").apply { size = 5 })
            out.write("page0".toByteArray())
            out.closeArchiveEntry()
        }
    }.toByteArray()

    @Before
    fun startServer() {
        // Port 0 picks a free port; the URLs are built from the bound address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = mapOf("/i1.xml" to metadata, "/i1.tar" to archive)[exchange.requestURI.path]
            // Unknown paths get 404 with length -1, which sends no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = URL("http", server.address.hostString, server.address.port, path)

    /**
     * Starts a load with the given archive path and the fixed metadata path, and returns the
     * folder holding its files.
     */
    private fun load(archivePath: String): File {
        val base = folder.newFolder("issue")
        val queue = URLDownloadQueue("issues", RuntimeEnvironment.getApplication())
        // The archive and metadata URLs each come with -1, 1 and false, and each output file is
        // named inside the issue folder.
        val context = Factory(null, queue, Executors.newSingleThreadExecutor()).createIssueLoadContext(
            "i1", url(archivePath), -1, 1, false, url("/i1.xml"), -1, 1, false,
            File(base, "metadata-1.xml"), File(base, "partial_issue-1.json"), File(base, "download"), base,
            File(base, "ads"), File(base, "archive-1.tar"), null,
        )
        // Callbacks that matter for the asserts append an event; progress callbacks are ignored.
        context.setListener(object : IssueLoadContext.Listener {
            // Returning no processor leaves processing to the load context itself.
            override fun issueLoadContextDataProcessor(context: IssueLoadContext, dataNeedProcessing: Boolean): DataProcessor? = null
            override fun issueLoadContextDownloadComplete(context: IssueLoadContext) { events += "downloaded" }
            override fun issueLoadContextFinishedExtracting(context: IssueLoadContext) { events += "extracted" }
            override fun issueLoadContextFinishedProcessing(context: IssueLoadContext, issue: Issue, issueJSON: ByteArray, hasUnprocessedAdPages: Boolean) {
                this@IssueLoadContextTest.issueJSON = issueJSON
                events += "processed"
            }
            override fun issueLoadContextIssueReadyToBeOpened(context: IssueLoadContext, issue: Issue) {
                readyIssue = issue
                events += "ready"
            }
            override fun issueLoadContextLoadCancelled(context: IssueLoadContext) { events += "cancelled" }
            override fun issueLoadContextLoadFailed(context: IssueLoadContext, exception: Exception) { events += "failed" }
            override fun issueLoadContextLoadSucceeded(context: IssueLoadContext) { events += "succeeded" }
            override fun issueLoadContextMetadataDownloaded(context: IssueLoadContext) { events += "metadata" }
            override fun issueLoadContextProgressedDownload(context: IssueLoadContext, totalBytesDownloaded: Long, expectedTotalBytes: Long) = Unit
            override fun issueLoadContextProgressedProcessing(context: IssueLoadContext, processingProgress: Float) = Unit
            override fun issueLoadContextReceivedRequiredArchiveDownloadSize(context: IssueLoadContext, archiveDownloadSize: Long) = Unit
            override fun issueLoadContextReceivedResponse(context: IssueLoadContext, resumed: Boolean, bytesBeforeResume: Long) = Unit
            override fun issueLoadContextResumedDownload(context: IssueLoadContext) { events += "resumed" }
            override fun issueLoadContextStartedDownload(context: IssueLoadContext) { events += "started" }
        })
        // Progress arrives on other threads and the main looper, so the loop below idles the
        // looper and sleeps.
        context.startDownload()
        val end = System.currentTimeMillis() + 20_000
        // The wait ends on the first success or failure event, or after 20 seconds, so a stuck
        // load fails the asserts instead of hanging.
        while (events.none { it == "succeeded" || it == "failed" } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return base
    }

    @Test
    fun theArchiveBecomesTheIssuesTarAndTheIssueOpensFromIt() {
        val base = load("/i1.tar")

        // The metadata comes first, and readiness is reported before processing ends.
        assertEquals(listOf("metadata", "started", "downloaded", "extracted", "ready", "processed", "succeeded"), events)
        // The downloaded archive ends up as archive-1.tar, and its entry reads back as written.
        val tar = TarIndex.create(File(base, "archive-1.tar"), null, null)!!
        assertEquals("page0", String(tar.entryBytes(tar.entries["pages/p0.jpg"]!!)!!))
        assertEquals(File(base, "ads"), readyIssue!!.adsContainerPath)
        // Writing the reported JSON to a file and loading it must give the metadata's page.
        val reloaded = Issue.loadIssue(File(base, "issue.json").apply { writeBytes(issueJSON!!) })
        assertEquals(listOf("00000000-0000-0000-0000-000000000000"), reloaded.pages.map { it.guid.toString() })
        assertTrue(File(base, "partial_issue-1.json").exists())
    }

    @Test
    fun aMissingArchiveFailsTheLoad() {
        load("/missing.tar")

        assertEquals("failed", events.last())
        // No download completes, and no tar is left behind.
        assertTrue("downloaded" !in events && !File(folder.root, "issue/archive-1.tar").exists())
    }
}
