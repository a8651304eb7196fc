package fi.selbenix.common.interfaces

import fi.selbenix.common.urldownload.URLDownload

interface IUrlDownloadQueue {
    /**
     * Makes the downloads that this queue is meant to run.
     */
    val urlDownloadFactory: UrlDownloadFactory

    fun queueDownload(urlDownload: URLDownload)

    /**
     * With topPriority the download goes ahead of everything already waiting.
     */
    fun queueDownload(urlDownload: URLDownload, topPriority: Boolean)

    /**
     * Cancels the waiting downloads of the same URL and queues this one first.
     */
    fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload)

    fun cancelAllDownloads()

    fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int)
}
