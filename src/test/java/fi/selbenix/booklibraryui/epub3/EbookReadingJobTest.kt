package fi.selbenix.booklibraryui.epub3

import android.webkit.WebView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.bookApp
import fi.selbenix.booklibraryui.openBookDetails
import fi.selbenix.common.Guid
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.waitFor
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J10: an e-book's read button in its details (opened as a book link opens it) downloads the book's EPUB
 * from the URL of its download info and opens it in the reader (Epub3Activity / EpubReaderFragment through
 * the navigator stand-in), which shows its first chapter and saves the reading position.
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
                    <manifest><item id="c1" href="ch1.xhtml" media-type="application/xhtml+xml"/></manifest>
                    <spine><itemref idref="c1"/></spine></package>""",
                "OEBPS/ch1.xhtml" to "<html><body><p>It was a cold night.</p></body></html>",
            ).forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
        }
    }.toByteArray()

    @Test
    fun anEbooksReadButtonOpensItInTheReader() {
        val running = bookApp(book, """"title":"Winter tales","has_epub3":true""") { base ->
            """"title":"Winter tales","author":"A. Writer","epub3_url":"$base/files/book.epub""""
        }.also { app = it }
        running.serveBytes("/files") { epub() }

        val (activity, details) = running.openBookDetails(book)
        waitFor("the book's read button") { details.bookDetailsEpub3Button.takeIf { it.isShown && it.hasOnClickListeners() } }.performClick()
        val readerIntent = waitFor("the reader") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == Epub3Activity::class.java.name }
        }
        val reader = Robolectric.buildActivity(Epub3Activity::class.java, readerIntent).setup().get()
        fun webView(view: android.view.View): WebView? = view as? WebView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }
        val page = waitFor("the first chapter") { webView(reader.window.decorView)?.let { shadowOf(it).lastLoadDataWithBaseURL } }
        assertEquals(true, page.data.contains("It was a cold night."))
        // The page's position is saved for the book.
        val guid = Guid.newGuid(book)!!
        val saved = waitFor("the saved position") {
            runBlocking { withTimeout(2_000) { Provider.epub3Library.get()!!.locatorStore.position(guid) } }
        }
        assertEquals("OEBPS/ch1.xhtml", saved.value.href.toString())
    }
}
