package fi.selbenix.common.coroutines

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.downloadBodyForErrorResponses
import fi.selbenix.common.urldownload.setContentType
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Factory for downloading URLs using Kotlin coroutines.
 */
class UrlAsyncFactory(private val queue: IUrlDownloadQueue) : UrlAsyncFactoryInterface {
    /**
     * Download a URL into memory.
     */
    override suspend fun makeMemory(request: UrlDownloadRequest): UrlDownloadResponse.Memory {
        // The cast holds only when the request has no destinationFile, since make picks the
        // response type from that field.
        return make(request) as UrlDownloadResponse.Memory
    }

    /**
     * Download a URL into the file set in [UrlDownloadRequest.destinationFile].
     */
    override suspend fun makeFile(request: UrlDownloadRequest): UrlDownloadResponse.File {
        // Without a destination, make would return Memory and the cast below would fail.
        require(request.destinationFile != null)
        return make(request) as UrlDownloadResponse.File
    }

    private suspend fun make(request: UrlDownloadRequest): UrlDownloadResponse {
        return suspendCancellableCoroutine { cont ->
            val download = prepareDownload(request)
            download.listener = object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                    if (success) {
                        cont.resume(
                            if (request.destinationFile != null) {
                                UrlDownloadResponse.File.make(download)!!
                            } else {
                                UrlDownloadResponse.Memory.make(download)
                            }
                        )
                    } else {
                        // A failure without an exception still resumes the caller with one, so it
                        // never hangs.
                        cont.resumeWithException(e ?: IllegalStateException())
                    }
                }
            }
            // Registered before queuing, so cancelling the waiting coroutine always reaches the
            // download.
            cont.invokeOnCancellation { download.cancel() }
            queue.queueDownload(download)
        }
    }

    /**
     * Downloads a file for the given [request] and returns a [Flow] for the download.
     *
     * @param request The [UrlDownloadRequest] object containing information about the download.
     * @return A cold [Flow] of [AsyncDownloadEvent] objects that emits download progress, completion, and failure events.
     *
     * @throws [IllegalArgumentException] if [request.destinationFile] is not set.
     *
     */
    override fun makeFileFlow(request: UrlDownloadRequest): Flow<AsyncDownloadEvent<UrlDownloadResponse.File>> {
        require(request.destinationFile != null)
        return makeFlow<UrlDownloadResponse.File>(request)
    }

    /**
     * Cold: each collection prepares and queues a new download. Its buffer is unlimited: the
     * listener hears on the main thread, where the collector may run too, so a send never waits.
     */
    private fun <T : UrlDownloadResponse> makeFlow(request: UrlDownloadRequest): Flow<AsyncDownloadEvent<T>> = callbackFlow {
        val download = prepareDownload(request)
        var isComplete = false
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                // Set before sending, so awaitClose does not cancel a download that has already
                // finished.
                isComplete = true
                if (success) {
                    val data = if (request.destinationFile != null) {
                        UrlDownloadResponse.File.make(download)
                    } else {
                        UrlDownloadResponse.Memory.make(download)
                    } as T
                    trySendBlocking(AsyncDownloadEvent.Completed(data))
                    close()
                } else {
                    // The Failed event is sent before closing; with a non-null exception the
                    // collector then also has it thrown.
                    trySendBlocking(AsyncDownloadEvent.Failed(e))
                    close(e)
                }
            }
            override fun onDownloadProgress(download: URLDownload) {
                trySendBlocking(AsyncDownloadEvent.Progress(
                    download.receivedTotalLength,
                    download.expectedTotalContentLength,
                ))
            }
        }
        queue.queueDownload(download)
        // Keeps the flow open until the listener closes it or the collector stops; only an
        // unfinished download is cancelled.
        awaitClose {
            if (!isComplete) {
                download.cancel()
            }
        }
    }.buffer(Channel.UNLIMITED)

    private fun prepareDownload(request: UrlDownloadRequest): URLDownload {
        // Uses the same destinationFile test as make and makeFlow, so the download kind and
        // response type stay in step.
        val download = (request.destinationFile?.let { destinationFile ->
            queue.urlDownloadFactory.downloadToFile(request.url, destinationFile)
        } ?: queue.urlDownloadFactory.downloadToMemory(request.url)).apply {
            requestMethod = request.method
            request.headers?.forEach { (key, value) ->
                setRequestHeader(key, value)
            }

            request.contentType?.let { setContentType(it) }

            request.bytesToUpload?.let { bytesToUpload = it }

            request.timeoutInMilliseconds?.let { callTimeout = it.toInt() }

            request.maxRetryCount?.let { maxRetryCount = it.toInt() }

            if (request.downloadBodyForErrorResponses) {
                downloadBodyForErrorResponses()
            }
        }
        return download
    }

    /**
     * Download a URL into memory.
     */
    override suspend fun makeMemory(url: String): UrlDownloadResponse.Memory =
        make(UrlDownloadRequest(URL(url))) as UrlDownloadResponse.Memory

    /**
     * Downloads data from the given URL, pushing progress notifications into the returned [Flow].
     *
     * @param request [UrlDownloadRequest] to use.
     * @return A cold [Flow] of [AsyncDownloadEvent] objects that emits download progress, completion, and failure events.
     */
    override fun makeMemoryFlow(request: UrlDownloadRequest): Flow<AsyncDownloadEvent<UrlDownloadResponse.Memory>> =
        makeFlow<UrlDownloadResponse.Memory>(request)
}
