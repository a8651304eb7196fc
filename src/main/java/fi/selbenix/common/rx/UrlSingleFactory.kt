/*
 * Turns URL download requests into RxJava singles that emit a file-backed or in-memory response.
 * The companion's make wraps a download queue. On subscription it builds a download from the
 * request's optional settings, attaches a listener that drives the emitter, and queues the
 * download. Disposing cancels the download through a reference shared by the create block and
 * doOnDispose. makeFileSingle and makeMemorySingle only cast the produced response to the subtype
 * the caller expects.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.downloadBodyForErrorResponses
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single
import kotlin.jvm.internal.Ref

class UrlSingleFactory(private val make: (UrlDownloadRequest) -> Single<UrlDownloadResponse>) {
    fun makeFileSingle(request: UrlDownloadRequest): Single<UrlDownloadResponse.File> {
        // With the queue-backed factory, a request without a destination file becomes a memory
        // download and the File cast below would fail, so such requests are rejected here with
        // IllegalArgumentException.
        require(request.destinationFile != null)

        return make(request).map { it as UrlDownloadResponse.File }
    }

    fun makeMemorySingle(request: UrlDownloadRequest): Single<UrlDownloadResponse.Memory> {
        // With the queue-backed factory, a request that carries a destinationFile produces a file
        // download, so this cast fails with ClassCastException when the single runs.
        return make(request).map { it as UrlDownloadResponse.Memory }
    }

    companion object {
        fun make(queue: IUrlDownloadQueue): UrlSingleFactory {
            return UrlSingleFactory { request ->
                // Holds the queued download so that disposing the single can cancel it
                val cancelable = Ref.ObjectRef<Cancelable?>()

                Single.create<UrlDownloadResponse> { emitter ->
                    val download = request.destinationFile?.let {
                        queue.urlDownloadFactory.downloadToFile(request.url, it)
                    }
                        ?: queue.urlDownloadFactory.downloadToMemory(request.url)

                    // Each optional setting that is null is skipped, so the download is not
                    // touched for it.
                    download.setRequestMethod(request.method)
                    request.headers?.forEach { key, value -> download.setRequestHeader(key, value) }
                    request.contentType?.let { download.setContentType(it) }
                    request.bytesToUpload?.let { download.setBytesToUpload(it) }
                    request.timeoutInMilliseconds?.let { download.setCallTimeout(it.toInt()) }
                    request.maxRetryCount?.let { download.setMaxRetryCount(it.toInt()) }
                    if (request.downloadBodyForErrorResponses) {
                        download.downloadBodyForErrorResponses()
                    }

                    // The listener is set before queuing, so any callback the queue triggers
                    // already finds it.
                    download.setListener(DownloadListener(cancelable, emitter, request))
                    queue.queueDownload(download, request.prioritized)
                    // The reference is stored only after queuing, so a dispose that arrives
                    // earlier finds null and cancels nothing.
                    cancelable.element = download
                }
                    .doOnDispose {
                        cancelable.element?.cancel()
                    }
            }
        }
    }
}
