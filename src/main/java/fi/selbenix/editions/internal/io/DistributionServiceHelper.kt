/*
 * Builds and queues HTTP requests to a distribution service for authentication, app config,
 * preview app config and the issues list. Each public method creates a URLDownload, either from a
 * full URL or from the base URL resolved in init plus a path or query string. It then attaches the
 * callback with configureCallback, queues the download on downloadQueue and returns it as a
 * Cancelable. The constructor's etag and authorization are applied to every download as
 * If-None-Match and Authorization headers.
 */
package fi.selbenix.editions.internal.io

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload

class DistributionServiceHelper @JvmOverloads constructor(
    endpoint: String?,
    private val downloadQueue: IUrlDownloadQueue,
    private val contentEndpointTemplate: String,
    private val versionPrefix: String,
    private val authorization: String? = null,
    private val etag: String? = null,
    private val editionsIssuesListUrl: String? = null
) {
    /**
     * Typed nullable, yet formatEndpoint always returns a string here, since String.format never
     * yields null. A null endpoint is formatted into the template as the text null.
     */
    private val urlString: String?


    init {
        this.urlString = formatEndpoint(endpoint, contentEndpointTemplate)
    }


    /**
     * Uses the given string as the complete URL, without appending it to urlString.
     */
    private fun getUrlDownload(urlString: String): URLDownload {
        return configureUrlDownload(
            urlString, downloadQueue, etag,
            authorization
        )
    }

    /**
     * Appends path to urlString, inserting a slash if the base lacks a trailing one.
     */
    private fun getUrlDownloadForPath(path: String): URLDownload {
        return configureUrlDownload(
            urlString!!, path, downloadQueue, etag,
            authorization
        )
    }

    private fun performAuthenticateRequest(
        authorization: String?,
        callback: DistributionServiceCallback
    ): Cancelable {
        val download = getUrlDownloadForPath("authenticate/")
        // Sets Authorization to the caller's value after configureUrlDownload may already have set
        // the constructor's authorization on the same download.
        download.setRequestHeader("Authorization", authorization)
        // The interceptor ignores its three arguments and returns true for every response.
        download.setResponseInterceptor { _, _, _ -> true }
        configureCallback(download, callback)
        downloadQueue.queueDownload(download)
        return download
    }

    private fun performIssuesRequest(callback: DistributionServiceCallback): Cancelable {
        // An explicit issues list URL takes priority. Otherwise versionPrefix is concatenated
        // directly, so "v2/" gives "v2/issues_metadata.json" and "v2" gives
        // "v2issues_metadata.json".
        val download = editionsIssuesListUrl?.let { getUrlDownload(it) } ?:
            getUrlDownloadForPath("${versionPrefix}issues_metadata.json")
        configureCallback(download, callback)
        downloadQueue.queueDownload(download)
        return download
    }

    /**
     * The header value is passed through unchanged to the shared authenticate request.
     */
    fun performAuthenticateRequestWithAuthorizationHeader(
        authorizationHeader: String,
        callback: DistributionServiceCallback
    ): Cancelable {
        return performAuthenticateRequest(authorizationHeader, callback)
    }

    /**
     * Identical to the header variant: no Basic prefix or encoding is added, so the string must
     * already be the full header value.
     */
    fun performAuthenticateRequestWithBasicAuthorization(
        basicAuthorization: String,
        callback: DistributionServiceCallback
    ): Cancelable {
        return performAuthenticateRequest(basicAuthorization, callback)
    }

    fun performGetAppConfigRequest(
        bundleIdentifier: String,
        clientVersion: String,
        buildVersion: String,
        deviceType: String,
        callback: DistributionServiceCallback
    ): Cancelable {
        // The path is a query string starting with "?". With a base lacking a trailing slash, the
        // URL becomes base + "/?bundle_identifier=…".
        val download = getUrlDownloadForPath(
            appConfigPath(
                bundleIdentifier,
                clientVersion,
                buildVersion,
                deviceType
            )
        )
        configureCallback(download, callback)
        downloadQueue.queueDownload(download)
        return download
    }

    fun performGetIssuesAnonymousRequest(callback: DistributionServiceCallback): Cancelable {
        return performIssuesRequest(callback)
    }

    /**
     * The callback comes before deviceType here, unlike in performGetAppConfigRequest, so
     * positional callers must follow this order.
     */
    fun performGetPreviewAppConfigRequest(
        previewIdentifier: String,
        buildVersion: String,
        callback: DistributionServiceCallback,
        deviceType: String
    ): Cancelable {
        val download = getUrlDownloadForPath(
            previewAppConfigPath(
                previewIdentifier,
                buildVersion,
                deviceType
            )
        )
        configureCallback(download, callback)
        downloadQueue.queueDownload(download)
        return download
    }

    /**
     * A fun interface, so Kotlin callers can pass a lambda. configureCallback invokes it from the
     * download listener's onCompletion.
     */
    fun interface DistributionServiceCallback {
        fun onRequestFinished(download: URLDownload, isSuccessful: Boolean, exception: Exception?)
    }
}
