/*
 * Builds the app's services for one appconfig in a fixed order. The ad manager, consent and
 * analytics come first, then login and entitlements, whose first refresh is awaited. News, saved
 * articles, streaks, the paywall and editions follow, and the results are bundled into an
 * AsyncProvider. Process-wide slots such as Provider.adManager, the editions, the books controller
 * and the analytics context are filled only while still unset, so a later instance reuses them.
 * Everything else belongs to this instance's disposeBag and scope. After the launch,
 * onAppToForeground and onAppToBackground drive analytics sessions and content refreshes.
 */
package fi.selbenix.maggio.library

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import android.text.format.DateFormat
import fi.selbenix.Richie
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.Log
import fi.selbenix.common.NormalClock
import fi.selbenix.common.Optional
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.interfaces.AnalyticsContextUpdater
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.playservices.AppSetIdProvider
import fi.selbenix.common.playservices.AppSetInfo
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.common.urldownload.CronetFactory
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.maggio.library.ads.AdProviderSetupKt
import fi.selbenix.maggio.library.analytics.AnalyticsSessionIdCoordinator
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTracker
import fi.selbenix.maggio.library.analytics.ScreenIdCoordinator
import fi.selbenix.maggio.library.articleassets.ArticleAssetsManager
import fi.selbenix.maggio.library.assetpacks.AssetPackProvider
import fi.selbenix.maggio.library.billing.PurchaseManagerFactory
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider
import fi.selbenix.maggio.library.books.BooksTokenProvider
import fi.selbenix.maggio.library.bookshelflist.ListApi
import fi.selbenix.maggio.library.bookshelflist.ListApiCache
import fi.selbenix.maggio.library.bookshelflist.ListApiConnection
import fi.selbenix.maggio.library.bookshelflist.ListApiNetworking
import fi.selbenix.maggio.library.bookshelflist.ListApiParser
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import fi.selbenix.maggio.library.editions.EditionsDownloadFailurePaywallPresenter
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.editions.EditionsTokenProvider
import fi.selbenix.maggio.library.entitlements.DistFreeTokenGateway
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProviderImpl
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.LibraryEventLoggersCreator
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.model.AppDebugInfoProvider
import fi.selbenix.maggio.library.model.createPrivacyPolicyConsent
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.maggio.library.n3k.DriverFactory
import fi.selbenix.maggio.library.n3k.FeedStylingController
import fi.selbenix.maggio.library.n3k.FeedStylingControllerProvider
import fi.selbenix.maggio.library.n3k.SavedArticles
import fi.selbenix.maggio.library.n3k.TypefaceMetrics
import fi.selbenix.maggio.library.n4k.News4000StandaloneStores
import fi.selbenix.maggio.library.n4k.News4000Today
import fi.selbenix.maggio.library.news.DateFormatter
import fi.selbenix.maggio.library.news.FeedTransformer
import fi.selbenix.maggio.library.news.MergeAssetAccess
import fi.selbenix.maggio.library.news.MergeCallerFactory
import fi.selbenix.maggio.library.news.NewsArticleDateFormatter
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory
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
import fi.selbenix.maggio.library.news.savedarticles.BookmarkActionSource
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesArticleReader
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesRelatedFeedsUpdater
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.reviews.ReviewPromptManager
import fi.selbenix.maggio.library.streak.StreakLiveLifecycleSignals
import fi.selbenix.maggio.library.streak.StreakService
import fi.selbenix.maggio.library.streak.StreakServiceFactory
import fi.selbenix.maggio.library.ui.LogOutInteractor
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator
import fi.selbenix.maggio.library.ui.ScreenTracker
import fi.selbenix.maggio.library.util.AdsPrivateApi
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.net.URL
import java.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.chromium.net.CronetEngine

/**
 * One running instance of the app for one appconfig: LibraryApplication builds it after each
 * appconfig step that needs a new instance, and init() builds the app's services from that
 * appconfig, publishes them as Provider.async and tells standaloneState that the app is ready (or
 * why it is not, retrying until it is). invalidate() retires the instance before the next one.
 */
class StandaloneApp(
    private val application: Application,
    private val applicationLifecycle: ApplicationLifecycle,
    private val appConfig: AppConfig,
    private val scope: CoroutineScope,
    private val userProfile: UserProfile,
    private val notificationsManager: NotificationsManager,
    private val preferences: SharedPreferences,
    private val appdataNetworking: AppdataNetworking,
    private val urlAsyncFactory: UrlAsyncFactory,
    private val toastPoster: ForegroundToastPoster,
    private val appInstallIdentifier: AppInstallIdentifier,
    private val stringProvider: StringProvider,
    private val remoteDataUpdateCoordinator: RemoteDataUpdateCoordinator,
    private val screenTracker: ScreenTracker,
    private val cronetEngine: CronetEngine,
    private val launchLogListener: AppLaunchLogForwarder,
    private val standaloneState: StandaloneState,
    private val assetPackProvider: AssetPackProvider,
    private val richie: Richie,
) {
    /**
     * Collects the Rx subscriptions made while building services, such as the entitlements
     * analytics, the forced logout and the token forwarding; invalidate() disposes them together.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * onAppToForeground uses this to choose between a full content refresh and updating only the
     * saved articles.
     */
    private val networkStateProvider = NetworkStateProvider(application)
    private val newsFeedsUpdater = NewsFeedsUpdater(userProfile, preferences)
    /**
     * Handle to the retry loop, cancelled by invalidate().
     */
    private var launchJob: Job? = null
    /**
     * Stays false until the first onAppToForeground, which only sets it, because launch() has
     * already started the analytics session.
     */
    private var appLaunched = false
    /**
     * Checked by the retry loop and again just before Provider.async is published.
     */
    private var invalidated = false
    /**
     * Set only when both the news cache and news networking exist; invalidate() stops it.
     */
    private var newsOfflinePrecacher: NewsOfflinePrecacher? = null

    fun init() {
        launchJob = scope.launchWithOuterScope {
            // Each failed attempt is reported and retried; the launch overlay shows the error code
            // meanwhile.
            while (!invalidated) {
                try {
                    // A successful launch leaves the loop at once; the invalidated condition is
                    // only checked again after a failed attempt.
                    launch()
                    return@launchWithOuterScope
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that cancelling launchJob ends the loop instead
                    // of counting as a failure and retrying.
                    throw e
                } catch (e: Exception) {
                    Log.error("Could not get everything required for launch, retrying", e)
                    // The exception message is passed as the error code, and LaunchError.UNKNOWN's
                    // code is used when the message is null.
                    standaloneState.onAppInitializationFailed(e.message ?: LaunchError.UNKNOWN.code)
                    // Waits LAUNCH_RETRY_TIME, 5000 ms, before the next attempt; a cancellation
                    // during the wait also ends the loop.
                    delay(LAUNCH_RETRY_TIME)
                }
            }
        }
    }

    /**
     * Each step feeds later ones. The consent goes to analytics, login, ads and the loggers, and
     * the entitlements provider goes to login state, saved articles, streaks, the paywall and
     * editions. Any exception aborts the attempt, and init() then runs the whole method again, so
     * steps that fill process-wide slots skip themselves once those slots are set.
     */
    private suspend fun launch() {
        // A null identifier in the appconfig clears the stored one.
        AppUtils.saveForceForegroundRestartIdentifier(application, appConfig.forceForegroundRestartIdentifier)
        configureAdManager()

        val sharedStateStorage = SharedStateStorage()
        // The app set info may be missing; its identifier is kept in appSetIdentifier for the
        // debug info provider built below.
        val appSetInfo = AppSetIdProvider.INSTANCE.appSetIdentifier(application).valueOrNull()
        appSetIdentifier = appSetInfo?.identifier
        // The last lambda gives the consent the current UI context only when that context is an
        // Activity, and null otherwise.
        val privacyPolicyConsent = createPrivacyPolicyConsent(
            appConfig.privacyPolicyConfiguration,
            appConfig.externalCmpConfig,
            application,
            preferences,
            appSetInfo,
        ) { Provider.uiContext.value as? Activity }
        val (analyticsContextProvider, analyticsContextUpdater) =
            configureAnalytics(sharedStateStorage, appSetInfo, privacyPolicyConsent)

        // The same gateway serves the entitlements provider, the analytics aggregator and the
        // AsyncProvider.
        val tokenGateway = DistFreeTokenGateway(userProfile)
        // Without an OAuth2 section there is no login manager, and the tokens used below come from
        // tokenGateway instead.
        val oauth2LoginManager = appConfig.oauth2Config?.let {
            OAuth2LoginManager(application, it, urlAsyncFactory, privacyPolicyConsent, applicationLifecycle, scope)
        }
        val entitlementsProvider = configureEntitlementsProvider(tokenGateway, oauth2LoginManager)
        val loginStateProvider = configureLoginStateProvider(entitlementsProvider, oauth2LoginManager)
        // Reported only after entitlements and login state are ready, so a failure in either does
        // not mark this step.
        launchLogListener.onStepCompleted(LaunchCompletedSteps.INIT_APP.value)

        // A blank filter script counts as none, so no transformer is built.
        val feedTransformer = appConfig.newsConfig?.feedFilterFunctionJs?.takeIf(String::isNotBlank)?.let {
            FeedTransformer(it, analyticsContextProvider, sharedStateStorage)
        }
        // getOrSet keeps one cache per process; createNewsCache yields null when DataStorage gives
        // no cache file, and all cache-based services below are then skipped.
        val newsCache = Provider.newsCache.getOrSet(::createNewsCache)
        // News networking exists only when the appconfig has a remote articles download base URL;
        // the paywall fetch, the settings cache and the offline precacher all depend on it.
        val newsNetworking = appConfig.newsConfig?.remoteArticlesConfig?.remoteArticlesDownloadBaseUrl?.let {
            NewsNetworking(
                NewsNetworking.CronetConnectionProvider(cronetEngine),
                feedTransformer,
                it.toString(),
                newsCache,
                ScaledNewsImageUrl(maxScreenSizeForNewsCache(application)),
            )
        }
        // Bookmarks exist only when the bookshelf list config has an editions-bookmarks list id.
        val bookmarksProvider = listApiService("editions-bookmarks", entitlementsProvider)
            ?.let { (service, cache) -> BookmarksProvider(service, cache) }
        val savedArticlesService = configureSavedArticlesService(entitlementsProvider, newsNetworking, sharedStateStorage)
        val newsFeedProviderFactory = configureNewsFeedProviderFactory(feedTransformer, entitlementsProvider, oauth2LoginManager, sharedStateStorage)
        val feedStylingControllerProvider = configureFeedStylingControllers(savedArticlesService, sharedStateStorage)
        val streakService = configureStreakService(entitlementsProvider, newsFeedProviderFactory)
        val lifecycleSignals = StreakLiveLifecycleSignals(application, applicationLifecycle)
        val news4000Stores = News4000StandaloneStores(
            savedArticlesService,
            streakService,
            sharedStateStorage,
            News4000Today(
                appConfig.news4000TimeZone,
                Clock.systemDefaultZone(),
                lifecycleSignals.foreground,
                lifecycleSignals.clockChanged,
                scope,
            ),
        )

        val iapProducts = appConfig.paywallConfiguration?.iapProducts
        val purchaseInfoProvider = iapProducts?.let {
            PurchaseInfoProviderImpl(UserProfilePurchasedProductsGateway.INSTANCE, it)
        }
        // Any argument can be null: without a paywall IAP section, both the single product and the
        // subscription identifiers are null.
        val purchaseManagerFactory = PurchaseManagerFactory(
            iapProducts?.singleProductIdentifier,
            null,
            iapProducts?.subscriptionProducts?.mapNotNull { it.identifier }?.toTypedArray(),
        )
        // The signed-in state is copied from userProfile at launch time.
        val appDebugInfoProvider = AppDebugInfoProvider(
            contextProvider = { application },
            userAgent = UserAgent.getUserAgent(application),
            appIdentifier = appSetIdentifier,
        ).apply { setSignedIn(userProfile.isAuthenticated) }
        val reviewPromptManager = appConfig.reviewPromptConfig?.let {
            ReviewPromptManager(it, preferences, appDebugInfoProvider)
        }
        // Downloaded article assets go to an article-assets folder in filesDir; there is no
        // manager without an asset feed URL.
        val articleAssetsManager = appConfig.articleAssetFeedUrl?.let {
            ArticleAssetsManager(it, File(application.filesDir, "article-assets"), urlAsyncFactory)
        }

        // The meter's full article is the one the article service (or the offline cache) holds.
        val paywall = appConfig.paywallConfiguration?.newsPaywallMeterConfig?.let { config ->
            entitlementsProvider?.let {
                // A paywall needs both a meter config and an entitlements provider. The fetch
                // gives null when the id is null or there is no news networking.
                NewsPaywall.create(application, config, { id ->
                    id?.let { newsNetworking?.fetchArticle(it.publisherId) }?.let { it.article to listOf(NewsArticleIdentification(it.article)) }
                }, it, disposeBag)
            }
        }
        // This is a lambda, so each call reads the tab configurations again and picks up later
        // changes.
        val newsFeeds = { userProfile.tabConfigurations.orEmpty().mapNotNull { it.newsFeedConfig } }
        // The settings cache and its manual precacher need both the cache and networking; a feed
        // URL that no tab's feed matches gives no provider.
        val settingsNewsCache = if (newsCache != null && newsNetworking != null) {
            SettingsNewsCache(scope, LibraryAnalytics, newsCache, ManualNewsOfflinePrecacher(
                application,
                newsCache,
                newsNetworking,
                { url -> newsFeeds().find { it.url == url.toString() }?.let { newsFeedProviderFactory?.getNewsFeedProvider(it) } },
                { newsFeeds().map { URL(it.url) } },
            ))
        } else null

        // The arguments are positional, so their order has to match the AsyncProvider
        // constructor's parameters.
        @Suppress("UNCHECKED_CAST")
        val asyncProvider = AsyncProvider(
            LibraryEventLoggersCreator.createActivityLoggersCreator(appConfig.httpAnalyticsConfiguration) { privacyPolicyConsent },
            AdProviderSetupKt.configureBannerAdProviders(appConfig, entitlementsProvider, privacyPolicyConsent),
            analyticsContextProvider,
            analyticsContextUpdater,
            appDebugInfoProvider,
            articleAssetsManager,
            bookmarksProvider,
            ConfigSelector.makeLive(userProfile),
            entitlementsProvider,
            feedStylingControllerProvider,
            loginStateProvider,
            news4000Stores,
            NewsArticleAnalyticsDataAggregator(tokenGateway, privacyPolicyConsent, entitlementsProvider),
            newsFeedProviderFactory,
            NewsFeedsUpdatedNotifier(),
            newsNetworking,
            oauth2LoginManager,
            paywall,
            PreviousScreenAnalyticsDataTracker(LibraryAnalytics),
            privacyPolicyConsent,
            purchaseInfoProvider,
            purchaseManagerFactory,
            reviewPromptManager,
            savedArticlesService,
            settingsNewsCache,
            sharedStateStorage,
            streakService,
            appConfig,
            tokenGateway,
        )
        // An invalidate() during the suspending steps above stops this instance before it
        // publishes anything or starts the precacher.
        if (invalidated) return

        Provider.async = asyncProvider
        // Keeps the saved articles of the news feeds offline and expires what the feeds drop.
        if (newsCache != null && newsNetworking != null) {
            // The feed URLs are read once here, while the saved articles are read each time the
            // lambda is called.
            newsOfflinePrecacher = NewsOfflinePrecacher(application, newsCache, newsFeeds().map { URL(it.url) }, newsNetworking,
                NewsFeedsUpdatesObserver(userProfile, preferences), { savedArticlesService?.articles?.value.orEmpty() }, scope)
                .apply { start() }
        }
        // This runs before the ready step is reported, so editions are set up, or marked absent,
        // by the time the app is ready.
        prepareEditions(entitlementsProvider, bookmarksProvider)
        // The books SDK sets itself up over the network, so the launch does not wait for it.
        scope.launch { configureBooks(entitlementsProvider) }

        launchLogListener.onStepCompleted(LaunchCompletedSteps.APP_READY_TO_LAUNCH.value)
        // The launch is counted before the app is ready, when the activity checks the review prompt.
        if (!applicationLifecycle.appInBackground) {
            reviewPromptManager?.tracker?.onAppLaunch()
        }
        // Called after the review prompt tracker is told of the launch.
        standaloneState.onAppReadyToLaunch()
        // The session starts on every successful launch; the foreground event below is written
        // only when the app is in front.
        LibraryAnalytics.startSession()
        if (!applicationLifecycle.appInBackground) {
            LibraryAnalytics.write(Event.create("Did Launch To Foreground"))
        }
        // Refreshing needs Provider.async, which is set above, because the saved articles update
        // reads it.
        refreshContent()
    }

    /**
     * Starts as null for each instance and is set early in launch().
     */
    private var appSetIdentifier: String? = null

    /**
     * The ad manager is created once per process. The user token it downloads goes to analytics
     * when it arrives.
     */
    private suspend fun configureAdManager() {
        // On a later instance, or a retried attempt, the manager that is already set is reused.
        if (Provider.adManager.isSet()) return
        // A failure to create the ad manager is only logged, and the launch continues without ads.
        val adManager = try {
            richie.ads()
        } catch (e: Exception) {
            Log.warn(e)
            // Without an ad manager the app has no ads: its readers are told so instead of waiting.
            Provider.adManager.set(null)
            return
        }
        // The manager is configured for slot ads before it is published, so code that reads
        // Provider.adManager gets it already configured.
        adManager.setUsesSlotAds()
        Provider.adManager.set(adManager)
        // The token is delivered through this listener; the launch does not wait for it.
        AdsPrivateApi.getUserToken(adManager, object : fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader.TokenListener {
            override fun onReceivedToken(userToken: String) {
                // The launch step is reported only when a token arrives; a failed download is only
                // logged.
                launchLogListener.onStepCompleted(LaunchCompletedSteps.GET_USER_TOKEN.value)
                LibraryAnalytics.addExternalAttributes(mapOf(RICHIE_DEVICE_IDENTIFIER to userToken))
            }

            override fun onFailedTokenDownload() {
                Log.error("could not get user token")
            }
        })
    }

    /**
     * The app-wide loggers are configured once per process; the HTTP logger is also the analytics
     * context that the feeds' filter scripts and URL templates read.
     */
    private fun configureAnalytics(
        sharedStateStorage: SharedStateStorage,
        appSetInfo: AppSetInfo?,
        privacyPolicyConsent: PrivacyPolicyConsentInterface?,
    ): Pair<AnalyticsContextProvider, AnalyticsContextUpdater> {
        // CCPAOptOut is true while the consent has no accepted keys, false without a consent.
        privacyPolicyConsent?.addListener(CcpaOptOutListener())
        // The listener added above reacts when the policy changes; this writes the current value
        // directly as well.
        LibraryAnalytics.addExternalAttributes(
            mapOf(ACCEPTED_KEYS_EXTERNAL_ATTRIBUTE to (privacyPolicyConsent?.acceptedKeys?.isEmpty() ?: false)),
        )
        // Once the loggers are made, later instances return the cached pair here, but the consent
        // listener and attribute above are set again for each instance.
        analyticsContext?.let { return it }
        // The consent lambda reads Provider.async on each call, so the loggers use the consent
        // that is currently published, and null before any instance has published one.
        val loggers = LibraryEventLoggersCreator.createLoggers(
            application,
            appSetInfo,
            appConfig.httpAnalyticsConfiguration,
            URLDownloadQueue("Event logger queue", application),
            UserAgent.getUserAgent(application),
            { Provider.async?.privacyPolicyConsent },
            appInstallIdentifier,
            sharedStateStorage,
        )
        // The loggers come back as a triple: the list of loggers, the context provider, and the
        // context updater that the return statement takes.
        val contextProvider = loggers.second as AnalyticsContextProvider
        @Suppress("UNCHECKED_CAST")
        LibraryAnalytics.configure(
            loggers.first as List<LibraryEventLogger>,
            AnalyticsSessionIdCoordinator(),
            ScreenIdCoordinator().also { screenTracker.addListener(it) },
        )
        ConfigureUrlAnalyticsDecorator(contextProvider)
        // The signed-in state is set once here, together with the rest of the logger setup.
        LibraryAnalytics.setSignedIn(userProfile.isAuthenticated)
        // The pair is cached in the companion, so every later instance returns it from the early
        // exit above.
        return (contextProvider to loggers.third as AnalyticsContextUpdater).also { analyticsContext = it }
    }

    /**
     * Without an entitlements URL in the appconfig there are no entitlements. The first refresh
     * must end (failures included) before the app launches.
     */
    private suspend fun configureEntitlementsProvider(
        tokenGateway: DistFreeTokenGateway,
        oauth2LoginManager: OAuth2LoginManager?,
    ): EntitlementsProvider? {
        // Without an entitlements URL, everything that takes the provider gets null.
        val sourceUrl = appConfig.entitlementsUrl ?: return null
        UserProfilePurchasedProductsGateway.INSTANCE.configure(userProfile)
        val gson = GsonProvider.INSTANCE.defaultGson
        // Tokens come from the OAuth2 ID token when a login manager exists and from tokenGateway
        // otherwise. Refreshes are allowed unless the appconfig disables background refresh and
        // the app is in the background.
        val entitlementsProvider = EntitlementsProvider(
            EntitlementsEndpoint.create(sourceUrl, appConfig.entitlementsMethod),
            urlAsyncFactory,
            tokenGateway,
            UserProfilePurchasedProductsGateway.INSTANCE,
            oauth2LoginManager?.let { manager -> suspend { manager.fetchIdToken() } } ?: suspend { tokenGateway.getToken() },
            gson,
            EntitlementsAnalyticsDataStore(application, gson),
            { !(appConfig.disableEntitlementsRefreshInBackground && applicationLifecycle.appInBackground) },
            scope,
        )
        entitlementsProvider.analyticsDataObservable
            .subscribeBy(onNext = AddEntitlementsAnalyticsAttributes)
            .disposeIn(disposeBag)
        // An HTTP 401 from the entitlements update logs the user out.
        entitlementsProvider.unauthorizedResponseObservable.subscribeBy(onNext = {
            LogOutInteractor().logOut(false)
            Log.debug { "Force logout because entitlements update got HTTP 401" }
        }).disposeIn(disposeBag)
        // The collection runs on scope and ends when invalidate() cancels it.
        oauth2LoginManager?.let { manager ->
            scope.launch {
                manager.credentialsDidChangeFlow.collect { entitlementsProvider.refreshEntitlementsForCredentials(it) }
            }
        }
        try {
            // Waits for the first refresh; a failure is logged and the launch goes on, but a
            // cancellation aborts the attempt.
            entitlementsProvider.refreshEntitlementsIgnoringExpiryWithCallback().valueOrThrow()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.warn("Entitlements refresh failed - continuing", e)
        }
        launchLogListener.onStepCompleted(LaunchCompletedSteps.REFRESH_ENTITLEMENTS.value)
        return entitlementsProvider
    }

    private fun configureLoginStateProvider(
        entitlementsProvider: EntitlementsProvider?,
        oauth2LoginManager: OAuth2LoginManager?,
    ): LoginStateProvider {
        // replay = 1 lets a collector that starts later still receive the latest token.
        val tokenFlow = MutableSharedFlow<String?>(replay = 1)
        // Each token from the Rx observable is emitted into the flow in its own coroutine on
        // scope.
        userProfile.tokenObservable.subscribeBy(onNext = { token ->
            scope.launch { token.emitIn(tokenFlow) }
        }).disposeIn(disposeBag)
        // The user name comes from the OAuth2 manager, then from the profile, and then falls back
        // to an empty name.
        return LoginStateProvider(
            entitlementsProvider?.jwt,
            tokenFlow,
            { entitlementsProvider.entitlementsJwt() },
            oauth2LoginManager?.let { manager -> suspend { manager.fetchIdToken() } } ?: ::noLoginValue,
            { oauth2LoginManager?.userName ?: userProfile.userName ?: "" },
            scope,
            oauth2LoginManager,
        )
    }

    /** Saved articles need a bookshelf list config with a "saved-articles" list id. */
    private fun configureSavedArticlesService(
        entitlementsProvider: EntitlementsProvider?,
        newsNetworking: NewsNetworking?,
        sharedStateStorage: SharedStateStorage,
    ): SavedArticlesService? {
        // The list's cache is not needed here.
        val (listApiService, _) = listApiService("saved-articles", entitlementsProvider) ?: return null
        // The article reader needs both news networking and a saved articles content filter;
        // without it the service still runs.
        val articleReader = newsNetworking?.let { networking ->
            appConfig.newsConfig?.savedArticlesContentFilter?.let {
                SavedArticlesArticleReader(it, networking, sharedStateStorage)
            }
        }
        return SavedArticlesService(articleReader, listApiService, toastPoster, disposeBag, stringProvider).also {
            // The saved tab's feed is fetched again whenever the saved articles change.
            SavedArticlesRelatedFeedsUpdater(userProfile, observable = it.articles, disposeBag = disposeBag)
        }
    }

    /**
     * The List API service of one of the user's lists (by its name in the bookshelf list config),
     * with its on-device cache; null when the appconfig names no such list.
     */
    private fun listApiService(listName: String, entitlementsProvider: EntitlementsProvider?): Pair<ListApiService, ListApiCache>? {
        // Any missing piece, whether the config, its base URL or the list id, gives null.
        val config = appConfig.bookshelfListConfig ?: return null
        val baseUrl = config.baseUrl ?: return null
        val listId = config.listIds?.get(listName) ?: return null
        // Unknown keys are ignored, so extra fields in responses do not make parsing fail.
        val json = Json { ignoreUnknownKeys = true }
        val parser = ListApiParser(json)
        // Each list gets its own cache in cacheDir; for example, saved-articles uses
        // saved-articles-cache.
        val cache = ListApiCache(File(application.cacheDir, "$listName-cache"))
        val service = ListApiService(
            listId = listId,
            maxOperations = LIST_API_MAX_OPERATIONS,
            networking = ListApiNetworking(
                ListApi(baseUrl, json) { entitlementsProvider?.jwt },
                UrlSingleFactory.make(Provider.static.nativeRequestQueue),
                parser,
            ),
            parser = parser,
            cache = cache,
            disposeBag = disposeBag,
        )
        return service to cache
    }

    /**
     * The streak service of the appconfig's streak_service section (null when it is off). It
     * counts the articles of the news tabs' feeds.
     */
    private fun configureStreakService(
        entitlementsProvider: EntitlementsProvider?,
        newsFeedProviderFactory: NewsFeedProviderFactory?,
    ): StreakService? {
        val requestFactory = UrlSingleFactory.make(Provider.static.nativeRequestQueue)
        // The tab list is read once here; tabs without a feed provider, and null values from the
        // flows, are dropped from the merged flow.
        val newsFeeds = userProfile.tabConfigurations.orEmpty()
            .mapNotNull { tab -> newsFeedProviderFactory?.getNewsFeedProviderFromTabId(tab.identifier)?.feedUpdated }
            .merge()
            .filterNotNull()
        return StreakServiceFactory.make(
            appConfig.streakServiceConfig,
            appConfig.bookshelfListConfig,
            application,
            userProfile.storageLocation,
            applicationLifecycle,
            entitlementsProvider,
            ListApiConnection.make(entitlementsProvider, requestFactory),
            newsFeeds,
            requestFactory,
            scope,
            disposeBag,
        )
    }

    /**
     * The holder is configured on every launch, and its factory is returned afterwards.
     */
    private fun configureNewsFeedProviderFactory(
        feedTransformer: FeedTransformer?,
        entitlementsProvider: EntitlementsProvider?,
        oauth2LoginManager: OAuth2LoginManager?,
        sharedStateStorage: SharedStateStorage,
    ) = run {
        // The cache size is 100 shl 20, which is 104,857,600 bytes.
        val queue = URLDownloadQueue(
            name = "news_feeds",
            context = application,
            cacheConfig = CronetFactory.CacheConfig(File(application.cacheDir, "news-feeds"), NEWS_FEEDS_CACHE_SIZE_IN_BYTES),
        )
        // The same tab configurations feed the URL, merge config and news feed config providers.
        val tabConfigurations = userProfile.tabConfigurations
        // Only editable feed groups keep the user's edits.
        val editableGroups = appConfig.tabGroups
            ?.filter { it.type == TabGroupConfig.Type.EDITABLE_FEED }
            ?.map { it.name }
        // Merges use the first asset pack emitted; firstOrError makes merge calls fail if the
        // observable completes without one.
        val mergeCallerFactory = MergeCallerFactory(
            assetPackProvider.assetPackObservable.firstOrError()
                .map(MergeAssetAccessFactory(MergeAssetAccess)),
            Schedulers.computation(),
            UrlSingleFactory.make(queue),
        )
        // The MRAID file is looked up from Provider.adManager at each call, and the news directory
        // falls back to filesDir when DataStorage gives none.
        NewsFeedProviderFactoryHolder.INSTANCE.configure(
            queue,
            { AdsPrivateApi.getMraidFile(Provider.adManager.get()) },
            (DataStorage.INSTANCE.maggioNewsDir(application, userProfile.storageLocation) ?: application.filesDir).absolutePath,
            feedTransformer,
            TabFeedUrlProvider(tabConfigurations),
            TabMergeConfigProvider(tabConfigurations),
            TabNewsFeedConfigProvider(tabConfigurations),
            mergeCallerFactory,
            editableGroups,
            ImpressionBeaconPoster.makeURLDownloading(queue),
            applicationLifecycle,
            entitlementsProvider,
            oauth2LoginManager,
            disposeBag,
            scope,
            sharedStateStorage,
        )
        NewsFeedProviderFactoryHolder.INSTANCE.factory
    }

    private fun configureFeedStylingControllers(
        savedArticlesService: SavedArticlesService?,
        sharedStateStorage: SharedStateStorage,
    ): FeedStylingControllerProvider {
        // Without a saved articles service the layouts get an empty SavedArticles.
        val savedArticles = savedArticlesService
            ?.let { service -> SavedArticles(service.articles) { service.toggleArticle(it, BookmarkActionSource.SectionFront) } }
            ?: SavedArticles()
        // The date formatter follows the device's 24-hour setting as it is when the launch runs.
        val driverFactory = DriverFactory(
            NewsArticleDateFormatter(DateFormatter(DateFormat.is24HourFormat(application), stringProvider), stringProvider),
            NormalClock(),
            LibraryAnalytics,
            TypefaceMetrics(),
            savedArticles,
            sharedStateStorage,
            stringProvider,
            Build.VERSION.SDK_INT,
        )
        // Each call to the factory makes a new FeedStylingController that shares this one
        // driverFactory.
        return FeedStylingControllerProvider().apply {
            setFactory { FeedStylingController(driverFactory) }
        }
    }

    /**
     * Editions are built once per process, when the appconfig enables them; otherwise
     * Provider.editionsStandalone is set empty so that nothing waits for them.
     */
    private suspend fun prepareEditions(entitlementsProvider: EntitlementsProvider?, bookmarksProvider: BookmarksProvider?) {
        // Once the editions slot is set, even to null, later launches leave it as it is.
        if (Provider.editionsStandalone.isSet()) return
        // Editions need both the appconfig flag and an entitlements provider.
        if (!appConfig.isEditionsSdkEnabled || entitlementsProvider == null) {
            Provider.editionsStandalone.set(null)
            return
        }
        val editions = EditionsStandalone.create(
            richie,
            EditionsTokenProvider(entitlementsProvider),
            application,
            userProfile,
            EditionsDownloadFailurePaywallPresenter { Provider.navigationCoordinator.value?.takeIf { it.canDisplayPaywall } },
            toastPoster,
            stringProvider,
            bookmarksProvider,
            scope,
        )
        Provider.editionsStandalone.set(editions)
        // create may return null; the slot is still set, so nothing waits, and initialization runs
        // only for real editions.
        editions?.let { initializeEditions(it) }
    }

    /**
     * Books are started once per process, when the appconfig has a books section and the books
     * module is present; otherwise Provider.bookLibraryController is set empty.
     */
    private suspend fun configureBooks(entitlementsProvider: EntitlementsProvider?) {
        // Once the slot is set, even to null, a later instance skips books entirely.
        if (Provider.bookLibraryController.isSet()) return
        if (!appConfig.hasBooksConfig || !Dependencies.hasBooks) {
            Provider.bookLibraryController.set(null)
            return
        }
        val tokenProvider = BooksTokenProvider(entitlementsProvider)
        // A failure to start books is logged and the slot is set to null; cancellation aborts as
        // usual.
        val controller = try {
            richie.books(tokenProvider)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
        Provider.bookLibraryController.set(controller)
        // The user's playlists come from the playlist service whenever the user has a token: at the start and at each sign-in.
        fun refreshPlaylists() { if (tokenProvider.hasToken) fi.selbenix.booklibraryui.Provider.playlistStore.single.optionalSubscribeBy { it.refresh() } }
        // Playlists are refreshed only when the token provider has a token.
        refreshPlaylists()
        // At a sign-in the positions start syncing too (the library starts them itself for a user signed in at its start).
        entitlementsProvider?.jwtObservable?.subscribeBy {
            // Each JWT emission refreshes the playlists, and it also starts position syncing when
            // there is a token.
            refreshPlaylists()
            if (tokenProvider.hasToken) fi.selbenix.booklibraryui.Provider.positionSyncService.value?.value?.start()
        }
        // The live audio player of links and the miniplayer plays beside the library.
        Provider.liveAudioPlayer.set(controller?.let { LiveAudioPlayer(application, tokenProvider) }?.apply {
            // The miniplayers follow the live audio player's state.
            stateEvents.onEach { controller.audioPlayerGateway.onLiveAudioStateChanged(this, it) }.launchIn(scope)
        })
    }

    /**
     * Null when DataStorage gives no cache file for the storage location; create() runs before the
     * cache is returned.
     */
    private fun createNewsCache(): NewsCache? =
        DataStorage.newsCacheFile(application, userProfile.storageLocation)?.let {
            NewsCache(NewsCacheDatabase(NewsCacheDatabase.Location.DatabaseFile(it))).apply { create() }
        }

    /** The news feeds, editions and saved articles are fetched afresh. */
    private fun refreshContent() {
        // Marks the update as started before the feeds update, and the update's callback marks it
        // finished.
        remoteDataUpdateCoordinator.onStartedUpdatingData()
        newsFeedsUpdater.updateNewsFeeds { remoteDataUpdateCoordinator.onFinishedUpdatingData() }
        // Does nothing when editions are absent or not yet set.
        Provider.editionsStandalone.get()?.updateFeed()
        // Provider.async may be null, so the updater gets an empty Optional.
        SavedArticlesUpdater(Optional(Provider.async?.savedArticlesService))
    }

    /**
     * Registration and the entitlements refresh run on every foregrounding; the first one, which
     * launched the app, only marks it as launched.
     */
    fun onAppToForeground() {
        // These two run before the appLaunched check, so they also run on the foregrounding that
        // follows the launch.
        notificationsManager.updateRegistration()
        // Does nothing until an AsyncProvider with entitlements is published.
        Provider.async?.entitlementsProvider?.refreshEntitlementsIgnoringExpiry()
        if (!appLaunched) {
            appLaunched = true
            return
        }
        LibraryAnalytics.resumeSession()
        LibraryAnalytics.write(Event.create("Did Move To Foreground"))
        // Without a connection, only the saved articles are updated.
        if (networkStateProvider.isInternetConnectionAvailable) {
            refreshContent()
        } else {
            SavedArticlesUpdater(Optional(Provider.async?.savedArticlesService))
        }
    }

    fun onAppToBackground() {
        LibraryAnalytics.write(Event.create("Did Move To Background"))
        LibraryAnalytics.endSession()
        // The news cache is vacuumed each time the app goes to the background.
        vacuumNewsCache(preferences, scope)
    }

    /** Stops this instance's work; its services stay with whoever still holds them. */
    fun invalidate() {
        // Set first, so the retry loop and launch()'s check before publishing both see it.
        invalidated = true
        launchJob?.cancel()
        newsOfflinePrecacher?.stop()
        disposeBag.dispose()
        // Cancelling scope also stops the collectors launched on it, such as the OAuth2
        // credentials, the tokens, the books and the live audio state.
        scope.cancel()
        // Cleared last, after this instance's work has stopped.
        Provider.async = null
    }

    companion object {
        /** The app-wide loggers' analytics context: LibraryAnalytics is configured once per process. */
        private var analyticsContext: Pair<AnalyticsContextProvider, AnalyticsContextUpdater>? = null
        /**
         * The same attribute name that CcpaOptOutListener writes.
         */
        private const val ACCEPTED_KEYS_EXTERNAL_ATTRIBUTE = "CCPAOptOut"
        private const val RICHIE_DEVICE_IDENTIFIER = "RichieDeviceIdentifier"
        /**
         * 100 shl 20 gives 100 × 1,048,576 = 104,857,600 bytes.
         */
        private const val NEWS_FEEDS_CACHE_SIZE_IN_BYTES: Long = 100L shl 20
        /**
         * The most operations passed to each List API service.
         */
        private const val LIST_API_MAX_OPERATIONS = 10
        /**
         * The delay in milliseconds between launch attempts, which is 5 seconds.
         */
        private const val LAUNCH_RETRY_TIME = 5000L
    }
}
