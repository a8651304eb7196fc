/*
 * Runs the reflow download and reader path against a loopback HttpServer. The first test fetches
 * and parses the org index, downloads the sidecar tar it names, and checks and installs it by
 * SHA-256 into the issue folder. It then opens a reader session on the article and hit-tests its
 * page. The second test starts from a cached index and an already installed sidecar. It checks
 * that prepareReaderStore still gives a store when the issue's package version matches the
 * manifest's. Downloads go through a URLDownloadQueue wrapped by UrlAsyncFactory, fetch calls run
 * inside withMainLooper, and stop cancels the scope and server after each test.
 */
package fi.selbenix.editions.reader.reflow

import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.urldownload.withMainLooper
import fi.selbenix.editions.reader.model.IssueXMLParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * J7, reflowed article: the org's reflow index and the issue's sidecar come over the app's download queue, the sidecar is
 * installed next to the issue, and a reader session opens the article from the overview and hits it on its page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReflowReaderSessionTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * Port 0 makes the system pick a free port, read back from server.address when the URL is
     * built.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /**
     * SupervisorJob keeps one failing child from cancelling the scope's other work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val id = UUID.fromString("6f1b2c3d-0000-4000-8000-0000000000a1")
    private val guid = "6f1b2c3d-0000-4000-8000-0000000001a1"

    /**
     * Package version 3 and abi 1, one article a1 on page 1 whose region is the rect 10,20 to
     * 210,320, and one spread holding that page and article.
     */
    private val manifest = """{"production":{"package_version":"3"},"layout_module":{"abi":1},
        "articles":[{"id":"a1","file":"articles/a1.json","plan":"plans/a1.bin","title":"Harbour reopens","pages":["1"]}],
        "regions":{"1":[{"article":"a1","rects":[[10,20,210,320]]}]},
        "pages":{"1":{"number":1,"screen_w":1000,"screen_h":1500,"w_pt":500,"h_pt":750}},
        "spreads":[{"pages":["1"],"articles":["a1"]}]}"""

    /**
     * The sidecar tar, built in memory from the manifest and the article and plan files it names;
     * both tests hash these same bytes.
     */
    private val sidecar = ByteArrayOutputStream().also { bytes ->
        TarArchiveOutputStream(bytes).use { out ->
            mapOf("manifest.json" to manifest, "articles/a1.json" to "{}", "plans/a1.bin" to "plan").forEach { (name, text) ->
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
                out.write(text.toByteArray())
                out.closeArchiveEntry()
            }
        }
    }.toByteArray()

    /**
     * An issue with the index entry's id and one page whose guid the hit test uses.
     */
    private val issue = IssueXMLParser().parse(
        ("<issue id=\"$id\" title=\"Monday\"><page indexInIssue=\"0\" guid=\"$guid\" analyticsID=\"a0\">" +
            "<orientation orientation=\"1\" width=\"500\" height=\"750\" filePath=\"p0.jpg\" mdfPath=\"p0.mdf\"/></page>" +
            "<spread rightPageIndex=\"0\"/></issue>").byteInputStream(),
    )

    @After
    fun stop() {
        scope.cancel()
        server.stop(0)
    }

    @Test
    fun theSidecarNamedByTheIndexOpensTheArticleInAReaderSession() = runBlocking {
        // Lowercase hex SHA-256 of the tar, two digits per byte, compared with what
        // installedSha256 reports.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(sidecar).joinToString("") { "%02x".format(it) }
        val index = """{"format":"reflow-index/1","abi":1,"org":"acme","issues":{"$id":{"file":"$id.tar","sha256":"$sha256"}}}"""
        server.createContext("/") { exchange ->
            val body = mapOf("/acme/index.json" to index.toByteArray(), "/acme/$id.tar" to sidecar)[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        val factory = UrlAsyncFactory(URLDownloadQueue("reflow", app))
        val issueDir = folder.newFolder("issue")

        // The index entries are keyed by issue UUID; getValue throws if this issue is missing.
        val entry = withMainLooper {
            EditionsReflowIndexStore(factory, folder.newFolder("cache"))
                .fetch(URI("http://${server.address.hostString}:${server.address.port}/acme/index.json"), "acme")
        }!!.entries.getValue(id)
        val fetcher = EditionsReflowSidecarFetcher(factory, folder.newFolder("downloads"), scope)
        // The installed sidecar's digest must then equal the one the index named.
        assertTrue(withMainLooper { fetcher.fetch(entry.tarUrl, entry.sha256, id, issueDir) })
        assertEquals(sha256, EditionsReflowSidecarFetcher.installedSha256(issueDir))

        val store = EditionsReflowStore.open(issueDir, issue)!!
        // The template's host is in the reserved .invalid domain; this test fetched its index
        // explicitly above.
        val reflow = EditionsReflow.create("https://reflow.invalid/{{org}}/index.json", factory, null, issueDir, scope)!!
        val session = reflow.makeReaderSession(id, store, issue, scope)
        // Making a session marks the issue as being read; closing it clears readingIssue again.
        assertEquals(id, reflow.readingIssue)

        session.openFromOverview("a1", 2.0)
        val item = session.pager!!.items.single().content as EditionsReflowSwiperItem.Content.Story
        assertEquals("Harbour reopens", item.meta.title)
        // The article's region on its page (rect 10,20 – 210,320) answers a tap on the page.
        assertEquals("a1", session.hitTest(100.0, 100.0, UUID.fromString(guid))!!.articleId)

        session.close()
        assertEquals(null, reflow.readingIssue)
    }

    @Test
    fun anIndexEntryWithoutAPackageVersionKeepsTheSidecarOfTheIssuesVersion() = runBlocking {
        val sha256 = MessageDigest.getInstance("SHA-256").digest(sidecar).joinToString("") { "%02x".format(it) }
        // The org's index as last fetched: it names the sidecar by digest, with no package version.
        val cache = folder.newFolder("cache")
        // Written into the cache folder that is later passed to create, so acme's abi-1 index is
        // found without a download.
        File(cache, "index-acme-abi1.json")
            .writeText("""{"format":"reflow-index/1","abi":1,"org":"acme","issues":{"$id":{"file":"$id.tar","sha256":"$sha256"}}}""")
        val issueDir = folder.newFolder("issue")
        // Installs straight from a file, with no download, under the same digest that the cached
        // index names.
        EditionsReflowSidecarFetcher.install(folder.newFile("sidecar.tar").apply { writeBytes(sidecar) }, sha256, issueDir, null)
        // Matches the manifest's package_version 3; the index entry carries no version of its own.
        issue.packageVersion = 3
        val factory = UrlAsyncFactory(URLDownloadQueue("reflow", RuntimeEnvironment.getApplication()))
        val reflow = EditionsReflow.create("https://reflow.invalid/{{org}}/index.json", factory, cache, issueDir, scope)!!

        // Issue and sidecar are both package version 3, so reader mode stays.
        assertTrue(withMainLooper { reflow.prepareReaderStore(id, "acme", issueDir, issue) } != null)
    }
}
