/*
 * Top-level helpers, exposed to Java as DistributionServiceHelperKt, that resolve a service
 * endpoint, build config query strings, join base URLs with paths and create in-memory
 * URLDownloads. Both configureUrlDownload overloads parse a string, throw IllegalStateException
 * when URLDownload.getUrlFromString rejects it, and finish in configureDownload. That function
 * sets the timeout and the optional headers.
 */
@file:JvmName("DistributionServiceHelperKt")

package fi.selbenix.editions.internal.io

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload

import java.net.URL
import java.util.Locale

internal fun formatEndpoint(endpoint: String?, urlPattern: String): String? {
    return if (endpoint?.startsWith("http://") == true || endpoint?.startsWith("https://") == true) {
        endpoint
    } else {
        String.format(Locale.ENGLISH, urlPattern, endpoint)
    }
}

fun appConfigPath(
    bundleIdentifier: String,
    clientVersion: String,
    buildVersion: String,
    deviceType: String
): String {
    // Values are inserted without URL encoding, so an & or space in any argument changes the
    // query.
    return "?bundle_identifier=$bundleIdentifier&client_version=$clientVersion&build_version=$buildVersion&device_type=$deviceType"
}

fun previewAppConfigPath(
    bundleIdentifier: String,
    buildVersion: String,
    deviceType: String
): String {
    // The bundleIdentifier argument is sent as the preview_identifier parameter.
    return "?preview_identifier=$bundleIdentifier&build_version=$buildVersion&device_type=$deviceType"
}

private fun appendPathToURL(url: String?, path: String): String {
    return if (!url.isNullOrEmpty()) {
        // For example, "base/" with "x" gives "base/x", "base" gives "base/x", and a null or empty
        // url gives "/x".
        if (url[url.length - 1] == '/') {
            url + path
        } else {
            "$url/$path"
        }
    } else {
        "/$path"
    }
}

fun configureUrlDownload(
    url: String,
    downloadQueue: IUrlDownloadQueue,
    eTag: String? = null,
    authorization: String? = null
): URLDownload {
    val urlFromString = URLDownload.getUrlFromString(url)
        ?: throw IllegalStateException("Invalid URL.")

    return configureDownload(urlFromString, downloadQueue, eTag, authorization)
}

fun configureUrlDownload(
    baseUrl: String,
    path: String,
    downloadQueue: IUrlDownloadQueue,
    eTag: String? = null,
    authorization: String? = null
): URLDownload {
    val urlString = appendPathToURL(baseUrl, path)

    val url = URLDownload.getUrlFromString(urlString)
        ?: throw IllegalStateException("Invalid URL.")

    return configureDownload(url, downloadQueue, eTag, authorization)
}

fun configureDownload(
    url: URL,
    downloadQueue: IUrlDownloadQueue,
    eTag: String? = null,
    authorization: String? = null
): URLDownload {
    // The response body is kept in memory rather than written to a file.
    val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)

    download.readTimeout = 60_000
    // Each header is added only for a non-null value; an empty string is still sent.
    if (eTag != null){
        download.setRequestHeader("If-None-Match", eTag)
    }

    if (authorization != null) {
        download.setRequestHeader("Authorization", authorization)
    }

    return download
}

internal fun configureCallback(download: URLDownload, callback: DistributionServiceHelper.DistributionServiceCallback) {
    // Replaces any listener already set on the download and forwards the completed download, the
    // success flag and the exception to the callback.
    download.listener = object : URLDownload.Listener() {
        override fun onCompletion(d: URLDownload, isSuccessful: Boolean, exception: Exception?) {
               callback.onRequestFinished(d, isSuccessful, exception)
           }
    }
}
