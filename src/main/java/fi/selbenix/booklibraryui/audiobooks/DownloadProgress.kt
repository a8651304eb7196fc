/*
 * Combines the per-track download states of a TrackStore into one progress stream for a group of
 * tracks. progress takes a snapshot of the states and derives a first value from it. It then ends
 * at once if every track is downloaded or one has failed. Otherwise it subscribes to
 * trackStateChanged, re-reads the states of all listed tracks on each change to one of them, and
 * emits Progress, TrackDownloaded, AllTracksDownloaded or an error. Subscriptions are kept in a
 * bag shared across the file and are removed from it when their stream ends or fails.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Mutable
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/**
 * Waiting means none of the listed tracks is downloading yet, and TrackDownloaded is sent for a
 * track that moves from Downloading to Downloaded.
 */
sealed class DownloadProgress {
    object Waiting : DownloadProgress()
    data class TrackDownloaded(val track: Track) : DownloadProgress()
    data class Progress(val bytesDownloaded: Long, val bytesExpected: Long) : DownloadProgress()
    object AllTracksDownloaded : DownloadProgress()
    data class DownloadFailed(val error: Throwable) : DownloadProgress()
}

fun TrackStore.progress(
    trackIds: List<Guid>
): CurrentValueObservable<DownloadProgress> {
    val progressStates = progressStates(trackIds)
    val progress = initialProgress(progressStates)

    val subject = BehaviorSubject.createDefault(progress)
    val observable = CurrentValueObservable(subject)

    // Nothing is left to watch, so the stream finishes without subscribing to state changes.
    if (progress is DownloadProgress.AllTracksDownloaded) {
        subject.onComplete()
        return observable
    }

    if (progress is DownloadProgress.DownloadFailed) {
        subject.onError(progress.error)
        return observable
    }

    // The previous snapshot is kept so TrackDownloaded fires only for a track seen as Downloading
    // before, and not for one that jumps straight from Queued.
    var oldStates = progressStates
    // The callback needs the subscription to remove itself, but the subscription only exists after
    // subscribe returns, so it is passed in through this holder.
    val disposableRef = Mutable<Disposable?>()
    val disposable = trackStateChanged
        .filter { trackId ->
            trackIds.contains(trackId)
        }
        .subscribe { trackId ->
            val newStates = progressStates(trackIds)

            // The value is null when the store has no state for the id.
            when (val newTrackState = newStates[trackId]) {
                null -> {
                    Log.warn { "No state for guid: $trackId" }
                }
                is TrackState.None,
                is TrackState.Queued -> {
                    // no-op
                }
                is TrackState.Downloading -> {
                    subject.onNext(totalProgress(newStates))
                }
                is TrackState.Downloaded -> {
                    if (oldStates[trackId] is TrackState.Downloading) {
                        track(trackId)?.let { track ->
                            subject.onNext(DownloadProgress.TrackDownloaded(track))
                        }
                    }

                    // The emission goes out only once every listed track is Downloaded; after that
                    // it completes and stops listening.
                    if (newStates.values.all { it is TrackState.Downloaded }) {
                        subject.onNext(DownloadProgress.AllTracksDownloaded)
                        subject.onComplete()
                        disposableRef.value?.let(disposeBag::remove)
                    }
                }
                is TrackState.Failed -> {
                    subject.onError(newTrackState.error)
                    disposableRef.value?.let(disposeBag::remove)
                }
            }

            oldStates = newStates
        }
    disposableRef.value = disposable

    disposeBag.add(disposable)

    return observable
}

private val disposeBag by lazy { CompositeDisposable() }

private fun TrackStore.initialProgress(states: Map<Guid, TrackState>): DownloadProgress {
    return when {
        // An empty trackIds list makes all() true, so it counts as fully downloaded and finishes
        // at once.
        states.values.all { it is TrackState.Downloaded } ->
            DownloadProgress.AllTracksDownloaded
        // Failure is checked only after the all-downloaded case, and the error of the first Failed
        // track is the one reported.
        states.values.any { it is TrackState.Failed } ->
            DownloadProgress.DownloadFailed(states.values.filterIsInstance<TrackState.Failed>().first().error)
        states.values.any { it is TrackState.Downloading } ->
            totalProgress(states)
        else ->
            DownloadProgress.Waiting
    }
}

private fun TrackStore.progressStates(trackIds: List<Guid>) =
    trackIds.associateWith(::state)

/**
 * For example, track A is Downloaded at 100 bytes, track B is Downloading 30 bytes with a
 * byteLength of 0 and a contentLength of 50, and track C is Queued at 20 bytes. That gives
 * Progress(130, 170).
 */
private fun TrackStore.totalProgress(states: Map<Guid, TrackState>): DownloadProgress.Progress {
    var bytes = 0L
    var bytesDownloaded = 0L
    states.forEach { trackState ->
        val track = track(trackState.key)
        // Tracks unknown to the store add 0 to the expected total.
        var bytesTotal = track?.byteLength ?: 0L
        when (trackState.value) {
            is TrackState.Downloaded -> bytes += bytesTotal
            is TrackState.Downloading -> {
                val downloadState = trackState.value as TrackState.Downloading // Workaround for Smart Cast issue
                bytes += downloadState.downloadedBytes
                // A byteLength that is missing or zero falls back to the server's contentLength.
                if (bytesTotal <= 0) {
                    bytesTotal = downloadState.contentLength
                }
            }
            else -> {
                // no-op
            }
        }

        // Every track adds to the expected total, whatever its state, including None and Queued.
        bytesDownloaded += bytesTotal
    }

    return DownloadProgress.Progress(bytes, bytesDownloaded)
}
