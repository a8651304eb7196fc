/*
 * Bootstraps the standalone app. The init block publishes process-wide services into Provider,
 * requests an app set identifier and then starts the app config sync. When a config exists,
 * initApplication configures components in a fixed order, because later steps read Provider
 * entries that earlier steps set. continueLaunch then waits for six asynchronous prerequisites,
 * including the first entitlements refresh signalled through a SingleSubject. Once they arrive it
 * wires news networking, images and bookmarks and tells AppLaunchListener that the app is ready.
 * Lifecycle callbacks drive analytics sessions, entitlement refreshes and foreground data updates,
 * and config changes re-run a subset of the setup.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.common.AlphaBuildSettings
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.NormalClock
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.playservices.AppSetIdProvider
import fi.selbenix.common.playservices.AppSetInfo
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.urldownload.CronetFactory
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.common.webview.CustomWebViewUserAgentHolder
import fi.selbenix.maggio.library.ads.configureBannerAdProviders
import fi.selbenix.maggio.library.analytics.AnalyticsSessionIdCoordinator
import fi.selbenix.maggio.library.analytics.EventIdDecorator
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTrackerHolder
import fi.selbenix.maggio.library.analytics.ScreenIdCoordinator
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.billing.PurchaseManagerProvider
import fi.selbenix.maggio.library.bookmarks.BookmarksSetup
import fi.selbenix.maggio.library.books.BooksResourceProvider
import fi.selbenix.maggio.library.bookshelflist.ListAPI
import fi.selbenix.maggio.library.bookshelflist.ListAPICache
import fi.selbenix.maggio.library.bookshelflist.ListAPINetworking
import fi.selbenix.maggio.library.bookshelflist.ListAPIParser
import fi.selbenix.maggio.library.bookshelflist.ListAPIService
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.editions.EditionsTokenProvider
import fi.selbenix.maggio.library.entitlements.DistFreeTokenGateway
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsUpdate
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProviderImpl
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.LibraryEventLoggersCreator
import fi.selbenix.maggio.library.event.registerFirstLaunchIfNeeded
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.model.AppDebugInfoProvider
import fi.selbenix.maggio.library.model.AppDebugInfoProviderHolder
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.createPrivacyPolicyConsent
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder
import fi.selbenix.maggio.library.n3k.DriverFactory
import fi.selbenix.maggio.library.n3k.FeedStylingControllerHolder
import fi.selbenix.maggio.library.n3k.SavedArticles
import fi.selbenix.maggio.library.n3k.TypefaceMetrics
import fi.selbenix.maggio.library.news.DateFormatter
import fi.selbenix.maggio.library.news.FeedTransformer
import fi.selbenix.maggio.library.news.MergeCallerFactory
import fi.selbenix.maggio.library.news.NewsArticleDateFormatter
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.news.NewsFeedsUpdater
import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver
import fi.selbenix.maggio.library.news.NewsNetworking
import fi.selbenix.maggio.library.news.analytics.NewsArticleAnalyticsDataAggregator
import fi.selbenix.maggio.library.news.cache.ManualNewsOfflinePrecacher
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.news.cache.NewsCacheDatabase
import fi.selbenix.maggio.library.news.cache.NewsOfflinePrecacher
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.news.cache.maxScreenSizeForNewsCache
import fi.selbenix.maggio.library.news.cache.vacuumNewsCache
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesRelatedFeedsUpdater
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService
import fi.selbenix.maggio.library.notifications.FirebaseTokenUpdateListener
import fi.selbenix.maggio.library.notifications.NotificationRequestHandler
import fi.selbenix.maggio.library.notifications.NotificationUtils
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.paywall.AccessLevelAnalytics
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.reviews.ReviewPromptManager
import fi.selbenix.maggio.library.service.AppConfigUpdater
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinatorHolder
import fi.selbenix.maggio.library.ui.ScreenTrackerHolder
import fi.selbenix.maggio.library.util.AdsPrivateApi
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.util.PicassoHolder
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.net.URL
import java.util.ArrayList
import kotlinx.coroutines.Job
import org.chromium.net.CronetEngine

/**
 * Implements ApplicationLifecycle.Callbacks and UserProfile.AppConfigListener, so it gets
 * foreground and background changes plus config updates. Everything starts from the init block:
 * constructing this object is enough to begin launching.
 */
class MaggioStandaloneApp(
    application: Application,
    userProfile: UserProfile,
    private val notificationsManager: NotificationsManager,
) : ApplicationLifecycle.Callbacks, UserProfile.AppConfigListener {

    val application: Application
    val userProfile: UserProfile
    val applicationLifecycle: ApplicationLifecycle
    /**
     * Shared coordinator from RemoteDataUpdateCoordinatorHolder. It is told when remote updates
     * start and, for news feeds, when they finish.
     */
    val remoteDataUpdateCoordinator: RemoteDataUpdateCoordinator
    val updateNewsFeedsNotifier: UpdateNewsFeedsNotifier
    val launchLogListener: MaggioLaunchLogListenerHolder
    /**
     * Read at the moment of each report, so a listener assigned later still hears later outcomes.
     * While it is null, reports are dropped.
     */
    var appLaunchListener: AppLaunchListener? = null

    private val appConfigUpdate: AppConfigUpdate
    private val productDetailManagerProvider: PurchaseManagerProvider
    /**
     * Stays false until the first onAppToForeground. That first foregrounding skips the session
     * resume and remote updates, because launch itself starts the session and refreshes content in
     * continueLaunch.
     */
    private var appLaunched = false
    /**
     * Assigned in the app set identifier callback before startAppConfigSync runs.
     * configureAnalytics returns early while it is null, and configureAppInfoProvider passes its
     * identifier or null.
     */
    private var appSetInfo: AppSetInfo? = null
    private val sharedPreferences: SharedPreferences
    private val networkStateProvider: NetworkStateProvider
    private val appdataNetworking: AppdataNetworking
    private val firebaseTokenUpdateListener: FirebaseTokenUpdateListener
    /**
     * Succeeds once the first entitlements refresh at launch has ended, whether or not it worked;
     * continueLaunch zips it with the other prerequisites. A SingleSubject replays its value to
     * late subscribers, so a repeated continueLaunch does not wait on it again.
     */
    private val waitForAppLaunchEntitlementsRefresh = SingleSubject.create<Unit>()
    /**
     * Live selector built from the profile and injected into ConfigSelectorHolder at the end of
     * init.
     */
    private val n3kConfigSelector: ConfigSelector
    private val newsFeedsUpdater: NewsFeedsUpdater
    private var savedArticlesRelatedFeedsUpdater: SavedArticlesRelatedFeedsUpdater? = null
    /**
     * Replaced only when the sorted feed URL list changes in configureNewsNetworking, and the old
     * instance is stopped first.
     */
    private var newsOfflinePrecacher: NewsOfflinePrecacher? = null
    private var accessLevelAnalytics: AccessLevelAnalytics? = null
    private var reviewPromptManager: ReviewPromptManager? = null
    /**
     * Keeps a reference to the listener that configureAnalytics registers with the privacy policy
     * consent.
     */
    private var privacyPolicyConsentListener: PrivacyPolicyConsentListener? = null
    /**
     * Shared with AppConfigUpdate through configure in init, and used by every subscription to
     * downloadAssetPackIfNeeded.
     */
    private val assetPackDownloader = AssetPackDownloader()
    /**
     * Main-looper handler that schedules the continueLaunch retry callback after a failed launch
     * attempt.
     */
    private val assetPackDownloadRetryHandler = Handler(Looper.getMainLooper())

    /**
     * CPU pool used for creating the Cronet engine and for first-launch registration, so neither
     * runs on the caller's thread.
     */
    private val backgroundExecutor = ExecutorPool.cpuExecutor

    /**
     * Builds the entitlements provider at most once per process. It returns without building one
     * when there is no config, when Provider already holds a provider, or when the config has no
     * entitlements URL. Each emitted update reaches appLaunchEntitlementsRefreshCompleted, whose
     * guard makes only the first one count.
     */
    private fun configureEntitlementsProvider() {
        val appConfig = this.userProfile.appConfig ?: return
        if (Provider.entitlementsProvider.isSet) {
            return
        }

        val sourceUrl = appConfig.entitlementsUrl ?: return
        val productIdentifierReceiver = UserProfilePurchasedProductsGateway
        productIdentifierReceiver.configure(this.userProfile)
        val networkingFactory = UrlAsyncFactory(this.appdataNetworking)
        val allowNetworkUpdate = allowNetworkUpdate(appConfig, this)
        val gson = GsonProvider.defaultGson
        val tokenGateway = DistFreeTokenGateway(this.userProfile)
        val endpoint = EntitlementsEndpoint.create(sourceUrl, appConfig.entitlementsMethod)
        val entitlementsAnalyticsDataStore = EntitlementsAnalyticsDataStore(this.application, gson)
        val entitlementsProvider = EntitlementsProvider(
            endpoint,
            networkingFactory,
            tokenGateway,
            productIdentifierReceiver,
            gson,
            entitlementsAnalyticsDataStore,
            allowNetworkUpdate,
        )

        // Failure and Success change only the log line. Any other update type also falls through
        // to appLaunchEntitlementsRefreshCompleted.
        entitlementsProvider.entitlementsUpdate.subscribeBy(
            onNext = { entitlementsUpdate ->
                if (entitlementsUpdate is EntitlementsUpdate.Failure) {
                    this.launchLogListener.onLogChanged("Entitlements refresh failed - continuing")
                } else {
                    if (entitlementsUpdate is EntitlementsUpdate.Success) {
                        this.launchLogListener.onLogChanged("Entitlements refreshed")
                    }
                }

                this.appLaunchEntitlementsRefreshCompleted()
            },
        ).ignoreDisposable()

        entitlementsProvider.analyticsDataObservable.subscribeBy(
            onNext = entitlementsAnalyticsObserver(),
        ).ignoreDisposable()

        entitlementsProvider.unauthorizedResponseObservable.subscribeBy(
            onNext = unauthorizedResponseHandler(this),
        ).ignoreDisposable()

        // Published before the purchase info and the initial refresh, so steps that run after this
        // in initApplication can read the provider and the token gateway from Provider.
        Provider.entitlementsProvider.set(entitlementsProvider)
        Provider.tokenGateway.set(tokenGateway)

        // A purchase info provider is registered only when the paywall config lists IAP products.
        // Otherwise Provider.purchaseInfoProvider is left as it was.
        appConfig.paywallConfiguration?.iapProducts?.let { iapProducts ->
            val purchaseInfoProvider = PurchaseInfoProviderImpl(
                productIdentifierReceiver,
                iapProducts,
            )
            Provider.purchaseInfoProvider.set(purchaseInfoProvider)
        }

        // When refreshEntitlementsIgnoringExpiry returns false, the launch wait is completed here
        // directly instead of being left to the update subscription above, so continueLaunch is
        // not held by it.
        if (!entitlementsProvider.refreshEntitlementsIgnoringExpiry()) {
            this.appLaunchEntitlementsRefreshCompleted()
        }
    }

    /**
     * Uses a dedicated download queue named news_feeds. Its Cronet cache lives in
     * cacheDir/news-feeds and is sized by DEFAULT_NEWS_FEEDS_CACHE_SIZE_IN_BYTES (100 MiB).
     */
    private fun configureNewsFeedProviderHolder(savedArticlesService: SavedArticlesService?) {
        configureNewsFeedProviderHolder(
            newsFeedsDownloadQueue = URLDownloadQueue(
                name = "news_feeds",
                application = this.application,
                cacheConfig = CronetFactory.CacheConfig(
                    dir = File(this.application.cacheDir, "news-feeds"),
                    size = DEFAULT_NEWS_FEEDS_CACHE_SIZE_IN_BYTES,
                ),
            ),
            maggioNewsDirFactory = mraidFileProvider(),
            savedArticlesService = savedArticlesService,
        )
    }

    /**
     * Configures the global news feed provider factory and the feed styling factory. It runs from
     * initApplication before continueLaunch calls configureNewsNetworking, which gives up if
     * NewsFeedProviderFactoryHolder.factory is still null.
     */
    private fun configureNewsFeedProviderHolder(
        newsFeedsDownloadQueue: URLDownloadQueue,
        maggioNewsDirFactory: () -> File?,
        savedArticlesService: SavedArticlesService?,
    ) {
        // Deletes filesDir/maggionews on every call, so nothing stored there survives a relaunch.
        Helpers.deleteDirectory(File(this.application.filesDir, "maggionews"))
        val tabConfigurations = this.userProfile.tabConfigurations
        // A transformer is built only for a non-blank filter script. A missing config at any step
        // of the chain, or a blank script, leaves it null.
        val feedItemTransformer = this.userProfile
            .appConfig
            ?.newsConfig
            ?.feedFilterFunctionJs
            ?.takeIf(String::isNotBlank)
            ?.let(::FeedTransformer)

        // Keeps the names of tab groups whose type is EDITABLE_FEED. For example, groups
        // [EDITABLE_FEED "A", another type "B"] yield ["A"]. The result is null, not empty, when
        // there is no config or no tab groups.
        val tabGroupsAllowingSavingEdits =
            this.userProfile
                .appConfig?.tabGroups
                ?.mapNotNull { tabGroup ->
                    when (tabGroup.type) {
                        TabGroupConfig.Type.EDITABLE_FEED -> tabGroup.name
                        else -> null
                    }
                }
                ?.toCollection(ArrayList())

        val impressionBeaconPoster = ImpressionBeaconPoster.makeURLDownloading(newsFeedsDownloadQueue)
        // The merge caller waits for an asset pack. downloadAssetPackIfNeeded wraps Single.create,
        // so each subscription here starts its own downloadAssetPack call, separate from the one
        // in continueLaunch.
        val mergeCallerFactory = downloadAssetPackIfNeeded()
            .map(mergeCallerFactory())
            .let { single ->
                MergeCallerFactory(
                    mergeSingle = single,
                    backgroundScheduler = Schedulers.computation(),
                    factory = URLSingleFactory.make(newsFeedsDownloadQueue),
                )
            }

        // The entitlements provider is read from Provider at this point and is null if
        // configureEntitlementsProvider returned early. basePath falls back to filesDir when
        // DataStorage has no news directory.
        NewsFeedProviderFactoryHolder.configure(
            urlDownloadQueue = newsFeedsDownloadQueue,
            maggioNewsDirFactory = maggioNewsDirFactory,
            basePath = maggioNewsDir(),
            feedTransformer = feedItemTransformer,
            maggioNewsFeedUrlProvider = feedUrlProvider(tabConfigurations),
            mergeConfigProvider = mergeConfigProvider(tabConfigurations),
            newsFeedConfigProvider = newsFeedConfigProvider(tabConfigurations),
            mergeCallerFactory = mergeCallerFactory,
            userEditableFeedTabNames = tabGroupsAllowingSavingEdits,
            impressionBeaconPoster = impressionBeaconPoster,
            applicationLifecycle = this.applicationLifecycle,
            entitlementsProvider = Provider.entitlementsProvider.get(),
        )

        // Without a saved articles service, an empty SavedArticles is used, so the driver factory
        // always gets an instance.
        val savedArticles =
            savedArticlesService
                ?.let {
                    SavedArticles(
                        it.articles,
                        savedArticlesCallback(service = it),
                    )
                } ?: SavedArticles()
        // The 12/24-hour choice is read from the device setting when this runs. A later change to
        // that setting is not picked up until this method runs again.
        FeedStylingControllerHolder.factory =
            feedStylingControllerFactory(
                factory = DriverFactory(
                    dateFormatter = NewsArticleDateFormatter(
                        formatter = DateFormatter(
                            is24HourFormat = DateFormat.is24HourFormat(this.application.applicationContext),
                        ),
                    ),
                    clock = NormalClock(),
                    typefaceMetrics = TypefaceMetrics(),
                    savedArticles = savedArticles,
                ),
            )
    }

    /**
     * Needs the entitlements provider. It runs after configurePaywall, so Provider.paywall.value
     * holds the new paywall, or its earlier value if configurePaywall returned early.
     */
    private fun configureAccessLevelAnalytics() {
        val entitlementsProvider = Provider.entitlementsProvider.get() ?: return
        this.accessLevelAnalytics = AccessLevelAnalytics(
            entitlementsProvider,
            Provider.paywall.value,
        )
    }

    /**
     * Creates the ad manager at most once. Without an app id in the config nothing is set, and
     * getUserToken, prepareEditions and configureBooks then find Provider.adManager unset.
     */
    private fun configureAdManager() {
        if (!Provider.adManager.isSet) {
            this.userProfile.appConfig?.let configureAdManager@{
                // Both a true hasRichieAppId and a non-null richieAppId are required before a
                // manager is created.
                if (!it.hasRichieAppId()) return@configureAdManager
                val richieAppId = it.richieAppId ?: return@configureAdManager

                AdsPrivateApi.createAdManager(
                    this.application,
                    richieAppId,
                    this.userProfile.storageLocation,
                    this.appdataNetworking,
                ).let { adManager ->
                    adManager.setUsesSlotAds()
                    Provider.adManager.set(adManager)
                }
            }
        }
    }

    /**
     * Configures event logging once per process. It is skipped while appSetInfo is null, which is
     * the case when the app set identifier callback delivered no value.
     */
    private fun configureAnalytics() {
        if (LibraryAnalytics.isEventLoggingConfigured()) {
            return
        }

        val appSetInfo = this.appSetInfo ?: return

        val httpAnalyticsConfiguration = this.userProfile.httpAnalyticsConfiguration
        val urlDownloadQueueB = URLDownloadQueue("Event logger queue", this.application)
        val userAgentB = UserAgent.getUserAgent(this.application)
        // A missing user agent is passed as "unknown" rather than null.
        val eventLoggers = LibraryEventLoggersCreator.createLoggers(
            this.application,
            appSetInfo,
            httpAnalyticsConfiguration,
            urlDownloadQueueB,
            userAgentB ?: "unknown",
            analyticsLoggers1(),
            analyticsLoggers2(),
        )

        val activityLoggersCreator = LibraryEventLoggersCreator.createActivityLoggersCreator(
            application = this.application,
            httpAnalyticsConfiguration = this.userProfile.httpAnalyticsConfiguration,
            loggerLists = activityLoggersCreator1(),
        )
        Provider.activityLoggersCreator.set(activityLoggersCreator)

        // Registered on the screen tracker before LibraryAnalytics receives it, so screen changes
        // reach the coordinator from the start.
        val screenIdCoordinator = ScreenIdCoordinator().apply {
            ScreenTrackerHolder.screenTracker.addListener(this)
        }

        LibraryAnalytics.configure(
            eventLoggers,
            AnalyticsSessionIdCoordinator(),
            EventIdDecorator,
            screenIdCoordinator,
        )

        LibraryAnalytics.setSignedIn(this.userProfile.isAuthenticated)

        (Provider.privacyPolicyConsent.get())?.let {
            privacyPolicyConsentListener1().also { listener ->
                this.privacyPolicyConsentListener = listener
                it.addListener(listener)
            }

            // With a consent object present, CCPAOptOut is true exactly when acceptedKeys is
            // empty: no keys gives true, one key gives false. The elvis branch sets it to false
            // when there is no consent object at all.
            LibraryAnalytics.addExternalAttributes(
                mapOf(
                    ACCEPTED_KEYS_EXTERNAL_ATTRIBUTE to it.acceptedKeys.isEmpty(),
                ),
            )
        } ?: LibraryAnalytics.addExternalAttributes(
            mapOf(
                ACCEPTED_KEYS_EXTERNAL_ATTRIBUTE to false,
            ),
        )

        // Configured last, after LibraryAnalytics.configure, because it is handed LibraryAnalytics
        // itself.
        PreviousScreenAnalyticsDataTrackerHolder.configure(LibraryAnalytics)
    }

    /**
     * Builds the debug info provider from state set earlier in initApplication: the app set
     * identifier and accessLevelAnalytics. Either is null if its setup was skipped.
     */
    private fun configureAppInfoProvider() {
        AppDebugInfoProvider(
            contextProvider = { application },
            userAgent = UserAgent.getUserAgent(this.application) ?: "unknown",
            appIdentifier = this.appSetInfo?.identifier,
        ).apply {
            // The this@ qualifiers are needed because inside apply, this is the new provider,
            // which has its own accessLevelAnalytics.
            this.accessLevelAnalytics = this@MaggioStandaloneApp.accessLevelAnalytics
            setSignedIn(this@MaggioStandaloneApp.userProfile.isAuthenticated)
        }.let {
            AppDebugInfoProviderHolder.appDebugInfoProvider = it
        }
    }

    /**
     * Decides once whether books are available. Provider ends up holding an empty Optional when
     * the config has no books, or the started controller otherwise; any later call returns at
     * once.
     */
    private fun configureBooks() {
        if (Provider.bookLibraryController.isSet) {
            return
        }

        if (this.userProfile.appConfig?.hasBooksConfig != true) {
            Provider.bookLibraryController.set(Optional(null))
            return
        }

        val controller = BookLibraryController()
        // The Optional is set before start, so readers of Provider already see the controller
        // while it is starting.
        Provider.bookLibraryController.set(Optional(controller))
        val booksResourceProvider =
            if (this.userProfile.appConfig?.booksConfig != null) {
                BooksResourceProvider(application, userProfile)
            } else {
                null
            }
        // The !! below makes an ad manager a precondition. configureAdManager, run first in
        // initApplication, sets one only when the config has an app id; otherwise !! throws
        // NullPointerException.
        controller.start(
            application = application,
            adManager = Provider.adManager.get()!!,
            bookLibraryCallback = configureBooksCallback(),
            packageManagerKey = this.application.packageName,
            filesAccess = booksResourceProvider,
            fontsAccess = booksResourceProvider,
        )
    }

    /**
     * Configures the common intent launcher only when a library tint color is configured,
     * resolving the color with colorForCurrentTheme.
     */
    private fun configureGlobalUISettings() {
        val colorGroup = this.userProfile.appConfig?.colorsConfiguration?.libraryTintColor
        if (colorGroup != null) {
            val libraryTintColor = colorGroup.colorForCurrentTheme(this.application)
            CommonIntentLauncher.configureCommonIntentLauncher(libraryTintColor)
        }
    }

    private fun configureLoginStateProvider() {
        Provider.loginStateProvider.set(LoginStateProvider())
    }

    /**
     * Registers the aggregator as the configured instance only when configureEntitlementsProvider
     * has published a token gateway.
     */
    private fun configureMraidContextInjection() {
        val tokenGateway = Provider.tokenGateway.get() ?: return
        NewsArticleAnalyticsDataAggregator(tokenGateway).apply {
            NewsArticleAnalyticsDataAggregator.setConfiguredInstance(this)
        }
    }

    /**
     * Returns the shared news Cronet engine. The Provider check runs when this method is called,
     * so once an engine is stored, later calls such as a repeated continueLaunch get Single.just
     * with that engine. Otherwise creation runs on backgroundExecutor only when the Single is
     * subscribed.
     */
    private fun configureNewsCronetEngine(): Single<CronetEngine> =
        Provider.newsCronetInstance.value?.let { Single.just(it) }
            ?: Single
            .create { emitter ->
                backgroundExecutor.execute {
                    val cronetEngine =
                        CronetFactory.create(
                            this.application,
                            false,
                            CronetFactory.CacheConfig(
                                dir = File(this.application.cacheDir, "news-cache"),
                                size = DEFAULT_NEWS_CACHE_SIZE_IN_BYTES,
                            ),
                        )
                    // The engine is stored before it is emitted, so later calls take the
                    // Single.just path. Its cache lives in cacheDir/news-cache and is sized by
                    // DEFAULT_NEWS_CACHE_SIZE_IN_BYTES (1000 MiB).
                    Provider.newsCronetInstance.update(cronetEngine)
                    emitter.onSuccess(cronetEngine)
                }
            }

    /**
     * Sets the settings news cache in Provider on every path. It is an empty Optional when there
     * is no article base URL, no feed provider factory or no news cache, and a SettingsNewsCache
     * otherwise. Provider.newsNetworking is updated only when a base URL and a factory exist.
     */
    private fun configureNewsNetworking(cronetEngine: CronetEngine) {
        val newsCache =
            Provider.newsCache.getOrSet {
                createNewsCache()
            }

        val newsConfig = this.userProfile.appConfig?.newsConfig
        val baseUrl = newsConfig?.remoteArticlesConfig?.remoteArticlesDownloadBaseUrl
        if (baseUrl == null) {
            Provider.settingsNewsCache.update(Optional(null))
            return
        }

        val feedItemTransformer =
            newsConfig
                ?.feedFilterFunctionJs
                ?.let(::FeedTransformer)

        val feedProviderFactory =
            NewsFeedProviderFactoryHolder.factory
                ?: run {
                    Provider.settingsNewsCache.update(Optional(null))
                    return
                }
        val connectionProvider = NewsNetworking.CronetConnectionProvider(cronetEngine)
        val newsNetworking =
            NewsNetworking(
                appNetworking = connectionProvider,
                feedItemTransformer = feedItemTransformer,
                articleBaseUrl = baseUrl,
                cache = newsCache,
                connectionCallback = newsNetworkingCallback(maxScreenSizeForNewsCache(this.application)),
            )

        if (newsCache != null) {
            // Defined as a function rather than a list, so each call rereads the tab
            // configuration, and ManualNewsOfflinePrecacher receives the function itself. Sorting
            // by string form makes tab order irrelevant: feeds B then A yield [A, B] either way.
            // URL's constructor throws MalformedURLException for an unparsable feed url.
            val getNewsFeedClientConfigurationUrls = stableSortedByUrl@{
                this.userProfile.appConfig?.tabConfigurations?.run {
                    mapNotNull { it.newsFeedConfig }
                        .asSequence()
                        .map { URL(it.url) }
                        .sortedBy(URL::toString)
                        .toList()
                } ?: emptyList()
            }

            // Restarts background precaching only when the list of feed URLs has changed. The
            // first call always creates a precacher, because the field starts as null and null
            // never equals a list.
            if (getNewsFeedClientConfigurationUrls() != newsOfflinePrecacher?.newsFeedUrls) {
                newsOfflinePrecacher?.stop()
                newsOfflinePrecacher =
                    NewsOfflinePrecacher(
                        context = application,
                        cache = newsCache,
                        newsFeedUrls = getNewsFeedClientConfigurationUrls(),
                        newsNetworking = newsNetworking,
                        newsFeedsUpdatesObserver = NewsFeedsUpdatesObserver(this.userProfile, this.sharedPreferences),
                        callback = newsNetworkingPrecacheCallback(),
                    )

                newsOfflinePrecacher?.start()
            }

            // Created on every call, unlike the background precacher. Given a URL, it finds the
            // first tab whose feed url parses to an equal URL and asks the feed provider factory
            // for that feed's provider.
            val manualPrecacher =
                ManualNewsOfflinePrecacher(
                    context = application,
                    cache = newsCache,
                    newsNetworking = newsNetworking,
                    newsFeedProviderFactory = { url ->
                        this.userProfile.appConfig
                            ?.tabConfigurations
                            ?.find { it.newsFeedConfig?.url?.let(::URL) == url }
                            ?.newsFeedConfig
                            ?.let(feedProviderFactory::getNewsFeedProvider)
                    },
                    newsFeedUrls = getNewsFeedClientConfigurationUrls,
                )

            Provider.settingsNewsCache.update(
                Optional(
                    SettingsNewsCache(
                        cache = newsCache,
                        newsOfflinePrecacher = manualPrecacher,
                    ),
                ),
            )
        } else {
            Provider.settingsNewsCache.update(Optional(null))
        }
        Provider.newsNetworking.update(newsNetworking)
    }

    /**
     * Creates the default channel with sound off and a localized name. It also deletes the
     * downloads channel and the old default channel by their resource ids.
     */
    private fun configureNotificationChannels() {
        NotificationUtils.configureNotificationChannel(
            context = this.application,
            channelID = this.application.getString(R.string.default_notification_channel_id),
            channelName = LocaleContextHolder.localeContext.getString(R.string.ui_default_notification_channel_name),
            playSound = false,
        )

        NotificationUtils.deleteNotificationChannel(
            this.application,
            this.application.getString(R.string.downloads_notification_channel_id),
        )
        NotificationUtils.deleteNotificationChannel(
            this.application,
            this.application.getString(R.string.old_default_notification_channel_id),
        )
    }

    /**
     * Needs both a paywall configuration and an entitlements provider. If either is missing,
     * Provider.paywall is not updated and no SKUs are configured.
     */
    private fun configurePaywall() {
        val appConfig = this.userProfile.appConfig
        val paywallConfiguration = appConfig?.paywallConfiguration ?: return
        val meterConfig = paywallConfiguration.newsPaywallMeterConfig
        val entitlementsProvider = Provider.entitlementsProvider.get() ?: return
        NewsPaywall.create(
            context = this.application,
            meterConfig = meterConfig,
            callback = configurePaywallCallback(),
            entitlementsProvider = entitlementsProvider,
        ).let {
            Provider.paywall.update(it)
        }
        // SKUs are configured only for a non-empty list of subscription product identifiers. For
        // example, two products give an array of their two identifiers, while none leaves
        // productDetailManagerProvider untouched.
        paywallConfiguration
            .iapProducts
            ?.subscriptionProducts
            ?.map { it.identifier }
            ?.takeIf { it.isNotEmpty() }
            ?.toTypedArray()
            ?.let {
                productDetailManagerProvider.configure(skus = it)
            }
    }

    /**
     * Runs after the launch prerequisites, including an asset pack download, have succeeded. It
     * still returns without configuring if AssetPackHolder has no pack.
     */
    private fun configurePaywallHtmlProvider() {
        val assetPack = AssetPackHolder.assetPack ?: return
        AssetPackHtmlProvider.configure(assetPack, mraidFileProvider())
    }

    private fun configurePicasso(cronetEngine: CronetEngine) {
        PicassoHolder.configure(application, cronetEngine)
    }

    /**
     * Builds the consent object from the current config. initApplication calls this before banner
     * ads and analytics read it, and onAppConfigUpdated calls it again on each config update.
     */
    private fun configurePrivacyPolicyConsent() = Provider.privacyPolicyConsent.set(
        createPrivacyPolicyConsent(
            configuration = this.userProfile.appConfig?.privacyPolicyConfiguration,
            externalCmpConfig = this.userProfile.appConfig?.externalCmpConfig,
            application = this.application,
            sharedPreferences = this.sharedPreferences,
        ),
    )

    /**
     * The local news feed id manager is always set. The tab group config provider is set only when
     * a config exists; otherwise an error is logged.
     */
    private fun configureProvider() {
        Provider.localNewsFeedIdListManager.set(LocalNewsFeedIdListManager(this.sharedPreferences))
        val appConfig = this.userProfile.appConfig
        if (appConfig != null) {
            Provider.tabGroupConfigProvider.set(appConfig)
        } else {
            Log.error("TabGroupConfigProvider couldn't be initialized because appconfig is missing")
        }
    }

    /**
     * Sets up review prompts only when a review prompt config exists. The instance is registered
     * globally and also kept in the field that onAppLaunched uses for launch tracking.
     */
    private fun configureReviewPromptManager() {
        val appConfig = this.userProfile.appConfig ?: return
        val reviewPromptConfig = appConfig.reviewPromptConfig ?: return
        ReviewPromptManager(reviewPromptConfig, this.sharedPreferences).apply {
            ReviewPromptManager.setConfiguredInstance(this)
            this@MaggioStandaloneApp.reviewPromptManager = this
        }
    }

    /**
     * Without a service, the field keeps its previous value, which is null on the first launch.
     */
    private fun configureSavedArticlesRelatedFeedsUpdater(service: SavedArticlesService?) {
        if (service != null) {
            savedArticlesRelatedFeedsUpdater = SavedArticlesRelatedFeedsUpdater(
                userProfile = this.userProfile,
                savedArticles = service.articles,
            )
        }
    }

    /**
     * Creates the saved articles service when the bookshelf list config has a "saved-articles"
     * list id. The outcome is recorded in Provider in every case, as an empty Optional when the
     * config or the id is missing. The return null inside let is a non-local return from this
     * function, which the inline let allows.
     */
    private fun configureSavedArticlesService(): SavedArticlesService? =
        this.userProfile.appConfig
            ?.bookshelfListConfig
            ?.let { bookshelfListConfig ->
                val listId = bookshelfListConfig.listIds["saved-articles"]

                if (listId == null) {
                    Provider.savedArticlesService.set(Optional(null))
                    return null
                }

                val gson = Gson()
                // Every JWT emission from the entitlements provider triggers updateSavedArticles.
                // Without an entitlements provider nothing is subscribed, and the token provider
                // below receives null.
                Provider.entitlementsProvider.get().let { entitlementsProvider ->
                    entitlementsProvider?.jwtObservable?.subscribeBy(
                        onNext = {
                            this.updateSavedArticles()
                        },
                    )?.ignoreDisposable()
                }

                val listApi =
                    ListAPI(
                        baseUrl = bookshelfListConfig.baseUrl,
                        gson = gson,
                        tokenProvider = savedArticlesApiTokenProvider(Provider.entitlementsProvider.get()),
                    )
                val listApiParser = ListAPIParser(gson = gson)
                val listApiNetworking =
                    ListAPINetworking(
                        api = listApi,
                        networkingFactory = URLSingleFactory.make(this.appdataNetworking),
                        parser = listApiParser,
                    )

                // The list refreshes on a 10-minute interval and caches under
                // cacheDir/saved-articles-cache.
                val serviceSavedArticles =
                    ListAPIService(
                        listId = listId,
                        updateIntervalInMinutes = 10,
                        networking = listApiNetworking,
                        parser = listApiParser,
                        cache = ListAPICache(
                            File(
                                this.application.cacheDir,
                                "saved-articles-cache",
                            ),
                        ),
                    )
                SavedArticlesService(serviceSavedArticles).apply {
                    Provider.savedArticlesService.set(Optional(this))
                }
            } ?: run {
            Provider.savedArticlesService.set(Optional(null))
            null
        }

    /**
     * Depends on configureAppInfoProvider having run, because it reads the app name and version
     * from AppDebugInfoProviderHolder. configurationVersion is passed through unchanged.
     */
    private fun configureWebViewCustomWebUserAgent() {
        val appDebugInfoProvider = AppDebugInfoProviderHolder.appDebugInfoProvider ?: return
        CustomWebViewUserAgentHolder.configureCustomWebViewUserAgent(
            context = this.application,
            configurationVersion = "2024020330",
            appLabel = appDebugInfoProvider.appName,
            versionName = appDebugInfoProvider.versionNumber,
        )
    }

    /**
     * Second launch phase, run after a config is available. All six Singles must succeed, and the
     * success lambda destructures the tuple by position, taking the third element (user token) and
     * the sixth (Cronet engine). Any error fails the whole zip, is reported, and schedules
     * continueLaunchRetry after DOWNLOAD_ASSET_PACK_RETRY_TIME. If this runs again, the stored
     * Cronet engine and the completed entitlements subject succeed at once.
     */
    fun continueLaunch() {
        this.launchLogListener.onLogChanged("Continue launching")

        // The Singles are built now, so the asset pack and user token log lines appear
        // immediately, while the downloads behind them start only on subscription. observeOn
        // delivers both callbacks on the UI scheduler. A failure without a message is reported
        // with LaunchError.UNKNOWN's code.
        Singles
            .zipToTuple(
                firebaseTokenUpdateListener.ensureFirebaseId(),
                downloadAssetPackIfNeeded(),
                getUserToken(),
                this.waitForAppLaunchEntitlementsRefresh,
                prepareEditions(),
                configureNewsCronetEngine(),
            )
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                onError = {
                    Log.error("Could not get everything required for launch, retrying")
                    this.appLaunchListener?.onAppInitializationFailed(
                        it.message ?: LaunchError.UNKNOWN.code,
                    )
                    assetPackDownloadRetryHandler
                        .postDelayed(
                            DOWNLOAD_ASSET_PACK_RETRY_TIME,
                            continueLaunchRetry(this),
                        )
                },
                onSuccess = { (_, _, usertoken, _, _, cronetEngine) ->
                    setUserTokenInAnalytics(usertoken)
                    configurePaywallHtmlProvider()
                    configurePicasso(cronetEngine)
                    configureNewsNetworking(cronetEngine)
                    setupBookmarks()

                    launchLogListener.onLogChanged("App ready to launch")
                    launchLogListener.onStepCompleted(value = LaunchCompletedSteps.APP_READY_TO_LAUNCH.value)

                    this.appLaunchListener?.onAppReadyToLaunch()
                    analyticsStartSession()
                    onAppLaunched()
                    refreshContentAfterLaunch()
                    registerLaunchEvent()
                },
            )
    }

    /**
     * Returns null when DataStorage provides no news cache file. Otherwise it opens a
     * database-backed cache at that file and calls create on it before returning it.
     */
    private fun createNewsCache(): NewsCache? = DataStorage
        .newsCacheFile(this.application, this.userProfile.storageLocation)
        ?.let<File, NewsCache?> {
            NewsCache(
                NewsCacheDatabase(NewsCacheDatabase.Location.DatabaseFile(it)),
            )
        }?.apply(NewsCache::create)

    /**
     * The same provider function is used for the news feed provider holder and the paywall HTML
     * provider.
     */
    private fun mraidFileProvider(): () -> File? = mraidFileProviderFunction()

    /**
     * Single.create is cold: each subscriber triggers a separate downloadAssetPack call with the
     * current assetPackManifestUrl, which may be null. The log line is written when this method is
     * called, not when a download starts.
     */
    private fun downloadAssetPackIfNeeded(): Single<AssetPack> {
        this.launchLogListener.onLogChanged("Downloading asset pack")
        return Single
            .create { emitter ->
                val assetPackManifestUrl = this.userProfile.appConfig?.assetPackManifestUrl
                this.assetPackDownloader
                    .downloadAssetPack(this.application, assetPackManifestUrl, assetPackDownloadCallback(emitter))
            }
    }

    private fun getEditionsStandalone() =
        (Provider.editionsStandalone.get())

    /**
     * Chains on Provider.adManager.single. For the manager it yields, the emitter is handed to
     * userTokenCallback, which receives the result of AdsPrivateApi.getUserToken.
     */
    private fun getUserToken(): Single<String> {
        this.launchLogListener.onLogChanged("Getting user token")
        return Provider
            .adManager
            .single
            .flatMap { adManager ->
                Single.create { emitter ->
                    AdsPrivateApi.getUserToken(
                        adManager,
                        userTokenCallback(emitter),
                    )
                }
            }
    }

    private fun initAppSetIdentifier(): Single<AppSetInfo> {
        this.launchLogListener.onLogChanged("Initializing app set id")
        return AppSetIdProvider.appSetIdentifier(this.application)
    }

    /**
     * First launch phase. Order matters because steps read Provider entries that earlier steps
     * set: consent before banner ads and analytics; entitlements before saved articles, news
     * feeds, paywall, access level analytics and the aggregator; paywall before access level
     * analytics; app info before the WebView user agent; the ad manager before books.
     */
    private fun initApplication() {
        this.launchLogListener.onLogChanged("Configuring components")

        // Saves the config's forceForegroundRestartIdentifier before any component is configured.
        this.userProfile.appConfig?.let {
            AppUtils.saveForceForegroundRestartIdentifier(this.application, it.forceForegroundRestartIdentifier)
        }

        configureAdManager()
        configureProvider()
        configureNotificationChannels()
        configurePrivacyPolicyConsent()
        configureBannerAdProviders(
            this.userProfile.appConfig,
            Provider.privacyPolicyConsent.get(),
            this.application.applicationContext,
        )
        configureAnalytics()
        configureEntitlementsProvider()
        configureLoginStateProvider()
        // The same service, possibly null, is given to both the news feed provider holder and the
        // related feeds updater.
        configureSavedArticlesService().let { service ->
            configureNewsFeedProviderHolder(savedArticlesService = service)
            configureSavedArticlesRelatedFeedsUpdater(service = service)
        }
        configurePaywall()
        configureAccessLevelAnalytics()
        configureAppInfoProvider()
        configureWebViewCustomWebUserAgent()
        configureGlobalUISettings()
        configureMraidContextInjection()
        configureReviewPromptManager()
        configureBooks()

        this.launchLogListener.onStepCompleted(value = LaunchCompletedSteps.INIT_APP.value)
        this.launchLogListener.onLogChanged("Configuring components, done!")
    }

    /**
     * Falls back to the absolute path of filesDir when DataStorage gives no news directory.
     */
    private fun maggioNewsDir() =
        DataStorage
            .maggioNewsDir(this.application, this.userProfile.storageLocation)
            .let {
                it?.absolutePath
                    ?: this.application.filesDir.absolutePath
            }

    /**
     * Only a launch into the foreground logs the event and counts toward review prompts. A launch
     * in the background records nothing here.
     */
    private fun onAppLaunched() {
        if (!this.applicationLifecycle.appInBackground) {
            LibraryAnalytics.write(Event.create("Did Launch To Foreground"))
            this.reviewPromptManager?.tracker?.onAppLaunch()
        }
    }

    /**
     * The config and editions refreshes run only with a connection, and only that path calls
     * onStartedUpdatingData. Saved articles are asked to update either way.
     */
    private fun performRemoteDataUpdatesOnForegrounding() {
        if (this.networkStateProvider.isInternetConnectionAvailable) {
            this.remoteDataUpdateCoordinator.onStartedUpdatingData()
            Provider.appConfigUpdater.get { it.updateAppconfig(appConfigUpdateListener(this)) }
            this.getEditionsStandalone()?.updateFeed()
        }
        updateSavedArticles()
    }

    /**
     * Returns a Single that succeeds when editions are ready. If editions are enabled and not yet
     * created, it waits for the ad manager, creates and publishes EditionsStandalone, then runs
     * editionsSetup on the main scope. If they are enabled and already created, it waits for that
     * instance's editionsReady. Otherwise, including when there is no config, it stores null and
     * succeeds at once.
     */
    private fun prepareEditions(): Single<Unit> {
        // On a null config the safe call yields null, and only true counts as enabled.
        this.userProfile.appConfig?.isEditionsSdkEnabled().let { editionsEnabled ->

            val editionsStandalone = Provider.editionsStandalone.isSet
            return if (editionsEnabled == true && !editionsStandalone) {
                Provider.adManager.single.flatMap { adManager ->
                    launchLogListener.onLogChanged("Initializing editions")

                    // Without an entitlements provider the Single fails. That fails the launch
                    // zip, which schedules a retry, and no EditionsStandalone is stored.
                    val tokenProvider =
                        Provider.entitlementsProvider.get()?.let { entitlementsProvider ->
                            EditionsTokenProvider(entitlementsProvider)
                        } ?: return@flatMap Single.error(Exception("No entitlements provider"))
                    val editionsStandalone =
                        EditionsStandalone(
                            this.application.packageName,
                            tokenProvider,
                            this.application,
                            adManager,
                            this.userProfile.zoomFactor,
                            this.appdataNetworking,
                            this.userProfile,
                        )

                    // Stored before setup runs, so a later call finds it set and takes the
                    // editionsReady branch instead of creating a second instance.
                    Provider.editionsStandalone.set(editionsStandalone)
                    Scopes.main
                        .coroutineSingle(editionsSetup(editionsStandalone))
                }
            } else if (editionsEnabled == true) {
                Provider.editionsStandalone.single.flatMap {
                    it.editionsReady()
                }
            } else {
                Provider.editionsStandalone.set(null)
                Single.just(Unit)
            }
        }
    }

    /**
     * Marks the update as started, and marks it finished in the completion callback of the news
     * feed update. The editions and saved articles refreshes do not report to the coordinator.
     */
    private fun refreshContentAfterLaunch() {
        this.remoteDataUpdateCoordinator.onStartedUpdatingData()
        this.newsFeedsUpdater
            .updateNewsFeeds { this.remoteDataUpdateCoordinator.onFinishedUpdatingData() }
        this.getEditionsStandalone()?.updateFeed()
        updateSavedArticles()
    }

    /**
     * Runs on backgroundExecutor, so the shared preferences work stays off the UI scheduler on
     * which continueLaunch's success callback runs.
     */
    private fun registerLaunchEvent() {
        this.backgroundExecutor.execute {
            registerFirstLaunchIfNeeded(this.sharedPreferences)
        }
    }

    /**
     * Stores the ad user token as the RICHIE_DEVICE_IDENTier analytics attribute, and also on the
     * debug info provider when one is configured.
     */
    private fun setUserTokenInAnalytics(usertoken: String) {
        LibraryAnalytics.addExternalAttributes(
            mapOf(
                RICHIE_DEVICE_IDENTier to usertoken,
            ),
        )
        AppDebugInfoProviderHolder.appDebugInfoProvider?.setUserToken(usertoken)
    }

    /**
     * Called at launch and again on each config update, so bookmarks use the current config. The
     * token refresher gets a lambda that returns Librarian.getAuthorizationIdentifier for the
     * application.
     */
    private fun setupBookmarks() {
        BookmarksSetup.configureBookmarks(
            application = this.application,
            userProfile = this.userProfile,
            tokenRefresher =
            AuthorizationTokenRefresher(appdataNetworking, userProfile) {
                Librarian.getAuthorizationIdentifier(application)
            },
            appdataNetworking = this.appdataNetworking,
        )
    }

    /**
     * Launched in Scopes.main once the app set identifier callback has run. It obtains the config
     * updater from Provider, syncs, and starts both launch phases when the profile has a config.
     * Without a config it reports APP_CONFIG_404 for a 404 status and APP_CONFIG otherwise, then
     * posts appConfigRetry after APP_CONFIG_RETRY_TIME.
     */
    fun startAppConfigSync() = launchWithOuterScope(Scopes.main) {
        this@MaggioStandaloneApp.launchLogListener.onLogChanged("Synchronizing configuration")

        val updater = Provider.appConfigUpdater.single.valueOrThrow()
        val syncAppConfigResult = updater.syncAppConfig()
        this@MaggioStandaloneApp.launchLogListener.onLogChanged("Initializing")

        // The profile is checked, not the sync result, so a failed sync still launches with a
        // config already stored in the profile.
        if (this@MaggioStandaloneApp.userProfile.hasAppConfig()) {
            initApplication()
            continueLaunch()
        } else {
            if (syncAppConfigResult.httpStatusCode == 404) {
                this@MaggioStandaloneApp.appLaunchListener?.onAppInitializationFailed(
                    LaunchError.APP_CONFIG_404.code,
                )
            } else {
                this@MaggioStandaloneApp.appLaunchListener?.onAppInitializationFailed(
                    LaunchError.APP_CONFIG.code,
                )
            }
            AndroidVersionUtils.currentLooperHandler()
                .postDelayed(APP_CONFIG_RETRY_TIME, appConfigRetry(this@MaggioStandaloneApp))
        }
    }

    /**
     * Fetches the saved articles service entry from Provider and hands it to
     * updateSavedArticlesCallback.
     */
    private fun updateSavedArticles() {
        Provider.savedArticlesService.get(
            callback = updateSavedArticlesCallback(),
        )
    }

    private fun analyticsStartSession() {
        LibraryAnalytics.startSession()
    }

    /**
     * Completes the launch wait exactly once. Later entitlements updates, or the direct call in
     * configureEntitlementsProvider, find the subject completed and neither report the
     * REFRESH_ENTITLEMENTS step nor signal again.
     */
    private fun appLaunchEntitlementsRefreshCompleted() {
        if (!this.waitForAppLaunchEntitlementsRefresh.isCompleted()) {
            this.launchLogListener.onStepCompleted(value = LaunchCompletedSteps.REFRESH_ENTITLEMENTS.value)
            this.waitForAppLaunchEntitlementsRefresh.onSuccess(Unit)
        }
    }

    /**
     * Receives launch outcomes. onAppInitializationFailed fires on each failed config sync or
     * failed launch attempt, carrying either an exception message or a LaunchError code.
     */
    interface AppLaunchListener {

        fun onAppReadyToLaunch()

        fun onAppInitializationFailed(error: String)
    }

    companion object {

        /**
         * Name of the analytics attribute that configureAnalytics sets from the consent state.
         */
        private const val ACCEPTED_KEYS_EXTERNAL_ATTRIBUTE = "CCPAOptOut"
        /**
         * 100 shifted left by 20 bits: 100 × 1,048,576 = 104,857,600 bytes for the news_feeds
         * queue's cache.
         */
        private const val DEFAULT_NEWS_FEEDS_CACHE_SIZE_IN_BYTES: Long = 100L shl 20
        /**
         * 1000 × 1,048,576 = 1,048,576,000 bytes for the news Cronet engine's cache.
         */
        private const val DEFAULT_NEWS_CACHE_SIZE_IN_BYTES: Long = 1000L shl 20
        /**
         * Analytics attribute under which setUserTokenInAnalytics stores the ad user token.
         */
        private const val RICHIE_DEVICE_IDENTier = "RichieDeviceIdentifier"

        /**
         * Delay passed to postDelayed before the config sync retry callback.
         */
        private const val APP_CONFIG_RETRY_TIME: Long = 3000
        /**
         * Delay passed to postDelayed before continueLaunchRetry. It applies to a failure of any
         * launch prerequisite, not only the asset pack.
         */
        private const val DOWNLOAD_ASSET_PACK_RETRY_TIME: Long = 5000
    }

    /**
     * Sets fields and process-wide Provider entries first, so everything configured later can read
     * them. The app set identifier request at the end then starts the asynchronous config sync.
     */
    init {
        this.application = application
        this.userProfile = userProfile
        this.appConfigUpdate = AppConfigUpdate
        // Receives this object as its callbacks, which is how onAppToForeground and
        // onAppToBackground get called.
        this.applicationLifecycle = ApplicationLifecycle(this)
        this.remoteDataUpdateCoordinator = RemoteDataUpdateCoordinatorHolder.remoteDataUpdateCoordinator
        this.productDetailManagerProvider = PurchaseManagerProvider
        this.sharedPreferences = AndroidVersionUtils.legacyPreferences(this.application)
        this.firebaseTokenUpdateListener = FirebaseTokenUpdateListener(this.sharedPreferences)
        this.networkStateProvider = NetworkStateProvider(this.application)
        this.n3kConfigSelector =
            ConfigSelector.makeLive(this.userProfile)
        this.newsFeedsUpdater = NewsFeedsUpdater(this.userProfile, this.sharedPreferences)
        this.updateNewsFeedsNotifier = UpdateNewsFeedsNotifier
        this.launchLogListener = MaggioLaunchLogListenerHolder

        // Forces light mode when the resource disallows dark mode. The call is skipped when the
        // default is already MODE_NIGHT_NO, since setDefaultNightMode also applies to activities
        // already created.
        if (!this.application.resources.getBoolean(R.bool.m_allow_dark_mode) &&
            AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO
        ) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // Published early so that components configured later can read the profile through
        // Provider.
        Provider.userProfile.set(this.userProfile)
        AppInstallIdentifier.setProvider(AppInstallIdentifier(this.sharedPreferences))

        this.launchLogListener.onLogChanged("Initializing networking")
        // Networking is created before the config updater and Fetch, which both receive it.
        this.appdataNetworking = AppdataNetworkingImpl(this.application)
        Provider.appdataNetworking.set(this.appdataNetworking)
        Provider.urlAsyncFactory.set(UrlAsyncFactory(this.appdataNetworking))
        Provider.nativeRequestQueue.set(URLDownloadQueue("Native request queue", this.application))
        Provider.toastPoster.set(ForegroundToastPoster(this.application, this.applicationLifecycle))
        application.packageName.let {
            AppConfigUpdater(
                this.application,
                packageName = it,
                userProfile = this.userProfile,
                update = this.appConfigUpdate,
                appdataNetworking = appdataNetworking,
                baseUrl = this.application.getString(R.string.m_distribution_service_endpoint),
            )
        }.let {
            Provider.appConfigUpdater.set(it)
        }

        this.launchLogListener.onLogChanged("Initializing fetch")
        Provider.fetch.set(Fetch(application.filesDir, File(application.filesDir, "fetch-temp"), appdataNetworking))

        this.launchLogListener.onLogChanged("Configuring utils")
        // Gives AppConfigUpdate the same asset pack downloader that launch uses, then registers
        // for config changes, which arrive at onAppConfigUpdated.
        this.appConfigUpdate.configure(this.application, this.assetPackDownloader)
        this.userProfile.addAppConfigListener(this)

        this.launchLogListener.onLogChanged("Configuring notification channels")
        this.launchLogListener.onLogChanged("Configuring singleton instance")
        NotificationRequestHandler.configure(this.appdataNetworking)

        // Kotlin's infix and binds tighter than !=, so this reads as (flags and FLAG_DEBUGGABLE)
        // != 0.
        val isDebuggable = this.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // WebView content debugging is enabled only for debuggable builds or alpha builds.
        if (isDebuggable || AlphaBuildSettings.isAlphaBuild()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // The callback receives either a value or an error, and the config sync starts either way;
        // after an error appSetInfo is null and configureAnalytics returns early. appSetInfo must
        // be assigned before startAppConfigSync, or configureAnalytics would not see it.
        initAppSetIdentifier().subscribe { appSetInfo, _ ->
            this.appSetInfo = appSetInfo
            startAppConfigSync()
        }.ignoreDisposable()

        ConfigSelectorHolder.inject(this.n3kConfigSelector)
    }

    /**
     * On every move to background, logs the event, ends the analytics session and vacuums the news
     * cache.
     */
    override fun onAppToBackground() {
        LibraryAnalytics.write(Event.create("Did Move To Background"))
        LibraryAnalytics.endSession()

        vacuumNewsCache(this.sharedPreferences)
    }

    /**
     * Notification registration and an entitlements refresh happen on every foregrounding,
     * including the first one during launch.
     */
    override fun onAppToForeground() {
        this.notificationsManager.updateRegistration()
        Provider.entitlementsProvider.get()?.refreshEntitlementsIgnoringExpiry()

        // The first foregrounding only marks the app as launched
        if (!this.appLaunched) {
            this.appLaunched = true
            return
        }

        LibraryAnalytics.resumeSession()
        LibraryAnalytics.write(Event.create("Did Move To Foreground"))

        performRemoteDataUpdatesOnForegrounding()
    }

    /**
     * Reapplies only the config-dependent setup shown here: the ad manager (a no-op once set),
     * deferred notification requests, the consent object and bookmarks. The other components from
     * initApplication are not rebuilt.
     */
    override fun onAppConfigUpdated() {
        configureAdManager()
        NotificationRequestHandler.sendDeferredRequests()
        configurePrivacyPolicyConsent()

        setupBookmarks()
    }
}
