/*
 * Builds the single process-wide entry point of the editions library and registers it in
 * EditionsHolder, so a second construction throws. The constructor wires networking, looks up an
 * ad manager, sets up app config storage and creates the cover and disk-usage providers. The
 * catalog, on-disk, downloaded, presenter and updater objects are lateinit and are assigned only
 * inside performInit, which runs after the app config update callback and on a main-scope
 * coroutine. Callers must therefore go through initialize, or through updateFeed, which waits on
 * isInitCompleted, before touching those providers. Concurrent init calls share one in-flight
 * SingleSubject, and moving the app to the background flushes pending analytics events.
 */
package fi.selbenix.editions

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.UpdatableUiTokenProvider
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.EventWriter
import fi.selbenix.common.analytics.ExternalValueProviderImpl
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.appconfig.ConfigStore
import fi.selbenix.common.appconfig.EditionsConfig
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.RxJavaUtils
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.OpenLinkDelegate
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.internal.AppConfigUpdater
import fi.selbenix.editions.internal.DownloadedEditionsManagerImpl
import fi.selbenix.editions.internal.DownloadedEditionsProviderImpl
import fi.selbenix.editions.internal.EditionCoverProviderImpl
import fi.selbenix.editions.internal.EditionPresenterImpl
import fi.selbenix.editions.internal.EditionProductsProviderImpl
import fi.selbenix.editions.internal.EditionProviderImpl
import fi.selbenix.editions.internal.EditionUpdater
import fi.selbenix.editions.internal.EditionsDiskUsageProviderImpl
import fi.selbenix.editions.internal.EventSink
import fi.selbenix.editions.internal.KeepInCachePolicy
import fi.selbenix.editions.internal.OnDiskEditionsUpdater
import fi.selbenix.editions.internal.ads.EpaperAdPlacementMode
import fi.selbenix.editions.internal.ads.getEpaperAdPlacementMode
import fi.selbenix.editions.internal.entitlements.DownloadInfoProvider
import fi.selbenix.editions.internal.event.AnalyticsEventWriter
import fi.selbenix.editions.internal.event.DummyListener
import fi.selbenix.editions.internal.event.HttpEventLoggerWrapper
import fi.selbenix.editions.internal.event.MultiEventWriter
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.editions.internal.util.AdsPrivateApi
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.editions.internal.util.EditionExternalEventBroadcaster
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.reflow.EditionsReflow
import fi.selbenix.common.coroutines.UrlAsyncFactory
import androidx.javascriptengine.JavaScriptSandbox
import kotlinx.coroutines.guava.await
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.editions.CrosswordsConfig
import fi.selbenix.editions.reader.editions.EditionsReaderConfiguration
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Property initializers and init blocks below run in textual order, so each one may use only the
 * fields declared above it. The adManager and appdataNetworking parameters are optional: a missing
 * ad manager may be found or created later, and missing networking falls back through the chain at
 * appdataNetworking.
 */
public class Editions(
    private val appId: String,
    tokenProvider: TokenProvider,
    internal val analyticsListener: AnalyticsListener?,
    internal val context: Context,
    adManager: AdManager?,
    private var configuration: EditionsConfiguration = EditionsConfiguration(),
    appdataNetworking: AppdataNetworking? = null,
    internal val bookmarksGateway: BookmarksGateway? = null,
) {
    /**
     * Null when the application context is not an Application; in that case the connectivity check
     * below reports online, and AdManager creation during init fails.
     */
    internal val application: Application? = context.applicationContext as? Application

    private val fsBackgroundExecutor: Executor = ExecutorPool.fsExecutor
    internal val mainThreadExecutor: UiThreadExecutor = UiThreadExecutor

    /**
     * Completed with Unit only at the end of a successful performInit. Because the subject caches
     * its value, later subscribers such as updateFeed run at once, while earlier ones wait until
     * then.
     */
    internal val isInitCompleted: SingleSubject<Unit> = SingleSubject.create()

    /**
     * Filled either in the constructor's first init block or during performInit when an AdManager
     * has to be created from the app config.
     */
    internal val adManagerProvider: ProviderSingleWrapper<AdManager> = ProviderSingleWrapper()

    /**
     * Set near the end of performInit; the presenter and downloaded-editions manager receive this
     * wrapper rather than an instance, so they can be built before the downloader exists.
     */
    internal val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader> = ProviderSingleWrapper()

    private val externalEventBroadcaster: EditionExternalEventBroadcaster =
        EditionExternalEventBroadcaster(context)

    /**
     * Captured once at construction; setConfiguration replaces configuration but never this value,
     * hence the warning there.
     */
    internal val storageLocation: StorageOption = configuration.storageLocation

    /**
     * Provides a library access token.
     */
    internal var tokenProvider: UpdatableUiTokenProvider = UpdatableUiTokenProvider(tokenProvider)

    /**
     * analyticsEventWriter stays null until init finishes, so going to the background before then
     * flushes nothing.
     */
    private val applicationLifecycleListener: ApplicationLifecycle.Callbacks =
        object : ApplicationLifecycle.Callbacks {
            override fun onAppToBackground() {
                analyticsEventWriter?.logPendingEvents()
            }

            override fun onAppToForeground() = Unit
        }

    init {
        RxJavaUtils.setUndeliverableExceptionHandler()
        // EditionsHolder.instance is set only by the last init block, so this check trips on any
        // second successful construction.
        if (EditionsHolder.instance != null) {
            throw IllegalStateException(
                "Only one instance of Editions can be created during the lifetime of the hosting application",
            )
        }
        // An explicitly passed manager wins; otherwise an instance already known to the ads
        // library is reused with a warning, and if neither exists the provider stays empty for
        // performInit to fill.
        if (adManager != null) {
            adManagerProvider.set(adManager)
        } else {
            AdsPrivateApi.adManagerInstance()?.let { existingInstance ->
                Log.warn { "Using existing AdManager instance. You should pass the existing instance in the constructor." }
                adManagerProvider.set(existingInstance)
            }
        }
    }

    /**
     * Declared after applicationLifecycleListener so the listener is already initialized when it
     * is handed over here.
     */
    private val applicationLifecycle: ApplicationLifecycle = ApplicationLifecycle(applicationLifecycleListener)

    /**
     * Resolution order: constructor argument, then the networking of the ad manager set in the
     * init block above, then a fresh AppdataNetworkingImpl. This relies on that init block having
     * run first.
     */
    internal val appdataNetworking: AppdataNetworking = appdataNetworking ?: adManagerProvider.get()
        ?.let { AdsPrivateApi.appdataNetworking(it) }
        ?: AppdataNetworkingImpl(context)

    private val preferences: SharedPreferences = AndroidVersionUtils.legacyPreferences(context)

    private val configStore: ConfigStore<EditionsConfig>

    private val appConfigUpdater: AppConfigUpdater<EditionsConfig>

    init {
        // The same preferences instance and configStore go to the updater, and performInit later
        // reads configStore.config after the update callback.
        val appConfigPreferences = context.getSharedPreferences("richie-editions-appconfig", Context.MODE_PRIVATE)
        configStore = ConfigStore(
            EditionsConfig.serializer(),
            appConfigPreferences,
        )
        // appdataNetworking is passed for two separate constructor parameters.
        appConfigUpdater = AppConfigUpdater(
            context,
            appId,
            this.appdataNetworking,
            this.appdataNetworking,
            configStore,
            appConfigPreferences,
            NetworkStateProvider(context),
        )
    }

    /**
     * Lateinit fields like this one throw UninitializedPropertyAccessException if read before
     * performInit assigns them.
     */
    internal lateinit var onDiskEditionsProvider: OnDiskEditionsProvider

    internal lateinit var onDiskEditionsUpdater: OnDiskEditionsUpdater

    /**
     * Publicly readable but assigned only by performInit.
     */
    public lateinit var editionProvider: EditionProvider
        private set

    internal lateinit var editionUpdater: EditionUpdater

    public lateinit var editionProductsProvider: EditionProductsProvider
        private set

    public lateinit var downloadedEditionsProvider: DownloadedEditionsProvider
        private set

    public lateinit var downloadedEditionsManager: DownloadedEditionsManager
        private set

    /**
     * Null until performInit assigns it.
     */
    private var analyticsEventWriter: AnalyticsEventWriter? = null

    public lateinit var editionPresenter: EditionPresenter
        private set

    public var openLinkDelegate: OpenLinkDelegate? = null

    /**
     * Created eagerly, unlike the lateinit providers, so it can be used before init; the cache
     * policy inside still depends on init, as noted at prepare.
     */
    public val editionCoverProvider: EditionCoverProvider =
        EditionCoverProviderImpl(
            this.appdataNetworking,
            context,
            {
                // When no Application or ConnectivityManager is available, the lambda assumes a
                // connection exists and returns true.
                val connectivityManager =
                    application?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                connectivityManager?.let { AndroidVersionUtils.isInternetConnectionAvailable(it) } ?: true
            },
            object : KeepInCachePolicy {
                // Snapshot of downloaded edition ids; null until prepare runs, so keepInCache
                // returns false for every UUID before that.
                private var downloadedEditions: Collection<UUID>? = null

                override fun keepInCache(uuid: UUID): Boolean = downloadedEditions?.contains(uuid) ?: false

                override fun prepare() {
                    // Reads the lateinit downloadedEditionsProvider, so this works only after
                    // performInit. Example: with editions A and B downloaded, keepInCache(A) is
                    // true and keepInCache(C) is false until the next prepare.
                    downloadedEditions = downloadedEditionsProvider.downloadedEditions().map { it.edition.id }
                }
            },
        )

    /**
     * Provides calculations for disk usage of local editions.
     */
    public val editionsDiskUsageProvider: EditionsDiskUsageProvider =
        EditionsDiskUsageProviderImpl(
            context,
            storageLocation,
            mainThreadExecutor,
            fsBackgroundExecutor,
        )

    /**
     * Runs after all initializers above, so the instance is registered only when construction got
     * this far without throwing.
     */
    init {
        EditionsHolder.instance = this
    }

    /**
     * Attempts to close the current edition reader.
     */
    public fun closeEditionReader() {
        // Reuses the broadcast path with an empty UUID set, whereas OnDiskEditionsUpdater passes
        // the specific UUIDs it affects.
        closeEditionReaderWithUuids(setOf())
    }

    private fun closeEditionReaderWithUuids(uuids: Set<UUID>) {
        // The broadcast is launched on the main scope, so the call returns before it is sent.
        Scopes.main.launchWithOuterScope {
            externalEventBroadcaster.sendCloseEdition(uuids)
        }
    }

    /**
     * Returns null when the issue list URL template, the org filter or the catalog database
     * directory is missing; performInit then reports false.
     */
    private fun configureEditionsListProvider(
        config: EditionsConfig,
        networking: AppdataNetworking,
    ): EditionsDatabaseListProvider? {
        val issueListUrlTemplate = config.editionsIssueListUrlTemplate ?: return null
        val orgsFilter = config.editionsOrgs ?: return null
        val databaseDirPath =
            DataStorage.catalogDatabaseDir(context, storageLocation)
                ?.absolutePath
                ?: return null

        // We assume the JSON endpoint has an sqlite counterpart where the format of the JSON is changed to .sqlite3
        val sqliteEndpointUrlTemplate = issueListUrlTemplate.replace(".json", ".sqlite3")

        // The org filter is copied into a list here.
        return EditionsDatabaseListProvider(
            databaseDirPath = databaseDirPath,
            editionsUrlTemplate = sqliteEndpointUrlTemplate,
            orgsFilter = orgsFilter.toList(),
            appdataNetworking = networking,
        )
    }

    /**
     * configureInstance must run before getInstance is used below. Ads are always enabled, and
     * dynamic ads are used only for EpaperAdPlacementMode.DYNAMIC.
     */
    private fun configureReader(
        epaperAdPlacementMode: EpaperAdPlacementMode,
        crosswordsConfig: CrosswordsConfig,
        adManager: AdManager,
        bookmarksGateway: BookmarksGateway?,
        heatmapEnabled: Boolean,
    ) {
        val display = AndroidVersionUtils.display(context)
        EditionsReader.configureInstance(adManager, display, context)
        EditionsReader.getInstance().editionsReaderConfiguration =
            EditionsReaderConfiguration(
                crosswordsConfig = crosswordsConfig,
                useDynamicAds = epaperAdPlacementMode == EpaperAdPlacementMode.DYNAMIC,
                heatmapCollectorEnabled = heatmapEnabled,
                adsEnabled = true,
            )
        EditionsReader.getInstance().setBookmarksGateway(bookmarksGateway)
    }

    /**
     * Turns the listener-based token download into a suspend call: success resumes with the token,
     * and failure resumes with an IllegalStateException that httpEventLogger catches.
     */
    private suspend fun getUserToken(adManager: AdManager): String = suspendCancellableCoroutine { cont ->
        AdsPrivateApi.getUserToken(
            adManager,
            object : IAnalyticsUserTokenDownloader.TokenListener {
                override fun onFailedTokenDownload() {
                    cont.resumeWithException(IllegalStateException("could not get token"))
                }

                override fun onReceivedToken(userToken: String) {
                    cont.resume(userToken)
                }
            },
        )
    }

    /**
     * Returns null when the app config has no analytics section. Otherwise it makes sure an
     * install identifier exists, tries to fetch a user token and builds a started logger.
     */
    private suspend fun httpEventLogger(
        analyticsConfig: HttpAnalyticsConfiguration?,
        adManager: AdManager,
    ): HttpEventLogger? {
        if (analyticsConfig == null) return null

        @Suppress("VariableNaming")
        val ExternalValueProviderImpl = ExternalValueProviderImpl
        // The install identifier is installed only when none is set yet, so repeated init runs
        // keep the first one.
        if (ExternalValueProviderImpl.values.appInstallIdentifier == null) {
            ExternalValueProviderImpl
                .with(
                    ExternalValueProviderImpl.values.copy(
                        appInstallIdentifier = AppInstallIdentifier(AndroidVersionUtils.legacyPreferences(context)),
                    ),
                )
        }

        // A failed token fetch is logged and yields null; the logger is still created, just
        // without the device identifier attribute.
        val userToken: String? = try {
            getUserToken(adManager)
        } catch (t: Throwable) {
            Log.warn(t)
            null
        }

        return HttpEventLogger(
            analyticsConfig,
            URLDownloadQueue("Editions event logger queue", context),
            UserAgent.getUserAgent(context)
                ?: "unknown",
            SharedStateStorage(),
            ExternalValueProviderImpl,
        ).apply {
            // onCreate is called before startSession on the configured logger.
            userToken?.let { addExternalAttributes(mapOf("RichieDeviceIdentifier" to it)) }
            onCreate(context)
            startSession()
        }
    }

    // Makes the only one existing single alive and multicasts to all subscribers and when subscribers come and go.
    private var initSubject: SingleSubject<Boolean>? = null

    /**
     * Returns the in-flight subject when one exists, so overlapping initialize calls share one
     * run; otherwise it starts a config update and stores the new subject. doFinally clears the
     * field afterwards. Example: after a run that ended in false, the next initialize starts a
     * fresh run, while after true, initialize short-circuits on isInitCompleted.
     */
    private fun performInit(): Single<Boolean> =
        initSubject ?: SingleSubject.create<Boolean>().apply {
            val subject = this
            // The callback's argument is ignored; whether init proceeds depends only on what
            // configStore holds when the callback fires.
            appConfigUpdater.updateAppConfig(
                { _ ->
                    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                        subject.onError(throwable)
                    }
                    (MainScope() + exceptionHandler).launchWithOuterScope {
                        // No stored config ends init with false and leaves every lateinit provider
                        // unassigned.
                        val config: EditionsConfig? = configStore.config
                        if (config == null) {
                            RichieErrorReporting.addBreadcrumb("Editions initialization: Failed to get appconfig.")
                            subject.onSuccess(false)
                            return@launchWithOuterScope
                        }

                        val editionsProvider =
                            configureEditionsListProvider(
                                config = config,
                                networking = appdataNetworking,
                            )

                        if (editionsProvider == null) {
                            RichieErrorReporting.addBreadcrumb(
                                "Editions initialization: Failed to create editions catalog provider.",
                            )
                            subject.onSuccess(false)
                            return@launchWithOuterScope
                        }

                        // Construction order matters: each object below takes ones assigned just
                        // before it, starting from this provider and onDiskEditionsProvider.
                        editionProvider = EditionProviderImpl(editionsProvider)

                        onDiskEditionsProvider =
                            OnDiskEditionsProvider(
                                context = context,
                                mainThreadExecutor = mainThreadExecutor,
                                fsBackgroundExecutor = ExecutorPool.fsExecutor,
                                storageLocation = storageLocation,
                                editionProvider = editionProvider,
                            )
                        editionUpdater =
                            EditionUpdater(
                                editionsProvider,
                                onDiskEditionsProvider,
                            )

                        editionProductsProvider =
                            EditionProductsProviderImpl(
                                editionsProvider,
                            )

                        downloadedEditionsProvider = DownloadedEditionsProviderImpl(onDiskEditionsProvider)
                        editionPresenter =
                            EditionPresenterImpl(
                                context,
                                onDiskEditionsProvider,
                                downloadedEditionsProvider,
                                this@Editions.issueDownloaderProvider,
                            )
                        downloadedEditionsManager =
                            DownloadedEditionsManagerImpl(
                                context = context,
                                downloadedEditionsProvider = downloadedEditionsProvider,
                                mainThreadExecutor = mainThreadExecutor,
                                adManagerProvider = this@Editions.adManagerProvider,
                                issueDownloaderProvider = this@Editions.issueDownloaderProvider,
                            )

                        // The casts hold because both fields were just assigned those concrete
                        // types. The lambda closes open readers for the UUIDs the updater reports.
                        onDiskEditionsUpdater =
                            OnDiskEditionsUpdater(
                                editionsProvider,
                                onDiskEditionsProvider,
                                (downloadedEditionsManager as DownloadedEditionsManagerImpl),
                                (editionPresenter as EditionPresenterImpl),
                            ) { set -> closeEditionReaderWithUuids(set) }

                        (editionCoverProvider as? EditionCoverProviderImpl)?.purgeCache()
                        // Runs only after all consumers of the on-disk provider exist, just after
                        // the cover cache is purged.
                        onDiskEditionsProvider.refresh()

                        // An existing AdManager is used first. Otherwise one is created from
                        // adsIdentifier, stored in the provider and switched to slot ads. A
                        // missing adsIdentifier or a missing Application ends init with false, and
                        // the return leaves the whole coroutine.
                        val adManager = this@Editions.adManagerProvider.get()
                            ?: application?.let {
                                val richieAppId = config.adsIdentifier
                                if (richieAppId == null) {
                                    RichieErrorReporting.addBreadcrumb(
                                        "Editions initialization: richieAppId not found in appconfig, if you have an AdManager instance " +
                                            "pass it to the Editions constructor.",
                                    )
                                    subject.onSuccess(false)
                                    return@launchWithOuterScope
                                }
                                InternalAccessor
                                    .createAdManager(it, richieAppId, storageLocation, appdataNetworking)
                                    .also { adManager ->
                                        adManagerProvider.set(adManager)
                                        InternalAccessor.setUsesSlotAdsInternal(adManager)
                                    }
                            }
                            ?: run {
                                RichieErrorReporting.addBreadcrumb(
                                    "Editions initialization: could not create AdManager instance due to missing Application instance.",
                                )
                                subject.onSuccess(false)
                                return@launchWithOuterScope
                            }

                        // The placement mode is derived from the config value and drives
                        // useDynamicAds in configureReader.
                        val epaperAdPlacementMode = getEpaperAdPlacementMode(config.epaperAdPlacementMode)
                        configureReader(
                            epaperAdPlacementMode = epaperAdPlacementMode,
                            crosswordsConfig =
                                CrosswordsConfig(
                                    enabled = config.enableCrosswords ?: false,
                                    interactiveRemindersLimit = config.crosswordsInteractiveRemindersLimit,
                                ),
                            adManager = adManager,
                            bookmarksGateway = bookmarksGateway,
                            heatmapEnabled = config.heatmapCollectorConfiguration?.enabled ?: false,
                        )
                        // Reflow is set only when a reflow directory is available; otherwise the
                        // reader's reflow becomes null. The sandbox connection is made only when
                        // the lambda is invoked.
                        EditionsReader.getInstance().reflow = DataStorage.reflowDir(context, storageLocation)?.let {
                            EditionsReflow.create(config, UrlAsyncFactory(appdataNetworking), context.cacheDir, it, MainScope(),
                                connectSandbox = { JavaScriptSandbox.createConnectedInstanceAsync(context).await() })
                        }

                        val downloaderConfigProvider = IssueDownloaderConfigProvider(config)
                        val eventListener = IssueEventListener()
                        // Receives the same tokenProvider wrapper that updateTokenProvider later
                        // changes.
                        val downloadInfoProvider =
                            DownloadInfoProvider(config.editionsIssueMetadataUrl, appdataNetworking, tokenProvider)

                        // The set always starts with an EventSink over the host listener, or over
                        // a DummyListener when none was given. An HTTP logger is added only when
                        // the config has analytics settings and a logger is built.
                        val externalEventWriters: MutableSet<EventWriter> =
                            (analyticsListener ?: DummyListener())
                                .let(::EventSink)
                                .let { mutableSetOf(it) }

                        config
                            .analyticsConfig
                            ?.let { httpAnalyticsConfiguration ->
                                httpEventLogger(analyticsConfig = httpAnalyticsConfiguration, adManager = adManager)
                            }
                            ?.let { httpEventLogger ->
                                externalEventWriters += HttpEventLoggerWrapper(httpEventLogger)
                            }

                        // Pageview duration is included only when the flag is exactly true; null
                        // counts as false.
                        val analyticsEventWriter =
                            AnalyticsEventWriter(
                                config.analyticsIncludePageviewDuration == true,
                                MultiEventWriter(externalEventWriters),
                            )

                        // Published so that the background lifecycle callback can flush its
                        // pending events.
                        this@Editions.analyticsEventWriter = analyticsEventWriter

                        // The completion and error callbacks are no-ops; results travel through
                        // eventListener and the event writer.
                        issueDownloaderProvider.set(
                            IssueDownloader(
                                context = context,
                                storageLocation = storageLocation,
                                configProvider = downloaderConfigProvider,
                                eventListener = eventListener,
                                callback = { _, _ -> },
                                errorCallback = { },
                                onDiskEditionsProvider = onDiskEditionsProvider,
                                issueMetadataInfoProvider = downloadInfoProvider,
                                eventWriter = analyticsEventWriter,
                            ),
                        )

                        // Completed before the subject so that, by the time initialize callbacks
                        // see true, isInitCompleted already has a value and waiting updateFeed
                        // calls proceed. Paths that end in false never reach here.
                        isInitCompleted.onSuccess(Unit)
                        subject.onSuccess(true)
                    }
                },
            )
            initSubject = this
        }.doFinally { initSubject = null }

    /**
     * Only the stored configuration changes; storageLocation keeps its construction-time value.
     */
    public fun setConfiguration(configuration: EditionsConfiguration) {
        if (this.configuration.storageLocation != configuration.storageLocation) {
            Log.warn { "Changing the storage location takes effect after restarting the host app." }
        }
        this.configuration = configuration
    }

    /**
     * Check if the library is ready for use and checks for newer appconfig. This method runs init
     * if it has not already been run.
     *
     * @param callback Callback with initialization status.
     */
    public fun initialize(callback: (Boolean) -> Unit) {
        // Once a run has succeeded, no new config update is started and the callback gets true at
        // once.
        if (isInitCompleted.hasValue()) {
            callback(true)
            return
        }
        // Only the success value is forwarded to the callback.
        performInit().subscribeBy(
            onSuccess = callback,
        )
    }

    /**
     * Updates the editions feed.
     *
     * @param callback Callback with the result of update, true if successful.
     */
    public fun updateFeed(callback: (Boolean) -> Unit) {
        // Does not start init itself. If init never succeeds, the callback is never called;
        // afterwards it runs immediately on each call.
        isInitCompleted.subscribeBy { _ ->
            editionUpdater.updateEditions { success ->
                callback(success)
            }
        }
    }

    public fun updateTokenProvider(tokenProvider: TokenProvider) {
        // Only the inner provider is swapped; the wrapper instance already given to
        // DownloadInfoProvider stays the same.
        this.tokenProvider.tokenProvider = tokenProvider
    }
}
