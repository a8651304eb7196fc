/*
 * Drives one Cronet request for a URLDownload, writing the body to its destination file or to
 * memory and reporting status, headers, progress and completion back to it. onResponseStarted
 * either starts reading or cancels with a recorded CancelReason; onReadCompleted streams each
 * chunk through a channel and asks for the next. onCanceled turns that reason, or a stored write
 * error, into onSucceeded or onFailed. Failures and cookie-carrying redirects go through
 * CronetRetryHandler, which hands back a request to start, and each callback reports timing events
 * to the timeout handler.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import fi.selbenix.common.utils.getCaseInsensitive
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * The constructor is private so that instances come only from callback, which first makes sure the
 * destination directory exists.
 */
internal class CronetRequestCallback private constructor(
    private val download: URLDownload,
    private val retryHandler: CronetRetryHandler,
    private val timeoutHandler: CronetRequestTimeoutHandler,
    private var listener: CronetRequestCompletionListener,
) : UrlRequest.Callback() {

    enum class CancelReason {
        UNSATISFIABLE_RANGE,
        FULL_FILE_ON_DISK,
        SKIP_BODY_DOWNLOAD,
    }

    /**
     * Set just before request.cancel() and read in onCanceled to decide whether the cancel means
     * success, failure or nothing.
     */
    private var cancelReason: CancelReason? = null
    /**
     * Taken from the Content-Length header, or 0 when it is missing; used for progress and the
     * full-file check.
     */
    private var contentLength: Long = 0
    private var receivedBytes: Long = 0
    private var outputStream: OutputStream? = null
    private var receiveChannel: WritableByteChannel? = null
    /**
     * Holds a write failure until onCanceled, which passes it to onFailed so it is retried like a
     * network failure.
     */
    private var writeError: CronetException? = null

    companion object {
        fun callback(download: URLDownload, retryHandler: CronetRetryHandler, timeoutHandler: CronetRequestTimeoutHandler, listener: CronetRequestCompletionListener): CronetRequestCallback? {
            val file = download.destinationFile
            if (file != null) {
                file.parentFile?.let { dir ->
                    if (!dir.exists() && !dir.mkdirs()) {
                        Log.error { "Could not create parent directory for file at: $dir" }
                        // Returning null means no request is started for this download.
                        return null
                    }
                }
            }
            return CronetRequestCallback(download, retryHandler, timeoutHandler, listener)
        }
    }

    private fun prepareDownload() {
        val targetFile = download.destinationFile
        outputStream = if (targetFile != null) {
            val supportResume = download.canTryResume()
            // With resume allowed the stream appends to the partial file; otherwise it still
            // starts at the existing length until the truncate in onResponseStarted.
            FileOutputStream(targetFile, supportResume)
        } else {
            // Without a destination file the body is buffered in memory and handed to the download
            // when the stream is closed.
            ByteArrayOutputStream()
        }
        receiveChannel = Channels.newChannel(outputStream)
    }

    private fun shouldDownloadBody(): Boolean {
        return download.responseInterceptor.shouldDownloadBody(
            statusCode = download.getHttpStatusCode(),
            requestMethod = download.getRequestMethod(),
            responseHeaders = download.getResponseHeaders(),
        )
    }

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        timeoutHandler.didReceiveResponse()

        if (download.isCanceled) {
            request?.cancel()
            return
        }
        Log.verbose { "Redirect: ${download.getURL()} -> $newLocationUrl" }

        val onLocation = info?.url
        val redirectUrl = newLocationUrl

        if (onLocation != null && redirectUrl != null) {
            // A relative newLocationUrl is resolved against the current URL before the schemes are
            // compared.
            val shouldAllow = shouldAllowRedirect(URL(onLocation), redirectUrl)
            if (!shouldAllow) {
                throw IOException("HTTP scheme changed, not allowing redirect")
            }
        }

        // When Set-Cookie headers apply to the new host, this request is cancelled and a new one
        // is started at the redirect target; cancelReason stays null, so onCanceled then adds only
        // onCancelCompleted and the timeout check.
        val cookieRequest = retryHandler.cookieRedirectRequest(info, newLocationUrl)
        if (cookieRequest != null) {
            request?.cancel()
            cookieRequest()
        } else {
            request?.followRedirect()
        }
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didReceiveResponse()

        if (download.isCanceled) {
            request?.cancel()
            return
        }
        Log.verbose { "${download.getURL()}: $info" }

        if (info != null) {
            val allHeaders = info.allHeaders
            if (allHeaders != null) {
                val flattenedHeaders = HeaderUtils.getFlattenedHeaderFields(allHeaders)
                download.setResponseHeaders(flattenedHeaders)
            }
        }
        if (info != null) {
            val statusCode: Int = info.httpStatusCode
            download.setHttpStatusCode(statusCode)
        }
        if (info != null) {
            val allHeaders = info.allHeaders
            if (allHeaders != null) {
                allHeaders.getCaseInsensitive("ETag")
                    ?.let { download.setEtag(it.firstOrNull()) }
            }
        }
        if (info != null) {
            val allHeaders = info.allHeaders
            if (allHeaders != null) {
                // A header of "1024" gives 1024; an absent header leaves contentLength at 0.
                allHeaders.getCaseInsensitive("Content-Length")
                    ?.let { contentLength = it.firstOrNull()?.toLong() ?: 0 }
            }
        }
        download.setExpectedContentLength(contentLength)
        download.notifyListenerOnReceivedResponse()
        // Order matters: an unsatisfiable range wins over the full-file check, and both are
        // checked before asking the interceptor whether to read the body.
        if (info?.httpStatusCode == 416) {
            cancelReason = CancelReason.UNSATISFIABLE_RANGE
            request?.cancel()
        } else if (retryHandler.isFullFileOnDisk(contentLength)) {
            cancelReason = CancelReason.FULL_FILE_ON_DISK
            request?.cancel()
        } else if (shouldDownloadBody()) {
            prepareDownload()

            // One direct buffer is allocated here and reused by onReadCompleted for every later
            // read.
            request?.read(ByteBuffer.allocateDirect(65536))
            val maybeFos = outputStream
            if (maybeFos is FileOutputStream) {
                // Appended data is kept only for a 206 partial response to a resumable download;
                // for example a 200 answer to a resume attempt empties the file so the full body
                // replaces it.
                if (!download.canTryResume() || download.getHttpStatusCode() != 206) {
                    maybeFos.channel.truncate(0)
                }
            }

            timeoutHandler.didStartReading()
        } else {
            cancelReason = CancelReason.SKIP_BODY_DOWNLOAD
            request?.cancel()
        }
    }

    override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, byteBuffer: ByteBuffer?) {
        timeoutHandler.didRead()

        if (download.isCanceled) {
            request?.cancel()
            return
        }
        // Flip makes the bytes Cronet just wrote into the buffer readable from position 0.
        byteBuffer?.flip()

        try {
            receiveChannel?.write(byteBuffer)
        } catch (e: IOException) {
            Log.error(e)
            // CronetException cannot be created directly, so an anonymous subclass wraps the
            // IOException.
            writeError = object : CronetException("Writing the response body failed", e) {}
            request?.cancel()
            return
        }

        // After flip, the write advances position by the bytes written, e.g. 65536 for a full
        // buffer. If the write threw, the request is cancelled before counting.
        receivedBytes += byteBuffer?.position() ?: 0

        download.onProgressUpdate(receivedBytes, contentLength)

        // Clearing resets the buffer so the next read fills it from the start.
        byteBuffer?.clear()

        request?.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didComplete()

        // The stream is closed before the cancel check so in-memory bytes reach the download and
        // file handles are released even for a cancelled download.
        closeOutputStream(outputStream)

        if (download.isCanceled) {
            return
        }
        Log.debug { "Download completed successfully, URL: ${download.getURL()}, status: ${download.getHttpStatusCode()}" }

        download.notifyListenerOnDownloadComplete(true, null)
        listener.onDownloadCompleted(download)
    }

    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, exception: CronetException?) {
        timeoutHandler.didComplete()

        closeOutputStream(outputStream)

        if (download.isCanceled) {
            return
        }

        // A non-null result is a ready request from the retry handler; only when retries are
        // exhausted or ruled out is the failure reported.
        val retryRequest = retryHandler.retryRequest(exception)
        if (retryRequest != null) {
            retryRequest()
        } else {
            Log.debug { "Download failed for URL: ${download.getURL()}" }
            download.notifyListenerOnDownloadComplete(false, exception)
            listener.onDownloadCompleted(download)
        }
    }

    override fun onCanceled(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didComplete()

        closeOutputStream(outputStream)
        // The listener hears about every cancel, including those caused by a cancelled download,
        // before the other checks.
        listener.onCancelCompleted(download)

        if (download.isCanceled) {
            return
        }

        writeError?.let {
            onFailed(request, info, it)
            return
        }

        when (cancelReason) {
            CancelReason.UNSATISFIABLE_RANGE -> {
                Log.debug { "Failing request due to unsatisfiable range." }
                // Setting the flag makes the retry handler's next request check for a complete
                // file instead of resuming.
                download.setCheckForFullFileInNextRetry(true)

                onFailed(request, info, UnsatisfiableRangeException())
                return
            }

            CancelReason.FULL_FILE_ON_DISK -> {
                // Progress is reported as complete because the file on disk is treated as the
                // whole body.
                download.onProgressUpdate(contentLength, contentLength)
                onSucceeded(request, info)
                return
            }

            CancelReason.SKIP_BODY_DOWNLOAD -> {
                onSucceeded(request, info)
                return
            }

            else -> Unit
        }

        // A cancel with no recorded reason and no user cancel becomes a failure only when the
        // download timed out.
        if (download.didTimeout()) {
            onFailed(request, info, TimeoutException())
        }
    }

    fun shouldAllowRedirect(url: URL, newLocation: String): Boolean {
        val newUrl = URL(url, newLocation)
        val isEqual = url.protocol == newUrl.protocol
        // A switch from https to http is rejected, while http to https and same-scheme redirects
        // are allowed.
        val isHttpChangeToHttps = url.protocol == "http" && newUrl.protocol == "https"
        return isEqual || isHttpChangeToHttps
    }

    private fun closeOutputStream(outputStream: OutputStream?) {
        // A null stream, as after an early cancel, is left alone.
        if (outputStream is ByteArrayOutputStream) {
            val downloadedBytes = outputStream.toByteArray()
            download.setDownloadedBytes(downloadedBytes)
            outputStream.close()
        } else if (outputStream is FileOutputStream) {
            outputStream.flush()
            outputStream.close()
        }
    }
}
