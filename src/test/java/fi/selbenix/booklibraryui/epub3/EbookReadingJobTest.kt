package fi.selbenix.booklibraryui.epub3

import android.app.AlertDialog
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.books.ReadingActivity
import fi.selbenix.booklibraryui.books.ReadingContextStandIn
import fi.selbenix.booklibraryui.books.Theme
import fi.selbenix.booklibraryui.SIGN_IN_CONFIG
import fi.selbenix.booklibraryui.bookApp
import fi.selbenix.booklibraryui.launchSignedIn
import fi.selbenix.booklibraryui.openBookDetails
import fi.selbenix.booklibraryui.textViews
import fi.selbenix.common.Guid
import fi.selbenix.editions.reader.loading.CryptorDataProcessor
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.waitFor
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * J10: an e-book's read button in its details (opened as a book link opens it) downloads the book's EPUB
 * from the URL of its download info and opens it in the reader (Epub3Activity / EpubReaderFragment through
 * the navigator stand-in), which shows its first chapter and saves the reading position; the reader's settings and
 * table of contents, and the legacy format's reader (ReadingActivity).
 * Each test runs in a sandbox of its own, as the books library stays set up in one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class, instrumentedPackages = ["fi.selbenix.ebookjobtest"])
class EbookReadingJobTest {
    private val book = "7a6b5c4d-3e2f-4a1b-8c9d-0e1f2a3b4c5d"
    private var app: RunningApp? = null

    @After
    fun stop() {
        app?.close()
    }

    private fun epub(): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            mapOf(
                "mimetype" to "application/epub+zip",
                "META-INF/container.xml" to """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles>
                    <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""",
                "OEBPS/content.opf" to """<package xmlns="http://www.idpf.org/2007/opf" version="3.0">
                    <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>Winter tales</dc:title></metadata>
                    <manifest><item id="c1" href="ch1.xhtml" media-type="application/xhtml+xml"/>
                    <item id="c2" href="ch2.xhtml" media-type="application/xhtml+xml"/>
                    <item id="nav" href="nav.xhtml" properties="nav" media-type="application/xhtml+xml"/></manifest>
                    <spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>""",
                "OEBPS/nav.xhtml" to """<html xmlns:epub="http://www.idpf.org/2007/ops"><body><nav epub:type="toc"><ol>
                    <li><a href="ch1.xhtml">Night</a></li><li><a href="ch2.xhtml">Morning</a></li></ol></nav></body></html>""",
                "OEBPS/ch1.xhtml" to "<html><body><p>It was a cold night.</p></body></html>",
                "OEBPS/ch2.xhtml" to "<html><body><p>The sun rose late.</p></body></html>",
            ).forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            // A large image: its download reports progress on the main thread many more times than the flow buffers.
            zip.putNextEntry(ZipEntry("OEBPS/cover.bin")); zip.write(kotlin.random.Random(1).nextBytes(8 shl 20)); zip.closeEntry()
        }
    }.toByteArray()

    private fun ebookApp(config: String = "") = bookApp(book, """"title":"Winter tales","has_epub3":true""", config) { base ->
        """"title":"Winter tales","author":"A. Writer","epub3_url":"$base/files/book.epub""""
    }

    /** Opens the book from its details' read button, as the reader does in [anEbooksReadButtonOpensItInTheReader]. */
    private fun openReader(running: RunningApp = ebookApp(), launch: () -> ActivityController<LibraryActivity> = { running.launch() }): Epub3Activity {
        app = running
        running.serveBytes("/files") { epub() }
        val (activity, details) = running.openBookDetails(book, launch())
        val read = waitFor("the book's read button") { details.bookDetailsReadButton.takeIf { it.isShown && it.hasOnClickListeners() } }
        // The button says what it does; the details show no other read buttons beside it.
        assertEquals(1, textViews(read, "Read").size)
        assertEquals(listOf(false, false), listOf(details.bookDetailsEditionButton.isShown, details.bookDetailsEpub3Button.isShown))
        read.performClick()
        val readerIntent = waitFor("the reader") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == Epub3Activity::class.java.name }
        }
        return Robolectric.buildActivity(Epub3Activity::class.java, readerIntent).setup().get()
    }

    private fun webView(view: android.view.View): WebView? = view as? WebView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    /** The page that the reader shows once it holds [text]. */
    private fun page(reader: Epub3Activity, text: String) = waitFor(text) {
        webView(reader.window.decorView)?.let { shadowOf(it).lastLoadDataWithBaseURL }?.takeIf { text in it.data }
    }

    @Test
    fun anEbooksReadButtonOpensItInTheReader() {
        page(openReader(), "It was a cold night.")
        // The page's position is saved for the book.
        val guid = Guid.newGuid(book)!!
        val saved = waitFor("the saved position") {
            runBlocking { withTimeout(2_000) { Provider.epub3Library.get()!!.locatorStore.position(guid) } }
        }
        assertEquals("OEBPS/ch1.xhtml", saved.value.href.toString())
    }

    /**
     * J10 position sync: a user who signs in after the start syncs through the books config's position service: the
     * position that the reader saves is uploaded under this device's key, and the newer position that another device
     * left there is offered as the book opens; "jump" opens its chapter.
     */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.positionsyncjobtest"])
    fun aSignedInReadersPositionIsUploadedAndAnotherDevicesNewerOneIsOffered() {
        val running = ebookApp(SIGN_IN_CONFIG + """"position_sync_url":"BASE/sync",""")
        val uploads = mutableListOf<JSONObject>()
        val elsewhere = JSONObject(mapOf("href" to "OEBPS/ch2.xhtml", "type" to "application/xhtml+xml", "locations" to mapOf("totalProgression" to 0.5)))
        val positions = JSONObject(mapOf("positions" to listOf(mapOf("content_key" to mapOf("id" to book, "type" to "epub3"),
            "device_key" to "tablet-1", "device_name" to "Tablet", "time" to "2026-12-15T10:00:00Z", "position" to mapOf("epub3" to mapOf("data" to elsewhere.toString()))))))
        running.serve("/sync/") { exchange ->
            when (exchange.requestURI.path) {
                "/sync/userRegistration" -> 200 to """{"user_key":"user-1"}"""
                "/sync/deviceRegistration" -> 200 to """{"device_key":"phone-1"}"""
                "/sync/positions" -> 200 to positions.toString()
                "/sync/position" -> 200 to "".also { synchronized(uploads) { uploads += JSONObject(exchange.requestBody.readBytes().decodeToString()) } }
                else -> 404 to ""
            }
        }
        // The book is opened once the sync that the sign-in starts has read the positions.
        val reader = openReader(running) {
            running.launchSignedIn().also { waitFor<Any>("the synced positions") { Provider.positionSyncService.value?.value?.latestPositionOnOtherDevice(Guid.newGuid(book)!!.uuid!!)?.epub3 } }
        }
        waitFor("the other device's position offered") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        page(reader, "The sun rose late.")
        val upload = waitFor("this device's position at the service") { synchronized(uploads) { uploads.firstOrNull() } }
        assertEquals(listOf("phone-1", "user-1", book, "epub3"), listOf(upload.getString("device_key"), upload.getString("user_key"),
            upload.getJSONObject("content_key").getString("id"), upload.getJSONObject("content_key").getString("type")))
        assertEquals("OEBPS/ch1.xhtml", JSONObject(upload.getJSONObject("position").getJSONObject("epub3").getString("data")).getString("href"))
    }

    /** J10 position sync: after an upload that the service fails, the reader's next position is still uploaded. */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.positionsyncjobtest.failed"])
    fun aPositionIsUploadedAfterAFailedUpload() {
        val running = ebookApp(SIGN_IN_CONFIG + """"position_sync_url":"BASE/sync",""")
        // The service's requests in order: "read" for a read of the positions, an upload's epub3 data.
        val requests = mutableListOf<String>()
        fun uploads() = synchronized(requests) { requests.filter { it != "read" } }
        running.serve("/sync/") { exchange ->
            when (exchange.requestURI.path) {
                "/sync/userRegistration" -> 200 to """{"user_key":"user-1"}"""
                "/sync/deviceRegistration" -> 200 to """{"device_key":"phone-1"}"""
                "/sync/positions" -> 200 to """{"positions":[]}""".also { synchronized(requests) { requests += "read" } }
                // The first upload fails.
                "/sync/position" -> synchronized(requests) {
                    requests += JSONObject(exchange.requestBody.readBytes().decodeToString()).getJSONObject("position").getJSONObject("epub3").getString("data")
                    (if (requests.count { it != "read" } == 1) 500 else 200) to ""
                }
                else -> 404 to ""
            }
        }
        val reader = openReader(running) { running.launchSignedIn().also { waitFor<Any>("the positions read") { synchronized(requests) { requests.firstOrNull() } } } }
        page(reader, "It was a cold night.")
        // The app reads the positions again once the upload has failed.
        waitFor("the failed upload") { synchronized(requests) { requests.lastIndexOf("read") > requests.indexOfFirst { it != "read" } && uploads().size == 1 }.takeIf { it } }
        // The positions that reach the sync, whose page events read the saved position on the file thread.
        val synced = java.util.concurrent.CopyOnWriteArrayList<String>()
        Provider.positionSyncService.value?.value?.stateObservable?.subscribe { state -> state.localPositions.values.mapNotNullTo(synced) { it.epub3?.data } }
        reader.requireViewById<android.view.View>(R.id.tocButton).performClick()
        reader.requireViewById<ListView>(R.id.toc_view).performItemClick(null, 1, 1)
        page(reader, "The sun rose late.")
        waitFor("the chapter's position in the sync") { synced.lastOrNull()?.takeIf { "ch2" in it } }
        // Uploads are 30 seconds apart.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        val upload = waitFor("the next upload") { uploads().getOrNull(1) }
        assertEquals("OEBPS/ch2.xhtml", JSONObject(upload).getString("href"))
    }

    /** J10: the reader's settings (theme, font size) restyle the shown page; a table of contents entry opens its chapter. */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.ebookjobtest.settings"])
    fun theReadersSettingsRestyleThePageAndItsContentsOpenAChapter() {
        val reader = openReader()
        page(reader, "It was a cold night.")
        // The bar's buttons show a word and an icon.
        assertEquals("Theme", reader.requireViewById<android.widget.TextView>(R.id.themeButton).text.toString())
        assertTrue(reader.requireViewById<android.widget.ImageButton>(R.id.tocButton).drawable != null)
        reader.requireViewById<android.view.View>(R.id.themeButton).performClick()
        val settings = ShadowDialog.getLatestDialog()
        settings.requireViewById<ViewGroup>(R.id.themeButtonContainer).getChildAt(Theme.getThemes().indexOfFirst { it.identifier == Theme.dark().identifier }).performClick()
        settings.requireViewById<ViewGroup>(R.id.fontSizeButtonContainer).getChildAt(10).performClick()
        val web = webView(reader.window.decorView)!!
        val dark = Theme.dark()
        waitFor("the dark page") { page(reader, String.format("#%06X", dark.textColor and 0xFFFFFF)).takeIf { shadowOf(web).backgroundColor == dark.pageColor } }
        assertEquals(150, web.settings.textZoom)

        reader.requireViewById<android.view.View>(R.id.tocButton).performClick()
        val toc = reader.requireViewById<ListView>(R.id.toc_view)
        assertEquals("Morning", (toc.adapter.getItem(1) as fi.selbenix.booklibraryui.books.TocViewEntry).title)
        toc.performItemClick(null, 1, 1)
        page(reader, "The sun rose late.")
    }

    /**
     * J10, legacy format: a book that has only the legacy EPUB (has_epub) downloads its archive (a tar encrypted with
     * the download info's key and IV) from its read button and opens in ReadingActivity, which lays out its text and
     * shows its first page (through the renderer stand-in).
     */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.ebookjobtest.legacy"], shadows = [ReadingContextStandIn::class])
    fun aLegacyEbookOpensInTheReadingActivityOnItsFirstPage() {
        val key = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff"
        val iv = "0102030405060708090a0b0c0d0e0f10"
        val running = bookApp(book, """"title":"Winter tales","has_epub":true""") { base ->
            """"title":"Winter tales","url":"$base/files/book.tar","key":"$key","iv":"$iv""""
        }.also { app = it }
        running.serveBytes("/files") {
            val tar = ByteArrayOutputStream().also { bytes ->
                TarArchiveOutputStream(bytes).use { tar ->
                    mapOf("book.book" to """{"title":"Winter tales"}""", "book.text" to "It was a cold night.\nThe sun rose late.", "book.bitmap" to "-")
                        .forEach { (name, text) ->
                            tar.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
                            tar.write(text.toByteArray())
                            tar.closeArchiveEntry()
                        }
                }
            }
            CryptorDataProcessor.newAESPKCS5PaddingEncryptor(iv, key).processOnlyChunk(tar.toByteArray())!!
        }
        val (activity, details) = running.openBookDetails(book)
        waitFor("the book's read button") { details.bookDetailsReadButton.takeIf { it.isShown && it.hasOnClickListeners() } }.performClick()
        val readerIntent = waitFor("the reading activity") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == ReadingActivity::class.java.name }
        }
        val reader = Robolectric.buildActivity(ReadingActivity::class.java, readerIntent).setup().get()
        assertEquals("It was a cold night.", waitFor("the first page") { ReadingContextStandIn.DRAWN[0] })
        assertEquals("Winter tales", reader.title)
    }
}
