package fi.selbenix.editions

interface DownloadProgressListener {
    fun editionWillStartDownload(edition: Edition)

    /**
     * fraction runs from 0 to 1; keepDownloading is true once the archive is in and its content is
     * being checked.
     */
    fun editionDownloadProgress(
        edition: Edition,
        fraction: Float,
        keepDownloading: Boolean,
        totalBytesWritten: Long,
        totalBytesExpectedToWrite: Long,
    )

    fun editionDidDownload(edition: Edition)

    fun editionDidFailDownload(edition: Edition, e: Throwable)

    fun editionDownloadCanceled(edition: Edition)
}
