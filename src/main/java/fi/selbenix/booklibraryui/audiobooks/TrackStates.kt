/*
 * Keeps an in-memory map from track guid to TrackState that is fed from two sources: the offline
 * track events subscribed to in init, and a one-time scan of the DownloadIndex in loadStates.
 * setState stores a state only when it differs from the stored one and then emits the guid on
 * stateChanged, so observers re-read the state through state(guid). loadStates writes the map
 * directly and emits nothing. A guid with no entry reads as None.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadIndex
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * Wraps [DownloadIndex] and its events so clients can observe the current state of a one or multiple tracks.
 */
class TrackStates(
    private val downloadIndex: DownloadIndex,
    private val offlineTrackEventsObservable: Observable<OfflineTrackEvent>,
) {
    private val trackStates = mutableMapOf<Guid, TrackState>()

    private val stateChangedSubject: PublishSubject<Guid> = PublishSubject.create()
    val stateChanged: Observable<Guid> = stateChangedSubject

    private var isLoadingStates = false

    init {
        // distinctUntilChanged drops an event that equals the one just before it, and setState
        // also filters out repeats for each track.
        offlineTrackEventsObservable.distinctUntilChanged().subscribeBy(onNext = { event ->
            when (event) {
                is OfflineTrackEvent.Queued ->
                    setState(event.trackGuid, TrackState.Queued)

                is OfflineTrackEvent.Progress ->
                    setState(event.trackGuid, TrackState.Downloading(event.downloadedBytes, event.contentLength))

                is OfflineTrackEvent.Downloaded ->
                    setState(event.trackGuid, TrackState.Downloaded)

                is OfflineTrackEvent.DownloadFailed ->
                    setState(event.trackGuid, TrackState.Failed(event.error))

                is OfflineTrackEvent.Deleted ->
                    setState(event.trackGuid, TrackState.None)
            }
        }).ignoreDisposable()
    }

    private fun setState(trackGuid: Guid, state: TrackState) {
        // A missing entry reads as null here, so the first state for a track is always stored and
        // emitted, even None; for example, a Deleted event for an unknown track stores None and
        // emits its guid.
        if (state != trackStates[trackGuid]) {
            trackStates[trackGuid] = state
            stateChangedSubject.onNext(trackGuid)
        }
    }

    fun loadStates(
        trackGuids: List<Guid>,
    ) {
        Assertions.assertNotMainThread()

        Log.debug { "Loading on-disk states for ${trackGuids.size} tracks" }

        // The flag is only ever set, so the scan runs on the first call alone; any later call on
        // the same instance logs and returns here.
        if (isLoadingStates) return

        isLoadingStates = true

        trackGuids.forEach { guid ->
            val download = downloadIndex.getDownload(guid.toString())
            // Only completed downloads are recorded. These entries overwrite any state an event
            // already set, and they do not emit on stateChanged.
            if (download?.state == Download.STATE_COMPLETED) {
                trackStates[guid] = TrackState.Downloaded
            }
        }
    }

    fun markAsQueuedForDownload(trackGuids: Collection<Guid>) {
        for (guid in trackGuids) {
            setState(guid, TrackState.Queued)
        }
    }

    fun state(guid: Guid): TrackState {
        return trackStates[guid] ?: TrackState.None
    }
}
