/*
 * Tests book archive extraction. TarExtractor decrypts an encrypted tar as it reads it and
 * re-encrypts each extracted file with an encryptor that DRM supplies for the book's URL.
 * DecryptingFileDataProvider over DiskFileDataProvider then reads a file back with the matching
 * decryptor from the same DRM and URL. Input that does not decrypt makes extract return false.
 * Loader.cancel, called while Loader is extracting an archive its queue reports as downloaded,
 * ends the work before every entry is written.
 */
package fi.selbenix.booklibraryui.books

import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.defaultUrlDownloadFactory
import fi.selbenix.editions.reader.loading.CryptorDataProcessor
import fi.selbenix.editions.reader.loading.DataProcessor
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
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
        // Hex key and IV passed unchanged to both the encryptor and the decryptor; the test only
        // needs the two sides to match.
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
        // processOnlyChunk encrypts the whole tar in one call; the result is nullable, hence the
        // !!.
        archive.writeBytes(CryptorDataProcessor.newAESPKCS5PaddingEncryptor(iv, key).processOnlyChunk(tar)!!)
        val drm = DRM(RuntimeEnvironment.getApplication())
        // The same URL is handed to the encryptor provider here and to the decryptor provider
        // below.
        val url = URL("https://books.invalid/book.tar")
        val contents = File(folder.root, "contents")

        assertTrue(extract(archive, contents, CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, key),
            drm.extractedFileEncryptorProvider().provider(url)))

        // On disk the file is encrypted with the device's key; the book's reader gets it back in plain.
        assertFalse(File(contents, "book.text").readBytes().contentEquals(text))
        val reader = DecryptingFileDataProvider(DiskFileDataProvider(contents), drm.extractedFileDecryptorProvider().provider(url))
        // The decryptor for the same URL from the same DRM restores the original bytes.
        assertEquals("Chapter one", String(reader.dataForFile("book.text")!!))
    }

    @Test
    fun anArchiveThatDoesNotDecryptFailsTheExtraction() {
        // 40000 bytes counting 0 to 255 over and over, not made with this key, so they do not
        // decrypt into a tar.
        val archive = File(folder.root, "archive.tar").apply { writeBytes(ByteArray(40000) { it.toByte() }) }
        val decryptor = CryptorDataProcessor.newAESPKCS5PaddingDecryptor("0102030405060708090a0b0c0d0e0f10",
            "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff")

        // Failure is reported as false rather than as a thrown exception.
        assertFalse(extract(archive, File(folder.root, "contents"), decryptor,
            DRM(RuntimeEnvironment.getApplication()).extractedFileEncryptorProvider().provider(URL("https://books.invalid/b.tar"))))
    }

    @Test
    fun stoppingALoaderWhileItExtractsEndsTheExtractionInsteadOfWaitingForAllOfIt() {
        val key = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff"
        val iv = "0102030405060708090a0b0c0d0e0f10"
        // 400 entries of 16384 bytes each, 6,553,600 bytes of tar in all, so fewer than 400
        // extracted files shows the extraction stopped early.
        val tar = ByteArrayOutputStream().also { bytes ->
            TarArchiveOutputStream(bytes).use { tar ->
                repeat(400) { page ->
                    tar.putArchiveEntry(TarArchiveEntry("page$page.bitmap").apply { size = 16384 })
                    tar.write(ByteArray(16384) { it.toByte() })
                    tar.closeArchiveEntry()
                }
            }
        }.toByteArray()
        val archive = File(folder.root, "archive.tar")
        archive.writeBytes(CryptorDataProcessor.newAESPKCS5PaddingEncryptor(iv, key).processOnlyChunk(tar)!!)
        // The archive's download has already come in whole: the queue reports it done at once.
        val downloads = object : IUrlDownloadQueue {
            override val urlDownloadFactory = defaultUrlDownloadFactory()
            override fun queueDownload(urlDownload: URLDownload) = queueDownload(urlDownload, false)
            // The download completes with status 200 inside this call; its bytes are already in
            // the archive file.
            override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) {
                urlDownload.httpStatusCode = 200
                urlDownload.notifyListenerOnDownloadComplete(true, null)
            }
            override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) = queueDownload(urlDownload)
            override fun cancelAllDownloads() {}
            override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) {}
        }
        val contents = File(folder.root, "contents")
        // The extraction runs on this executor; shutdownNow in the finally block interrupts
        // whatever is still running there.
        val fileSystem = Executors.newSingleThreadExecutor()
        try {
            val loader = Loader(archive, contents, downloads,
                DRM(RuntimeEnvironment.getApplication()).extractedFileEncryptorProvider(), UiThreadExecutor, fileSystem)
            // The decryptor is passed as a lambda, so Loader builds it when it needs it.
            loader.startDownload(URL("https://books.invalid/book.tar")) { CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, key) }
            // The extraction has started; the user stops the loading on the main thread, which waits for the extraction's end.
            loader.cancel()
            // list() returns null if contents was never created, which orEmpty turns into zero
            // files.
            assertTrue(contents.list().orEmpty().size < 400)
        } finally {
            fileSystem.shutdownNow()
        }
    }

    // The pipeline's stages run on their own threads; a stage that never ends fails the test instead of hanging it.
    private fun extract(archive: File, contents: File, decryptor: DataProcessor, encryptors: DataProcessorProvider): Boolean {
        // Each extraction gets its own thread, so the 10-second limit below can end a wait on it.
        val executor = Executors.newSingleThreadExecutor()
        try {
            // A stage that never finishes makes get throw TimeoutException, and an exception
            // inside extract comes out wrapped in ExecutionException; either fails the test.
            return executor.submit<Boolean> { TarExtractor().extract(archive, contents, decryptor, encryptors) }.get(10, TimeUnit.SECONDS)
        } finally {
            // shutdownNow interrupts an extraction still running after a timeout.
            executor.shutdownNow()
        }
    }
}
