package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.downloadBodyForErrorResponses
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single
import kotlin.jvm.internal.Ref

class UrlSingleFactory(private val make: (UrlDownloadRequest) -> Single<UrlDownloadResponse>) {
    fun makeFileSingle(request: UrlDownloadRequest): Single<UrlDownloadResponse.File> {
        // The cast in makeFileSingle relies on this: a destination file makes the factory start a
        // file download rather than an in-memory one.
        require(request.destinationFile != null)

        return make(request).map { it as UrlDownloadResponse.File }
    }

    fun makeMemorySingle(request: UrlDownloadRequest): Single<UrlDownloadResponse.Memory> {
        return make(request).map { it as UrlDownloadResponse.Memory }
    }

    companion object {
        fun make(queue: IUrlDownloadQueue): UrlSingleFactory {
            return UrlSingleFactory { request ->
                // Holds the queued download so that disposing the single can cancel it
                val cancelable = Ref.ObjectRef<Cancelable?>()

                Single.create<UrlDownloadResponse> { emitter ->
                    val request2 = request.destinationFile?.let {
                        queue.urlDownloadFactory.downloadToFile(request.url, it)
                    }
                        ?: queue.urlDownloadFactory.downloadToMemory(request.url)

                    request2.setRequestMethod(request.method)
                    request.headers?.forEach { key, value -> request2.setRequestHeader(key, value) }
                    request.contentType?.let { request2.setContentType(it) }
                    request.bytesToUpload?.let { request2.setBytesToUpload(it) }
                    // Timeout and retry count are narrowed with toInt(), so values outside the Int
                    // range do not pass through unchanged.
                    request.timeoutInMilliseconds?.let { request2.setCallTimeout(it.toInt()) }
                    request.maxRetryCount?.let { request2.setMaxRetryCount(it.toInt()) }
                    if (request.downloadBodyForErrorResponses) {
                        request2.downloadBodyForErrorResponses()
                    }

                    // The listener is attached before queueing so that callbacks from the queued
                    // download reach this emitter.
                    request2.setListener(DownloadListener(cancelable, emitter, request))
                    queue.queueDownload(request2, request.prioritized)
                    cancelable.element = request2
                }
                    .doOnDispose {
                        // Disposing the single cancels the queued download once the holder has
                        // been filled.
                        cancelable.element?.cancel()
                    }
            }
        }
    }
}
