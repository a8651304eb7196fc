package fi.selbenix.booklibraryui.feed

import android.content.SharedPreferences
import androidx.core.content.edit
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.BehaviorSubject
import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import kotlinx.serialization.json.Json

/**
 * # Provides access to podcasts.
 *
 * The provider implements the "stale-while-revalidate" cache strategy.
 *
 * Unless otherwise indicated, all callbacks and returned subjects from this provider are called on the
 * [mainExecutor].
 */
class PodcastProvider(
    private val podcastMetadataDir: File,
    // Prefix for podcast API calls using `PodcastIdentifier.SeriesGuid` or `PodcastIdentifier.SeriesAndEpisodeGuids`.
    private val prefixUrl: URL,
    // Query URL for podcasts by `PodcastIdentifier.FeedUrl` or `PodcastIdentifier.EpisodeRssId`.
    private val queryUrl: URL?,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val networkStateProvider: NetworkStateProvider,
    private val jsonSerialization: Json,
    mainExecutor: Executor
) {

    private val mainScheduler = Schedulers.from(mainExecutor)
    private val podcasts = mutableMapOf<PodcastIdentifier, BehaviorSubject<Podcast>>()

    //Maps all ongoing requests by their [PodcastIdentifier] so that only one request is being published at any time.
    private val networkRequests = mutableMapOf<PodcastIdentifier, Single<Optional<Podcast>>>()

    private fun createDownload(identifier: PodcastIdentifier): Single<EtagDownload.Result> =
        Single.create { emitter ->
            val tempPath = podcastFile(identifier, temp = true)
            val targetPath = podcastFile(identifier)
            val preferences = preferences

            // The body is written to a ".temp" file and renamed only on success, so a failed or
            // partial download never replaces the cached JSON.
            val download = EtagDownload(downloadFactory.downloadToFile(podcastUrl(identifier), tempPath)!!, downloadQueue)

            download.download(object : EtagDownload.Delegate {
                override var etag: String?
                    get() = when {
                        // An etag is offered only while the cached file exists. Otherwise the
                        // server could answer "not modified" and leave nothing on disk to read.
                        targetPath.exists() -> etag(identifier)
                        else -> null
                    }
                    set(value) {
                        preferences.edit {
                            putString(preferencesEtagKey(identifier), value)
                        }
                    }

                override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                    var downloadResult = result
                    // If the rename fails, the stored etag is dropped so the next request asks for
                    // the full body. Without this, the server could keep answering "not modified"
                    // against a file that was never written.
                    if (downloadResult == EtagDownload.Result.SUCCESS && !tempPath.renameTo(targetPath)) {
                        preferences.edit { remove(preferencesEtagKey(identifier)) }
                        downloadResult = EtagDownload.Result.FAILED
                    }
                    emitter.onSuccessIfNotDisposed(downloadResult)
                }
            })
        }

    // region Data access

    internal fun etag(identifier: PodcastIdentifier): String? = when (identifier) {
        is PodcastIdentifier.SeriesGuid,
        is PodcastIdentifier.SeriesAndEpisodeGuids,
        -> preferences.getString(preferencesEtagKey(identifier), null)
        is PodcastIdentifier.EpisodeRssId,
        is PodcastIdentifier.FeedUrl,
        -> null
    }

    /**
     * SeriesAndEpisodeGuids uses the series guid, so it shares the cache file and etag with
     * SeriesGuid for the same series. Feed URLs and RSS ids are hashed to give a fixed-form file
     * name.
     */
    private fun getCacheId(identifier: PodcastIdentifier): String = when (identifier) {
        is PodcastIdentifier.SeriesGuid      -> identifier.guid.toString()
        is PodcastIdentifier.SeriesAndEpisodeGuids      -> identifier.seriesGuid.toString()
        is PodcastIdentifier.FeedUrl         -> Helpers.sha256Hash(identifier.feedUrl)
        is PodcastIdentifier.EpisodeRssId -> Helpers.sha256Hash(identifier.episodeRssId)
    }

    private fun invalidateSubjectIfNeeded(
        subject: BehaviorSubject<Podcast>,
        provider: PodcastProvider,
        identifier: PodcastIdentifier
    ) {
        // A subject that already holds a podcast keeps its stale value when the refresh fails. One
        // with no value is errored and removed, so the next podcast() call starts with a fresh
        // subject.
        if (!subject.hasValue()) {
            subject.onError(Exception("Podcast not found"))
            provider.podcasts.remove(identifier)
        }
    }

    /**
     * For example, guid "abc" gives "abc.json", and its temp file is "abc.json.temp".
     */
    private fun podcastFile(identifier: PodcastIdentifier, temp: Boolean = false): File =
        File(podcastMetadataDir, getCacheId(identifier) + ".json" + if (temp) ".temp" else "")

    /**
     * SeriesAndEpisodeGuids fetches the whole series JSON. The query-based identifiers throw
     * IllegalStateException when queryUrl is null.
     */
    private fun podcastUrl(identifier: PodcastIdentifier): URL = when (identifier) {
        is PodcastIdentifier.SeriesGuid ->
            URL("${prefixUrl.toAndroidUri().buildUpon().appendPath("${identifier.guid}.json").build()}")
        is PodcastIdentifier.SeriesAndEpisodeGuids ->
            URL("${prefixUrl.toAndroidUri().buildUpon().appendPath("${identifier.seriesGuid}.json").build()}")
        is PodcastIdentifier.FeedUrl ->
            URL(
                "${
                    queryUrl?.toAndroidUri()?.buildUpon()
                        ?.appendQueryParameter(QUERY_PARAM_FEED_RSS_CHANNEL_LINK, identifier.feedUrl)?.build()
                        ?: error("Podcast query URL not set")
                }"
            )
        is PodcastIdentifier.EpisodeRssId ->
            URL(
                "${
                    queryUrl?.toAndroidUri()?.buildUpon()
                        ?.appendQueryParameter(QUERY_PARAM_EPISODE_RSS_GUID, identifier.episodeRssId)?.build()
                        ?: error("Podcast query URL not set")
                }"
            )
    }

    /**
     * Built from the cache id, so identifiers that share a cache file also share an etag.
     */
    internal fun preferencesEtagKey(identifier: PodcastIdentifier): String =
        "podcast_etag_" + getCacheId(identifier)

    // endregion

    // region Private

    private fun readPodcast(identifier: PodcastIdentifier): Single<Optional<Podcast>> {
        // Disk is read on the io scheduler, and the result is delivered on the main scheduler.
        return Single.just(identifier)
            .observeOn(Schedulers.io())
            .map {
                // Map to an `Optional` because RxJava does not support `null` items.
                Optional(readPodcastFromDisk(it))
            }
            .observeOn(mainScheduler)
    }

    private fun readPodcastFromDisk(identifier: PodcastIdentifier): Podcast? {
        val json: String? = Helpers.loadStringFromDisk(podcastFile(identifier))
        if (json == null) {
            // With no file on disk a stored etag is meaningless, so it is cleared to force a full
            // download.
            preferences.edit { remove(preferencesEtagKey(identifier)) }
            return null
        }
        val response = try {
            jsonSerialization.decodeFromString<PodcastResponse>(json)
        } catch (exception: Throwable) {
            Log.warn(exception)
            null
        }

        // Unparseable metadata is deleted together with its etag, so the next download replaces it
        // rather than getting "not modified".
        if (response == null) {
            Log.warn { "Deleting podcast metadata from disk since it could not be read." }
            podcastFile(identifier).delete()
            preferences.edit { remove(preferencesEtagKey(identifier)) }
            return null
        }

        return response.podcast
    }

    private fun remotePodcast(identifier: PodcastIdentifier): Single<Optional<Podcast>> {
        // Calls for the same identifier share one in-flight request while it runs.
        val existingRequest = networkRequests[identifier]
        if (existingRequest != null) return existingRequest
        // When offline, no download is attempted. The empty result makes callers fall back to the
        // disk copy or report not found.
        if (!networkStateProvider.isInternetConnectionAvailable) {
            return Single.just(Optional.empty())
        }
        // cache() lets every sharer get the one result without starting another download.
        // doFinally then frees the slot so a later call fetches again.
        val observable: Single<Optional<Podcast>> = createDownload(identifier)
            .flatMap { result ->
                if (result == EtagDownload.Result.SUCCESS) {
                    return@flatMap readPodcast(identifier)
                }
                return@flatMap Single.just(Optional.empty())
            }
            .cache()
            // Clean up when the network request completes.
            .doFinally { networkRequests.remove(identifier) }
        networkRequests[identifier] = observable
        return observable
    }

    // endregion

    // region Public

    /**
     * Returns the [Podcast] corresponding to the [PodcastIdentifier].
     *
     * Multiple calls to this method for the same identifier return the same network request as long as its
     * already in progress: if multiple calls are made to this method within a given window, only one API calls is
     * made to fetch the latest version of a podcast.
     *
     * However if another call is made outside of this window, a new network request is made: this enables
     * callers to be notified when `Podcast` response has been updated in the backend and client needs to render changes
     * to the user.
     */
    fun networkFirstPodcast(identifier: PodcastIdentifier): Single<Podcast> {
        return remotePodcast(identifier)
            .flatMap {
                // If the network gives nothing, the disk copy is used instead.
                if (it.value != null) {
                    Single.just(it)
                } else {
                    readPodcast(identifier)
                }
            }
            .observeOn(mainScheduler)
            .flatMap {
                val podcast = it.value
                if (podcast != null) {
                    // This only updates a subject that podcast() already created. It never creates
                    // one.
                    podcasts[identifier]?.onNext(podcast)
                    Single.just(podcast)
                } else {
                    Single.error(Exception("Podcast not found for identifier $identifier"))
                }
            }
    }

    /**
     * Returns an observable continuously updated with a [Podcast] corresponding to the
     * [PodcastIdentifier].
     *
     * Callers will receive the cached `Podcast` if available, followed by the _latest_ `Podcast` fetched from the
     * backend. If a newer `Podcast` was downloaded when this method is called again, then this latest
     * downloaded `Podcast` will be published to the caller as soon as possible, followed by another network call
     * to ensure freshness.
     *
     * Note that the pending `Podcast` downloads may complete while this method is called again, which will cause the
     * caller to receive multiple updates as a network request is first created, followed by two subsequent updates
     * for the same network request.
     */
    fun podcast(identifier: PodcastIdentifier): CurrentValueObservable<Podcast> {
        // One subject per identifier is shared by every caller of podcast().
        val subject = podcasts.getOrPut(identifier) { BehaviorSubject.create() }

        // Disk is read only when the subject has no value yet. Otherwise an empty placeholder
        // skips straight to the network refresh.
        val requestStream =
            (if (!subject.hasValue()) readPodcast(identifier) else Single.just(Optional.empty()))
                .observeOn(mainScheduler)
                .map {
                    val podcast = it.value
                    if (podcast != null) {
                        subject.onNext(podcast)
                    }
                    Unit
                }
                .flatMap { remotePodcast(identifier) }
                .observeOn(mainScheduler)

        requestStream.subscribeBy({
            invalidateSubjectIfNeeded(subject, this, identifier)
        }) {
            val podcast = it.value
            if (podcast != null) {
                subject.onNext(podcast)
            } else {
                // An empty network result keeps any cached value and only invalidates a subject
                // that never got one.
                invalidateSubjectIfNeeded(subject, this, identifier)
            }
        }

        return CurrentValueObservable(subject)
    }

    companion object {

        private const val QUERY_PARAM_FEED_RSS_CHANNEL_LINK = "feed_rss_channel_link"
        private const val QUERY_PARAM_EPISODE_RSS_GUID = "episode_rss_guid"
    }

// endregion
}
