/*
 * Download progress: bytes received so far against the total expected bytes.
 */
package fi.selbenix.booklibraryui.download

data class Epub3LoadingState(
    val totalBytesDownloaded: Long,
    val totalExpectedByteLength: Long,
)
