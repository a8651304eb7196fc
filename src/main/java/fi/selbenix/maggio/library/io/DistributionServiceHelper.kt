/*
 * Builds and queues GET requests against a distribution endpoint. The helper joins its endpoint
 * with an app config query string and turns the result into a URLDownload with a read timeout and
 * an optional If-None-Match header. It then attaches a listener that forwards completion to the
 * caller's callback and queues the download. The returned download also serves as the caller's
 * Cancelable handle.
 */
package fi.selbenix.maggio.library.io

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

class DistributionServiceHelper constructor(
    private val endpoint: String,
    private val downloadQueue: IUrlDownloadQueue,
    private val etag: String? = null
) {

    interface DistributionServiceCallback {
        fun onRequestFinished(urlDownload: URLDownload, success: Boolean, exception: Exception?)
    }

    private fun getUrlDownloadForPath(path: String): URLDownload {
        return configureUrlDownload(endpoint, path, downloadQueue, etag)
    }

    fun performGetAppConfigRequest(
        bundleIdentifier: String,
        clientVersion: String,
        buildVersion: String,
        deviceType: String,
        callback: DistributionServiceCallback
    ): Cancelable {
        val urlDownload = getUrlDownloadForPath(
            appConfigPath(bundleIdentifier, clientVersion, buildVersion, deviceType)
        )
        // The listener is attached before queueing, so the completion cannot be missed.
        configureCallback(urlDownload, callback)
        downloadQueue.queueDownload(urlDownload)
        // The same URLDownload that was queued is returned as the handle for cancelling.
        return urlDownload
    }
}

/**
 * For example, ("a","1","2","phone") gives
 * ?bundle_identifier=a&client_version=1&build_version=2&device_type=phone, and values are appended
 * exactly as given.
 */
fun appConfigPath(
    bundleIdentifier: String,
    clientVersion: String,
    buildVersion: String,
    deviceType: String,
): String = buildString {
    append("?bundle_identifier=")
    append(bundleIdentifier)
    append("&client_version=")
    append(clientVersion)
    append("&build_version=")
    append(buildVersion)
    append("&device_type=")
    append(deviceType)
}

private fun appendPathToURL(url: String?, path: String) = buildString {
    if (url.isNullOrEmpty()) {
        append("/")
        append(path)
    } else {
        append(url)
        if (!url.endsWith("/")) append("/")
        append(path)
    }
}

internal fun configureCallback(download: URLDownload, callback: DistributionServiceHelper.DistributionServiceCallback) {
    download.setListener(object : URLDownload.Listener() {
        override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
            callback.onRequestFinished(download, success, exception)
        }
    })
}

/**
 * Creates a download of a data asset from a complete [url] and returns the [URLDownload] object used to perform the operation.
 */
fun configureDownload(
    url: URL,
    downloadQueue: IUrlDownloadQueue,
    eTag: String? = null,
    authToken: String? = null,
): URLDownload {
    val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
    // The read timeout is in milliseconds, so 60000 is 60 seconds.
    download.setReadTimeout(60000)
    if (eTag != null) {
        // Sending the etag as If-None-Match lets the server answer 304 Not Modified when the
        // resource is unchanged.
        download.setRequestHeader("If-None-Match", eTag)
    }
    if (authToken != null) {
        download.setRequestHeader("Authorization", authToken)
    }
    return download
}

/**
 * Creates a download of a data asset from a [baseUrl] and [path] and returns the [URLDownload] object used to perform the operation.
 */
fun configureUrlDownload(
    baseUrl: String,
    path: String,
    downloadQueue: IUrlDownloadQueue,
    eTag: String? = null,
): URLDownload {
    val url = URLDownload.getUrlFromString(appendPathToURL(baseUrl, path))
    // An unparseable URL string makes this throw IllegalStateException instead of queueing
    // anything.
    checkNotNull(url) { "Invalid URL." }
    return configureDownload(url, downloadQueue, eTag)
}
