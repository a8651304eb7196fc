package fi.selbenix.booklibraryui.audiobooks

/**
 * Download states: Progress carries byte counts, and DownloadFailed carries the cause.
 */
sealed class DownloadProgress {
    object Waiting : DownloadProgress()
    data class TrackDownloaded(val track: Track) : DownloadProgress()
    data class Progress(val bytesDownloaded: Long, val bytesExpected: Long) : DownloadProgress()
    object AllTracksDownloaded : DownloadProgress()
    data class DownloadFailed(val error: Throwable) : DownloadProgress()
}
