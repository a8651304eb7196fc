package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.SingleEmitter
import kotlin.jvm.internal.Ref

/**
 * Ends a download single: success gives the response, failure its exception. Once the download
 * has ended, disposing the single has nothing more to cancel.
 */
internal class DownloadListener(
    private val cancelable: Ref.ObjectRef<Cancelable?>,
    private val emitter: SingleEmitter<UrlDownloadResponse>,
    private val request: UrlDownloadRequest,
) : URLDownload.Listener() {
    override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
        cancelable.element = null
        if (!success) {
            emitter.onErrorIfNotDisposed(exception ?: IllegalStateException("Download failed: ${download.url}"))
            return
        }
        val response = if (request.destinationFile != null) {
            UrlDownloadResponse.File.make(download)
        } else {
            UrlDownloadResponse.Memory.make(download)
        }
        if (response != null) {
            emitter.onSuccessIfNotDisposed(response)
        } else {
            emitter.onErrorIfNotDisposed(IllegalStateException("No response for ${download.url}"))
        }
    }
}
