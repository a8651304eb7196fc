package fi.selbenix.common.urldownload

/**
 * Hears when a request of a download ends, so that its queue can start the next one.
 */
interface CronetRequestCompletionListener {
    fun onDownloadCompleted(urlDownload: URLDownload)

    fun onCancelCompleted(urlDownload: URLDownload)
}
