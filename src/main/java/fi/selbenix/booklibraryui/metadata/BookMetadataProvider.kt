/*
 * Supplies book metadata for guids from a JSON disk cache under cacheDir and, when needed, from
 * the network through BookMultiMetadataDownload, returning RxJava streams that deliver on the main
 * executor. Disk reads and parsing run on the background scheduler. The local lookup runs first
 * and only guids it could not fill are downloaded. One Json instance and the guid-to-file mapping
 * are shared by disk parsing and the download, and the single-guid disk paths can merge a book's
 * audio and text formats into one CombinedBookMetadata.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.booklibraryui.feed.RecommendationsSerializer
import fi.selbenix.booklibraryui.feed.SourcePreference
import fi.selbenix.booklibraryui.library.metadataWithOtherFormats
import fi.selbenix.common.DateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.PublishSubject
import java.io.File
import java.net.URL
import java.util.Date
import java.util.concurrent.Executor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

public class BookMetadataProvider(
    private val prefixUrl: URL,
    private val cacheDir: File,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor,
    private val downloadQueue: IUrlDownloadQueue,
    private val networkStateProvider: NetworkStateProvider,
) {

    /**
     * Shared by disk parsing and the download, so both decode Date, RecommendationsRequests and
     * Metadata with the same contextual serializers.
     */
    private val jsonSerialization: Json = JsonSerialization.create {
        contextual(Date::class, DateSerializer())
        contextual(RecommendationsRequests::class, RecommendationsSerializer.INSTANCE as KSerializer<RecommendationsRequests>)
        contextual(Metadata::class, MetadataSerializer)
    }
    private val urlSingleFactory: UrlSingleFactory = UrlSingleFactory.make(downloadQueue)
    private val backgroundScheduler: Scheduler = Schedulers.from(backgroundExecutor)
    /**
     * Every public method switches to this scheduler last, so callers always receive results on
     * the main executor.
     */
    private val mainScheduler: Scheduler = Schedulers.from(mainExecutor)

    init {
        // Directory creation is queued on the background executor rather than done in the
        // constructor, and nothing waits for it to finish.
        backgroundExecutor.execute { initCacheDirectory() }
    }

    private fun localMetadata(guids: Collection<Guid>): Single<Map<Guid, Metadata>> =
        Single
            .fromCallable {
                // The result is keyed by each loaded metadata's own guid, so entries for other
                // formats can add keys beyond the requested guids, and a repeated guid keeps the
                // last entry.
                guids
                    .metadataWithOtherFormats { guid ->
                        loadMetadataFromDisk(guid)
                    }
                    .associateBy { metadata -> metadata.guid }
            }
            .subscribeOn(backgroundScheduler)

    /**
     * This never produces an error: being offline or a failed download both become Failure values.
     * The connection check comes first, so an empty guid list while offline still yields Failure.
     */
    private fun remoteMetadata(guids: Collection<Guid>): Single<RemoteMetadataResult> =
        if (!networkStateProvider.isInternetConnectionAvailable) {
            Single.just(
                RemoteMetadataResult.Failure(
                    Exception("no internet connection"),
                ),
            )
        } else if (guids.isEmpty()) {
            Single.just(
                RemoteMetadataResult.Success(MultiMetadataDownloadResult.empty()),
            )
        } else {
            BookMultiMetadataDownload(
                urlSingleFactory = urlSingleFactory,
                prefixUrl = prefixUrl,
                guids = guids,
                jsonSerialization = jsonSerialization,
                metadataFileProvider = { guid: Guid -> metadataFile(guid) },
            )
                .download()
                .observeOn(backgroundScheduler)
                .map<RemoteMetadataResult>(RemoteMetadataResult::Success)
                .onErrorReturn(RemoteMetadataResult::Failure)
        }

    /**
     * Example: for guids a, b, c with only a on disk, just b and c are requested remotely. A
     * remote Failure is dropped silently, leaving only the local items and no notFound list.
     */
    private fun anySourceMetadata(
        guids: Collection<Guid>,
    ): Single<MultiMetadataResult> =
        localMetadata(guids).flatMap { localResult ->
            val remainingGuids = guids - localResult.keys
            Log.debug { "got ${localResult.keys.size} local items, remaining${remainingGuids.size}" }

            when {
                remainingGuids.isNotEmpty() -> {
                    remoteMetadata(remainingGuids).map { remoteResult ->
                        when (remoteResult) {
                            is RemoteMetadataResult.Success ->
                                MultiMetadataResult(
                                    items = localResult + remoteResult.downloadResult.items,
                                    notFound = remoteResult.downloadResult.notFound,
                                )
                            is RemoteMetadataResult.Failure -> {
                                MultiMetadataResult(
                                    items = localResult,
                                )
                            }
                        }
                    }
                }
                else -> Single.just(MultiMetadataResult(items = localResult))
            }
        }

    /**
     * Returns null when no cached string is loaded, or when decoding fails, in which case the
     * error is logged.
     */
    private fun loadMetadataFromDisk(guid: Guid): Metadata? {
        val string = Helpers.loadStringFromDisk(metadataFile(guid))
        return string?.let { string ->
            runCatching { jsonSerialization.decodeFromString(MetadataSerializer, string) }
                .onFailure { error -> Log.warn(error) }
                .getOrNull()
        }
    }

    /**
     * A BookMetadata with other formats also loads those formats from disk and tries to pair an
     * audio entry with a text entry. Other formats that are not BookMetadata are skipped with a
     * warning.
     */
    private fun loadCombinedMetadataFromDisk(guid: Guid, allFormats: Boolean): Metadata? {
        (loadMetadataFromDisk(guid) ?: return null).let { metadata ->
            (metadata as? BookMetadata)?.let { bookMetadata ->
                if (bookMetadata.hasOtherFormats) {
                    val others = bookMetadata.otherFormatGuids.mapNotNull { otherGuid ->
                        loadMetadataFromDisk(otherGuid)?.let { other ->
                            other as? BookMetadata ?: run {
                                Log.warn { "Unexpected metadata: $other" }
                                null
                            }
                        }
                    }
                    // Without a usable audio and text pair, only the single format is returned unless all formats are required.
                    return runCatching {
                        // bookMetadata goes in first, so it wins both searches whenever it
                        // qualifies itself.
                        val combinedMetadata = setOf(bookMetadata).plus(others)

                        // Both searches run over a set built from bookMetadata first. A set keeps
                        // insertion order, so texts is the first entry with a known text type.
                        // If no entry has audio, first() throws and the fallback below is used.
                        val audio = combinedMetadata.first { metadata -> metadata.hasAudio }
                        val texts = combinedMetadata.first { metadata -> metadata.textType in Metadata.textPriority }
                        Metadata.textPriority
                            .firstOrNull { it == texts.textType }
                            ?: throw Exception("No text format found")
                        CombinedBookMetadata(audio, texts)
                    }.getOrElse {
                        // With allFormats, a book whose formats cannot be paired yields null
                        // instead of the lone format.
                        if (allFormats) {
                            null
                        } else {
                            bookMetadata
                        }
                    }
                }
            }
            // Reached for metadata that is not a BookMetadata, or for a book without other
            // formats.
            return metadata
        }
    }

    /**
     * With NETWORK, a failed or offline fetch becomes an error on the Single. With the default
     * LOCAL, a remote failure only shrinks the result.
     */
    fun metadata(
        guids: Collection<Guid>,
        preference: SourcePreference = SourcePreference.LOCAL,
    ): Single<MultiMetadataResult> {
        Log.debug { "$preference, guid count: ${guids.count()}" }

        return when (preference) {
            SourcePreference.NETWORK -> remoteMetadata(guids).map { result ->
                when (result) {
                    is RemoteMetadataResult.Success ->
                        MultiMetadataResult(
                            items = result.downloadResult.items,
                            notFound = result.downloadResult.notFound,
                        )
                    is RemoteMetadataResult.Failure -> throw result.error
                }
            }
            SourcePreference.LOCAL -> anySourceMetadata(guids)
        }.observeOn(mainScheduler)
    }

    /**
     * If the merged list is empty, first() throws, and onErrorReturn turns that into an empty
     * Optional, the same as for any other failure.
     */
    fun anySourceMetadata(guid: Guid): Single<Optional<Metadata>> =
        anySourceMetadata(listOf(guid))
            .map { result -> result.items.values.mergeMetadataToList().first() }
            .map { metadata -> Optional(metadata) }
            .onErrorReturn { Optional(null) }
            .observeOn(mainScheduler)

    /**
     * Uses allFormats = false, so a book whose formats cannot be paired still returns its own
     * metadata.
     */
    fun localMetadata(guid: Guid): Single<Optional<Metadata>> =
        Single
            .just(guid)
            .observeOn(backgroundScheduler)
            .map { guid ->
                Optional(loadCombinedMetadataFromDisk(guid, false))
            }
            .observeOn(mainScheduler)

    /**
     * The chain is subscribed at once and a PublishSubject replays nothing, so observers see only
     * events emitted after they subscribe. The order is DISK, then NETWORK, then completion, or an
     * error after DISK.
     */
    fun localAndRemoteMetadata(guid: Guid): Observable<MetadataResult> {
        val subject = PublishSubject.create<MetadataResult>()

        Single
            .fromCallable<Optional<Metadata>> {
                // allFormats = true, so an unpaired multi-format book is reported from disk as
                // null metadata.
                Optional(loadCombinedMetadataFromDisk(guid = guid, allFormats = true))
            }
            .subscribeOn(backgroundScheduler)
            .observeOn(mainScheduler)
            .map { result ->
                subject.onNext(MetadataResult(metadata = result.value, source = ResultSource.DISK))
                result
            }
            .observeOn(backgroundScheduler)
            .flatMap {
                // The network fetch runs whatever the disk result was. Because NETWORK preference
                // is used, being offline or a failed download reaches the subject as onError.
                metadata(listOf(guid), SourcePreference.NETWORK)
            }
            .map { result ->
                result.items.values.mergeMetadataToList().firstOrNull()?.let { metadata ->
                    Optional(metadata)
                } ?: Optional<Metadata>(null)
            }
            .observeOn(mainScheduler)
            .subscribeBy(
                onSuccess = { result ->
                    subject.onNext(MetadataResult(metadata = result.value, source = ResultSource.NETWORK))
                    subject.onComplete()
                },
                onError = { error ->
                    subject.onError(error)
                },
            )

        return subject
    }

    /**
     * One file per guid, named from the guid's string form plus .json. The download receives the
     * same mapping as metadataFileProvider.
     */
    private fun metadataFile(guid: Guid) = File(cacheDir, "${guid}.json")

    fun removeCachedMetadata(guids: Collection<Guid>) {
        // Deletion is queued, so this returns before the files are removed.
        backgroundExecutor.execute {
            guids.forEach { guid ->
                metadataFile(guid).delete()
            }
        }
    }

    private fun initCacheDirectory() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
    }
}
