/*
 * Keeps cover images on disk, each under a name made from the SHA-256 hash of its URL, and
 * downloads the ones that are missing. fetchCoverImage returns the stored file at once if it
 * exists, or shares a download already running for that URL, or queues a new download of a
 * width-scaled URL. That download writes to a temp file, and its listener renames the file into
 * place before completing the SingleSubject that callers hold.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.net.URL

class CoverImageStore(
    context: Context,
    private val coverImageDirectory: File,
    private val downloadTempDirectory: File,
    private val downloadQueue: IUrlDownloadQueue,
) {
    /**
     * Read once at construction, so scaled URLs always use the display width from that moment.
     */
    private val maxCoverWidth = AndroidVersionUtils.displaySize(context).width
    /**
     * Keyed by the URL string, so concurrent fetches of one URL share a single download; the
     * completion listener removes the entry.
     */
    private val activeDownloads = mutableMapOf<String, Single<File>>()

    init {
        if (!coverImageDirectory.exists() && !coverImageDirectory.mkdirs()) {
            Log.warn { "Could not create cover image dir: $coverImageDirectory" }
        }
    }

    fun isCoverDownloaded(url: URL): Boolean {
        return coverImageFile(url).exists()
    }

    fun allCoverImageFiles(): Array<File>? {
        return coverImageDirectory.listFiles()
    }

    fun coverImageFile(url: URL): File {
        // The same URL always maps to the same file name, which is what lets isCoverDownloaded
        // detect an earlier download.
        return File(coverImageDirectory, Helpers.sha256Hash(url.toString()))
    }

    // Old filename used `Guid`
    fun legacyCoverImageFile(guid: Guid): File {
        return File(coverImageDirectory, guid.toString())
    }

    fun fetchCoverImage(url: URL): Single<File> {
        if (isCoverDownloaded(url)) {
            return Single.just(coverImageFile(url))
        }

        val urlString = url.toString()
        // Returning the subject already in flight stops a second copy of the download from being
        // queued.
        activeDownloads[urlString]?.let { return it }

        // Scale to the display width, height left unconstrained
        val scaledUrl = ScaledImageUrlProvider.scaledImageUrl(
            urlString,
            maxCoverWidth,
            0,
            scale = 1
        )

        val destinationFile = coverImageFile(url)
        // The download goes to a separate temp file, so the destination name only appears after a
        // full, successful transfer.
        val tempFile = File(
            downloadTempDirectory,
            destinationFile.name + ".coverdownload"
        )

        val subject = SingleSubject.create<File>()
        val download = downloadQueue.urlDownloadFactory.downloadToFile(URL(scaledUrl), tempFile)
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                // The entry is removed first, so a later fetch after either success or failure
                // starts fresh.
                activeDownloads.remove(urlString)
                if (!success) {
                    onCompletionOnError(subject, exception, destinationFile)
                    return
                }

                val httpStatusCode = download.getHttpStatusCode()
                // Integer division accepts only 200–299: 204 / 100 is 2 and counts as success,
                // while 304 / 100 is 3 and goes to the error path.
                if (httpStatusCode / 100 == 2) {
                    if (destinationFile.exists() && !destinationFile.delete()) {
                        Log.warn { "Could not delete existing destination file: $destinationFile" }
                    }

                    if (!tempFile.renameTo(destinationFile)) {
                        val msg = "Could not move downloaded file ($tempFile) to destination file: $destinationFile"
                        Log.warn { msg }
                        subject.onError(Exception(msg))
                    }

                    subject.onSuccess(destinationFile)
                } else {
                    onCompletionOnError(subject, exception, destinationFile)
                }
            }
        })
        downloadQueue.queueDownload(download)

        // Later calls for this URL receive this subject until the listener removes it.
        activeDownloads[urlString] = subject
        return subject
    }

    private fun onCompletionOnError(subject: SingleSubject<File>, e: Exception?, file: File) {
        // A failure without an exception still reaches the subscriber, as a generic error naming
        // the destination file.
        subject.onError(e ?: Exception("Download failed: $file"))
    }
}
