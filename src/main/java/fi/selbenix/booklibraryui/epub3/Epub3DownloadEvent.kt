/*
 * Events one EPUB 3 download emits: byte progress, then either the finished book or a failure.
 */
package fi.selbenix.booklibraryui.epub3

internal sealed interface Epub3DownloadEvent {
    data class Completed(val epub3: Epub3) : Epub3DownloadEvent
    /**
     * The error may be null, so a failure can arrive without an exception.
     */
    data class Failed(val error: Exception?) : Epub3DownloadEvent
    data class Progress(val downloadedBytes: Long, val expectedTotalBytes: Long) : Epub3DownloadEvent
}
