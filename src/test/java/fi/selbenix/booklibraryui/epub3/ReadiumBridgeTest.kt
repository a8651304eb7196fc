package fi.selbenix.booklibraryui.epub3

import androidx.test.core.app.ApplicationProvider
import fi.selbenix.common.Guid
import java.io.File
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReadiumBridgeTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val key = "000102030405060708090a0b0c0d0e0f"
    private val iv = "f0e0d0c0b0a090807060504030201000"
    private val chapter = "<html><body><p>Chapter one</p></body></html>"

    private val entries = mapOf(
        "mimetype" to "application/epub+zip",
        "META-INF/container.xml" to """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles>
            <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""",
        "OEBPS/content.opf" to """<package xmlns="http://www.idpf.org/2007/opf" version="3.0">
            <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>Encrypted book</dc:title></metadata>
            <manifest><item id="c1" href="text/ch1.xhtml" media-type="application/xhtml+xml"/></manifest>
            <spine><itemref idref="c1"/></spine></package>""",
        "OEBPS/text/ch1.xhtml" to chapter,
    )

    /** An EPUB whose entries are each AES-CBC encrypted with PKCS#5 padding, as the book service ships them. */
    private fun encryptedEpub(): File {
        val file = folder.newFile("book.epub")
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { (name, text) ->
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hex(key), "AES"), IvParameterSpec(hex(iv)))
                zip.putNextEntry(ZipEntry(name))
                zip.write(cipher.doFinal(text.toByteArray()))
                zip.closeEntry()
            }
        }
        return file
    }

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    @Test
    fun encryptedBookOpensWithItsKeyAndReadsDecryptedChapters() = runBlocking {
        val file = encryptedEpub()
        val bridge = ReadiumBridge(ApplicationProvider.getApplicationContext())
        val guid = Guid.newGuid("00000000-0000-0000-0000-0000000000e3")!!

        assertTrue(bridge.preparePublication(guid, file, Epub3Metadata(URL("https://books.invalid/b.epub"), iv, key)))
        val publication = bridge.readiumRequirements(guid)!!.publication
        assertEquals("Encrypted book", publication.metadata.title)
        val read = publication.get(Url("OEBPS/text/ch1.xhtml"))!!.read()
        assertEquals(chapter, String((read as Try.Success).value))
    }
}
