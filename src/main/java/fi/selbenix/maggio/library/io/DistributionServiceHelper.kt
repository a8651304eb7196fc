package fi.selbenix.maggio.library.io

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload

class DistributionServiceHelper constructor(
    private val endpoint: String,
    private val downloadQueue: IUrlDownloadQueue,
    private val etag: String? = null
) {

    interface DistributionServiceCallback {
        fun onRequestFinished(urlDownload: URLDownload, success: Boolean, exception: Exception?)
    }

    private fun getUrlDownloadForPath(path: String): URLDownload {
        // Every request from this helper carries the etag given at construction, if any.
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
        // The callback is attached before queueing, so a fast finish cannot be missed.
        configureCallback(urlDownload, callback)
        downloadQueue.queueDownload(urlDownload)
        // The returned download is also the handle for cancelling the request.
        return urlDownload
    }
}
