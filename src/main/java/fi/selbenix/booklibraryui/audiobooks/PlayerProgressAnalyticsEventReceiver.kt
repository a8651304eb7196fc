package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

/**
 * Calls onProgress for each progress event of the publication that metadata describes, or of one
 * of its tracks (the event names the track's GUID when the player sent one). AudiobookPlayer uses
 * it to store the playing position as playback goes on.
 */
internal class PlayerProgressAnalyticsEventReceiver(
    private val metadata: PlaybackMetadata,
    private val onProgress: () -> Unit,
) : PlayerAnalyticsEventListener {
    private fun isOwnEvent(guid: Guid): Boolean =
        guid == metadata.guid || (metadata is PlaybackMetadata.PerTrack && guid in metadata.trackIds)

    override fun onPlaybackDidProgress(guid: Guid, time: Int) {
        if (isOwnEvent(guid)) onProgress()
    }

    override fun onTrackPlaybackDidProgress(guid: Guid, time: Int) {
        if (isOwnEvent(guid)) onProgress()
    }

    // Starts and ends are not progress events.
    override fun onDidStartPlayback(guid: Guid, time: Int) = Unit

    override fun onDidStartTrackPlayback(guid: Guid, time: Int) = Unit

    override fun onDidEndTrackPlayback(guid: Guid, time: Int) = Unit

    override fun onDidEndPlayback(guid: Guid, time: Int) = Unit
}
