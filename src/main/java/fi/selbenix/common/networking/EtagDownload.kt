/*
 * Runs a conditional download: the delegate's stored etag is sent as If-None-Match, the download
 * is queued, and on completion the HTTP status is mapped to success, not modified or failed. A new
 * etag is stored only on success, and failures are logged before the delegate is told.
 */
package fi.selbenix.common.networking

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload

class EtagDownload(
    private val download: URLDownload,
    private val downloadQueue: IUrlDownloadQueue,
) {
    enum class Result {
        SUCCESS,
        NOT_MODIFIED,
        FAILED
    }

    interface Delegate {
        var etag: String?
        fun onDownloadCompleted(download: URLDownload, result: Result)
    }

    /**
     * Guards against re-entry: a call made while a download is running is ignored, and the flag is
     * cleared in the completion callback.
     */
    private var isDownloading = false

    fun download(delegate: Delegate) {
        if (isDownloading) {
            return
        }

        isDownloading = true

        download.setRequestHeader("If-None-Match", delegate.etag)
        download.setCanTryResume(false)
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                isDownloading = false

                val result = result(download, success)
                if (result == Result.SUCCESS) {
                    delegate.etag = download.etag
                }
                if (result == Result.FAILED) {
                    Log.error(error ?: Exception("Unknown error in download. HTTP status code: ${download.httpStatusCode}"))
                }

                delegate.onDownloadCompleted(download, result)
            }
        }
        downloadQueue.queueDownload(download)
    }

    companion object {
        /**
         * Example: success with 206 gives SUCCESS, 304 gives NOT_MODIFIED even when success is
         * false, and success with 201 gives FAILED.
         */
        fun result(download: URLDownload, success: Boolean): Result {
            val successfulCode = download.httpStatusCode == 200
            val partialContentCode = download.httpStatusCode == 206
            val notModifiedCode = download.httpStatusCode == 304
            return when {
                success && (successfulCode || partialContentCode) -> Result.SUCCESS
                notModifiedCode -> Result.NOT_MODIFIED
                else -> Result.FAILED
            }
        }
    }
}
