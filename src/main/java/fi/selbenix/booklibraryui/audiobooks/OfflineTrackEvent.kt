package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

/**
 * Events about the offline state of a single audiobook track: queued, download progress,
 * downloaded, download failure and deletion.
 */
sealed class OfflineTrackEvent {
    data class Queued(val trackGuid: Guid) : OfflineTrackEvent()

    data class Progress(
        val trackGuid: Guid,
        val downloadedBytes: Long,
        val contentLength: Long,
    ) : OfflineTrackEvent()

    data class Downloaded(val trackGuid: Guid) : OfflineTrackEvent()

    /**
     * Equality also compares the Throwable by identity, so two failures of one track match only
     * when they share one exception instance.
     */
    data class DownloadFailed(
        val trackGuid: Guid,
        val error: Throwable,
    ) : OfflineTrackEvent()

    data class Deleted(val trackGuid: Guid) : OfflineTrackEvent()
}
