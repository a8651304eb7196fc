package fi.selbenix.booklibraryui.books

import fi.selbenix.editions.reader.loading.CryptorDataProcessor
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExtractedBookDrmTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aDownloadedArchiveIsExtractedEncryptedForTheDeviceAndReadBack() {
        val key = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff"
        val iv = "0102030405060708090a0b0c0d0e0f10"
        val text = "Chapter one".toByteArray()
        // The archive as it is downloaded: a tar, encrypted with the book's key.
        val tar = ByteArrayOutputStream().also { bytes ->
            TarArchiveOutputStream(bytes).use { tar ->
                tar.putArchiveEntry(TarArchiveEntry("book.text").apply { size = text.size.toLong() })
                tar.write(text)
                tar.closeArchiveEntry()
            }
        }.toByteArray()
        val archive = File(folder.root, "archive.tar")
        archive.writeBytes(CryptorDataProcessor.newAESPKCS5PaddingEncryptor(iv, key).processOnlyChunk(tar)!!)
        val drm = DRM(RuntimeEnvironment.getApplication())
        val url = URL("https://books.invalid/book.tar")
        val contents = File(folder.root, "contents")

        assertTrue(TarExtractor().extract(archive, contents, CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, key),
            drm.extractedFileEncryptorProvider().provider(url)))

        // On disk the file is encrypted with the device's key; the book's reader gets it back in plain.
        assertFalse(File(contents, "book.text").readBytes().contentEquals(text))
        val reader = DecryptingFileDataProvider(DiskFileDataProvider(contents), drm.extractedFileDecryptorProvider().provider(url))
        assertEquals("Chapter one", String(reader.dataForFile("book.text")!!))
    }
}
