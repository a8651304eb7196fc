/*
 * Builds the audiobook library's object graph from one root directory: a shared download queue,
 * cover image store, download manager and cache, DRM and offline license handling, track state and
 * metadata stores, and finally the library itself. Several objects are published into Provider
 * slots as soon as they are built. Order matters, because each store takes earlier objects in its
 * constructor. Download index entries and offline track events feed TrackStates, which feeds
 * TrackStore. MediaItemProvider, AudiobookFactory and AudiobookLibrary all share that one
 * TrackStore.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import androidx.media3.datasource.cache.CacheDataSource
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.sharedaudio.PlayingNotificationBuilder
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json

/**
 * Every subdirectory comes from path, which defaults to the app's private files directory. The
 * same queue serves cover downloads, playback URL fetches and license URL requests.
 */
fun createAudiobookLibrary(
    context: Context,
    adManager: AdManager,
    tokenProvider: TokenProvider,
    externalUrlProvider: ExternalUrlProvider,
    path: File = context.filesDir,
    playbackOperationsFactory: UrlDownloadFactory,
    json: Json
): AudiobookLibrary {
    val audiobooksDirectory = FileProvider.INSTANCE.audiobooksDirectory(path)

    val queue = URLDownloadQueue(
        name = "fi.selbenix.audiobooks.downloads",
        context = context,
        urlDownloadFactory = playbackOperationsFactory
    )

    val uiExecutor = ExecutorPool.uiExecutor
    val fsExecutor = ExecutorPool.fsExecutor
    val cpuExecutor = ExecutorPool.cpuExecutor
    // A new single-thread executor is created on each call, unlike the pooled executors. It goes
    // only to OfflineLicenseStore as its background executor, so its background license tasks run
    // one at a time.
    val licenseExecutor = Executors.newSingleThreadExecutor()

    val coverImageStore = CoverImageStore(
        context = context,
        coverImageDirectory = FileProvider.INSTANCE.coverImageDirectory(path),
        downloadTempDirectory = FileProvider.INSTANCE.downloadTempDirectory(path),
        downloadQueue = queue
    )

    // Published before the legacy store is built, so the Provider slot holds the current-directory
    // store, not the one used for migration.
    Provider.coverImageStore.set(coverImageStore)

    // Cover images left in the legacy directory are migrated, if that directory exists
    val migrations = FileProvider.INSTANCE.legacyCoverImageDirectory(path).takeIf { it.exists() }?.let { legacyCoverImageDirectory ->
        Migrations(
            CoverImageStore(
                context = context,
                coverImageDirectory = legacyCoverImageDirectory,
                downloadTempDirectory = FileProvider.INSTANCE.downloadTempDirectory(path),
                downloadQueue = queue
            ),
            legacyCoverImageDirectory,
            coverImageStore
        )
    }

    // Create the core download manager for AudiobookLibrary to use
    val downloadManagerStuff = DownloadManagerFactory.INSTANCE.create(context, FileProvider.INSTANCE.trackContentsDirectory(path))
    // Positions in the returned triple matter: first is the download manager, second the upstream
    // data source factory, third the cache.
    val downloadManager = downloadManagerStuff.first
    val dataSourceFactory = downloadManagerStuff.second
    val cache = downloadManagerStuff.third

    // DRM sessions get the upstream data source factory directly, not the cache-backed factory
    // built below.
    val drmSessionManagerFactory = DrmSessionManagerFactory(externalUrlProvider, dataSourceFactory)
    Provider.drmSessionManagerFactory.set(drmSessionManagerFactory)

    // Reads hit the cache first and fall back to the upstream factory on a miss. A null write sink
    // factory makes this factory read-only, so data fetched upstream through it is not stored in
    // the cache.
    val cacheDataSourceFactory = CacheDataSource.Factory()
        .setCache(cache)
        .setUpstreamDataSourceFactory(dataSourceFactory)
        .setCacheWriteDataSinkFactory(null)

    Provider.cacheDataSourceFactory.set(cacheDataSourceFactory)

    val playbackUrlFetch = PlaybackUrlFetch(queue = queue)

    val offlineLicenseStore = OfflineLicenseStore(
        context = context,
        licenseDirectory = FileProvider.INSTANCE.licenseDirectory(path),
        dataSourceFactory = cacheDataSourceFactory,
        drmSessionManagerFactory = drmSessionManagerFactory,
        tokenProvider = tokenProvider,
        backgroundExecutor = licenseExecutor,
        executor = uiExecutor,
        urlAsyncFactory = UrlAsyncFactory(queue)
    )

    Provider.offlineLicenseStore.set(offlineLicenseStore)

    val offlineTrackManager = OfflineTrackManager(
        downloadManager = downloadManager,
        playbackUrlFetch = playbackUrlFetch,
        offlineLicenseStore = offlineLicenseStore,
        scheduler = Schedulers.from(uiExecutor)
    )

    // Track state combines the persisted download index with the live event stream from the
    // offline track manager.
    val trackStates = TrackStates(
        downloadIndex = downloadManager.downloadIndex,
        offlineTrackEventsObservable = offlineTrackManager.offlineTrackEvents
    )

    val trackMetadataStore = TrackMetadataStore(
        FileProvider.INSTANCE.trackMetadataContentsDirectory(path),
        FileProvider.INSTANCE.albumMetadataContentsDirectory(path),
        fsExecutor,
        json
    )

    val trackStore = TrackStore(
        trackStates = trackStates,
        metadataStore = trackMetadataStore,
        coverImageStore = coverImageStore,
        offlineTrackManager = offlineTrackManager,
        forceLicenseRenewalListener = offlineLicenseStore.licenseForceRenewed
    )

    Provider.mediaItemProvider.set(
        MediaItemProvider(
            trackStore = trackStore,
            downloadIndex = downloadManager.downloadIndex,
            playbackUrlFetch = playbackUrlFetch,
            offlineLicenseStore = offlineLicenseStore,
            backgroundExecutor = cpuExecutor,
            dataSourceFactory = cacheDataSourceFactory
        )
    )

    val audiobookFactory = AudiobookFactory(
        trackStore,
        coverImageStore
    )

    return AudiobookLibrary(
        audiobooksDirectory = audiobooksDirectory,
        audiobookFactory = audiobookFactory,
        fileSystemExecutor = fsExecutor,
        mainThreadExecutor = uiExecutor,
        context = context,
        trackStore = trackStore,
        migrations = migrations
    ).apply {
        // The library is stored in Provider last, after its analytics listener, Blur and the
        // notification builder are set up. Lookups through Provider therefore only find it once
        // this setup is done.
        addPlayerAnalyticsEventListener(BillingAnalyticsLogger(adManager))
        Blur.configure(uiExecutor, cpuExecutor)
        Provider.playingNotificationBuilder.set(
            PlayingNotificationBuilder(uiExecutor, cpuExecutor, coverImageStore)
        )
        // Register the library so it can be looked up through Provider
        Provider.audiobookLibrary.set(this)
    }
}
