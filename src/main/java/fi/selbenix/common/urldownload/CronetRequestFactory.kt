/*
 * Builds one Cronet UrlRequest per URLDownload and returns it in a Request together with a fresh
 * timeout handler. The download's method, headers, any resume Range and any upload body are set on
 * the builder, and the built request is stored back on the download so it can be cancelled.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.utils.getCaseInsensitive
import java.io.IOException
import java.util.Objects
import java.util.concurrent.Executor
import org.chromium.net.CronetEngine
import org.chromium.net.UrlRequest
import org.chromium.net.apihelpers.UploadDataProviders

internal class CronetRequestFactory(private val engine: CronetEngine, private val requestExecutor: Executor, private val listener: CronetRequestCompletionListener) {

    @JvmOverloads
    fun request(download: URLDownload, retryHandler: CronetRetryHandler? = null, fallbackHttpsException: Boolean = false, urlOverride: String? = null): Request {
        val timeoutHandler = CronetRequestTimeoutHandler(download)
        val request = cronetRequest(download, retryHandler, timeoutHandler, fallbackHttpsException, urlOverride)
        return Request(download, request, timeoutHandler)
    }

    @Suppress("NestedBlockDepth")
    private fun cronetRequest(download: URLDownload, retryHandler: CronetRetryHandler?, timeoutHandler: CronetRequestTimeoutHandler, fallbackHttpsException: Boolean, urlOverride: String?): UrlRequest {
        // A null callback aborts with IOException before anything is built; if no retry handler is
        // passed, a new one is created around this factory.
        val callback = CronetRequestCallback.callback(download, retryHandler ?: CronetRetryHandler(download, this), timeoutHandler, listener)
            ?: throw IOException("Could not create parent directory of ${download.destinationFile}")
        // urlOverride changes only this request's URL, not the download's.
        val requestBuilder = engine.newUrlRequestBuilder(urlOverride ?: download.url.toString(), callback, requestExecutor)
        requestBuilder.setHttpMethod(download.requestMethodString())

        // Names and values go through lossy ASCII conversion, and keys whose value is null are
        // skipped.
        download.requestHeaders?.let { headers ->
            headers.keys.forEach { key ->
                headers[key]?.let { header ->
                    requestBuilder.addHeader(HeaderUtils.lossyConvertToAscii(key), HeaderUtils.lossyConvertToAscii(header))
                }
            }
        }

        download.destinationFile?.let { destinationFile ->
            if (destinationFile.exists() && download.canTryResume()) {
                val length = destinationFile.length()
                if (length > 0) {
                    // Resume from the existing file length, optionally overlapping by one byte.
                    val begin = if (fallbackHttpsException) length - 1 else length
                    // The start offset is recorded on the download: a 500-byte partial file sends
                    // bytes=500-, or bytes=499- with fallbackHttpsException, and an empty file
                    // sends no Range.
                    download.rangeBeginValue = begin
                    requestBuilder.addHeader("Range", "bytes=$begin-")
                }
            }
        }

        download.bytesToUpload?.let { bytesToUpload ->
            if (download.requestHeaders?.getCaseInsensitive("content-type") == null) {
                if (download.contentType != null) {
                    requestBuilder.addHeader("Content-Type", download.contentType)
                } else {
                    requestBuilder.addHeader("Content-Type", "application/octet-stream")
                }
            }

            requestBuilder.setUploadDataProvider(UploadDataProviders.create(bytesToUpload), requestExecutor)
        }

        val request = requestBuilder.build()
        // requireNonNull fails fast on a null build result.
        download.networkRequest = CancelableCronetRequest(Objects.requireNonNull(request))
        return request
    }
}
