/*
 * Models what an asynchronous download reports: byte progress, a typed completed response, or a
 * failure.
 */
package fi.selbenix.common.coroutines

import fi.selbenix.common.rx.UrlDownloadResponse

/**
 * Progress and Failed use Nothing, so they fit any response type T.
 */
sealed interface AsyncDownloadEvent<out T: UrlDownloadResponse> {
    data class Progress(
        val downloadedBytes: Long,
        val expectedTotalBytes: Long,
    ) : AsyncDownloadEvent<Nothing>

    data class Completed<T: UrlDownloadResponse>(
        val response: T,
    ) : AsyncDownloadEvent<T>

    data class Failed(
        val error: Exception?,
    ) : AsyncDownloadEvent<Nothing>
}
