/*
 * Downloads audiobook tracks for offline use and removes them again. Each track's URL is resolved
 * first: DASH URLs come from the fetcher, and MP3 URLs get the token added as a query parameter. A
 * DRM license is fetched only for the first track of each audioKeyId, and then a request keyed by
 * the track guid goes to the media3 DownloadManager. Pending URL and license steps are kept per
 * book so cancelDownload can dispose them. Requests already added to the DownloadManager are not
 * removed by cancelling.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import fi.selbenix.booklibraryui.feed.AudioFormat
import fi.selbenix.common.Guid
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.PublishSubject
import java.net.URL

class OfflineTrackManager(
    private val downloadManager: DownloadManager,
    private val playbackUrlFetch: PlaybackUrlFetch,
    private val offlineLicenseStore: OfflineLicenseStore,
    scheduler: Scheduler
) {
    val offlineTrackEvents: Observable<OfflineTrackEvent>
    private val offlineTrackEventsPublisher = PublishSubject.create<OfflineTrackEvent>()
    /**
     * Holds only subscriptions that have not finished yet, because each one removes itself in
     * doFinally.
     */
    private val downloadDisposables = mutableMapOf<String /* bookGuid */, MutableMap<Guid /* trackGuid */, Disposable>>()

    init {
        // Listener events and events from this class share one subject and are delivered on the
        // given scheduler.
        offlineTrackEvents = offlineTrackEventsPublisher.observeOn(scheduler)
        downloadManager.addListener(DownloadListener(offlineTrackEventsPublisher, scheduler))
    }

    /**
     * Drops a book's entry once its track map is empty, so no empty maps are kept.
     */
    private fun checkDisposables(bookGuid: String) {
        val tracks = downloadDisposables[bookGuid]
        if (tracks?.isEmpty() == true) {
            downloadDisposables.remove(bookGuid)
        }
    }

    fun cancelDownload(bookGuid: String) {
        // The values are copied first because each dispose runs doFinally in download, which
        // removes entries from this same map while it is being walked.
        downloadDisposables[bookGuid]?.values?.toList()?.forEach { it.dispose() }
        checkDisposables(bookGuid)
    }

    fun forceRenewLicenses(tracks: Collection<Track>): Single<Unit> =
        Single.fromCallable {
            // The download index is read on the io scheduler. Tracks with no stored download are
            // left out, and the pairs reach the license store on the UI scheduler.
            tracks.mapNotNull { track -> downloadManager.downloadIndex.getDownload(track.guid.toString())?.let { Pair(track, it) } }
        }.subscribeOn(Schedulers.io()).observeOn(UiScheduler.scheduler).flatMap { tracks ->
            offlineLicenseStore.forceRenewLicenses(tracks)
        }

    fun delete(tracks: List<Track>) {
        tracks.forEach { track ->
            val id = track.guid.toString()
            // The id is the track guid string, the same id download uses for its DownloadRequest.
            downloadManager.removeDownload(id)
            offlineLicenseStore.removeLicense(track)
            offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Deleted(track.guid))
        }
    }

    fun download(bookGuid: String, tracks: List<Track>, playbackToken: String?) {
        if (tracks.isEmpty()) return

        // Only one license download is needed per audioKeyId
        val tracksWithDrmFiles = tracks
            .distinctBy { it.audioAsset.audioKeyId }
            .associateBy { it.guid }

        tracks
            .forEach { track ->
                val uriSource = when (track.audioAsset.audioFormat) {
                    AudioFormat.DASH -> playbackUrlFetch.playbackUrls(listOf(track.audioAsset.url), playbackToken)
                    AudioFormat.MP3 -> {
                        val uriBuilder = track.audioAsset.url.toAndroidUri().buildUpon()
                        playbackToken?.let {
                            uriBuilder.appendQueryParameter("token", it)
                        }
                        val url = URL(uriBuilder.build().toString())
                        Single.just(listOf(url))
                    }
                }

                var disposable: Disposable? = null
                val subscription = uriSource
                    .flatMap { urls ->
                        val url = urls[0]
                        // If tracks A and B share a key and C has another key, only A and C fetch
                        // a license; B downloads without one.
                        val file = if (track.audioAsset.hasDrm && tracksWithDrmFiles.containsKey(track.guid)) {
                            offlineLicenseStore.downloadLicense(track.audioAsset, track.guid, url, playbackToken).map {
                                url
                            }
                        } else {
                            Single.just(url)
                        }
                        file
                    }
                    .doFinally {
                        // The identity check stops a replaced subscription from removing its
                        // replacement's entry.
                        downloadDisposables[bookGuid]?.let { if (it[track.guid] === disposable) it.remove(track.guid) }
                        checkDisposables(bookGuid)
                    }
                    .subscribeBy(
                        onError = { error ->
                            tracks.forEach { track ->
                                offlineTrackEventsPublisher.onNext(OfflineTrackEvent.DownloadFailed(track.guid, error))
                            }
                        },
                        onSuccess = { url ->
                            val request = DownloadRequest.Builder(track.guid.toString(), url.toAndroidUri()).build()
                            downloadManager.addDownload(request)
                            downloadManager.resumeDownloads()
                        }
                    )

                disposable = subscription
                // A subscription that finished synchronously ran doFinally before this assignment,
                // so it is not stored.
                if (!subscription.isDisposed) {
                    // put returns any earlier subscription for the same track, and that one is
                    // disposed so the new download replaces it.
                    downloadDisposables.getOrPut(bookGuid) { mutableMapOf() }.put(track.guid, subscription)?.dispose()
                }
            }
    }
}
