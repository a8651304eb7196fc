/*
 * Closed set of download states a track can be in.
 */
package fi.selbenix.booklibraryui.audiobooks

sealed interface TrackState {
    data object None : TrackState
    data object Queued : TrackState
    /**
     * Only downloadedBytes is mutable, and changing it also changes this state's equals and
     * hashCode.
     */
    data class Downloading(var downloadedBytes: Long, val contentLength: Long) : TrackState
    data object Downloaded : TrackState
    data class Failed(val error: Throwable) : TrackState
}
