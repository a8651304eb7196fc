/*
 * Sets up the process-wide services once per process and then, on every return to the foreground,
 * syncs the app configuration and creates or rebuilds the running StandaloneApp. onCreate builds
 * the shared services through setUpBaseConfigurations, which publishes them in Provider.static and
 * creates the appconfig updater only when an app id resolves. The foreground and background
 * callbacks implemented here drive the sync: a coroutine on the main scope fetches the config with
 * growing retry delays and then keeps, replaces or first creates the app instance. standaloneState
 * is shared with the StaticProvider and every StandaloneApp, and it records each transition
 * (waiting for appconfig, ready, failed, reset). The order of setup steps matters, because later
 * steps read objects and Provider fields that earlier ones set.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import android.os.SystemClock
import androidx.appcompat.app.AppCompatDelegate
import com.jakewharton.processphoenix.ProcessPhoenix
import fi.selbenix.Richie
import fi.selbenix.common.AlphaBuildSettings
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.Assertions
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.common.rx.RxJavaUtils
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.CronetFactory
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.urldownload.UrlDownloadQueueSettings
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.TemporaryObjectHolder
import fi.selbenix.editions.reader.rendering.IssueRenderingLifecycle
import fi.selbenix.maggio.library.articleassets.ArticleAssetAccess
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.assetpacks.AssetPackProvider
import fi.selbenix.maggio.library.assetpacks.AssetPackSource
import fi.selbenix.maggio.library.integrations.BytesIntegration
import fi.selbenix.maggio.library.integrations.ExternalModuleIntegrations
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.maggio.library.news.LocalAssetUrlInterceptor
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.notifications.NotificationRequestHandler
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.richiejs.appRichieJS
import fi.selbenix.maggio.library.service.AppConfigUpdater
import fi.selbenix.maggio.library.standalone.BuildConfig
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator
import fi.selbenix.maggio.library.ui.ScreenTracker
import fi.selbenix.maggio.library.ui.SectionFrontChangeNotifier
import fi.selbenix.maggio.library.util.AdsPrivateApi
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.ImageLoadingProvider
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.util.StringProvider
import io.sentry.android.core.performance.AppStartMetrics
import java.io.File
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import org.chromium.net.CronetEngine

class LibraryApplication : Application(), ApplicationLifecycle.Callbacks {
    /**
     * Shared with the StaticProvider and every StandaloneApp; the config sync reports its
     * completed launch step here.
     */
    private val launchLogListener = AppLaunchLogForwarder()
    /**
     * One instance for the whole process, passed to the StaticProvider and to each StandaloneApp,
     * so all of them see the same launch state.
     */
    private val standaloneState = StandaloneState()

    /**
     * Non-null while a foreground sync is running; it is cleared at the end of that coroutine, so
     * a second foreground event during a sync is ignored instead of starting a parallel one.
     */
    private var foregroundJob: Job? = null
    /**
     * Set only in onCreate, when the chosen storage is unavailable; nothing shown resets it, so it
     * blocks config syncs for the rest of the process.
     */
    private var ignoreAppConfig = false

    private lateinit var applicationLifecycle: ApplicationLifecycle
    private lateinit var appConfigUpdater: AppConfigUpdater
    private lateinit var userProfile: UserProfile
    private lateinit var stringProvider: StringProvider
    private lateinit var notificationRequestHandler: NotificationRequestHandler

    /**
     * Null until the first sync finishes; after that it holds the current app, which a new
     * instance replaces when a changed config asks for a restart.
     */
    private var appInstance: StandaloneApp? = null

    /**
     * Main-thread scope for the foreground sync; the NotificationsManager also gets it.
     */
    private val scope = MainScope()

    /**
     * The Sentry start span is opened only if nothing recorded a start yet (startUptimeMs still
     * 0), so an earlier recorded start time is kept.
     */
    override fun onCreate() {
        val appStartMetrics = AppStartMetrics.getInstance()
        val startUptimeMillis = SystemClock.uptimeMillis()
        if (appStartMetrics.applicationOnCreateTimeSpan.startUptimeMs == 0L) {
            appStartMetrics.applicationOnCreateTimeSpan.setStartedAt(startUptimeMillis)
            appStartMetrics.registerLifecycleCallbacks(this)
        }
        super.onCreate()
        // The ProcessPhoenix restart process does none of the app setup, but it still closes the
        // start-metrics span.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            AppStartMetrics.onApplicationPostCreate(this)
            return
        }

        // With the resource flag on, a missing "First launch" key in the legacy preferences wipes
        // stored app data before any later step reads it.
        if (resources.getBoolean(R.bool.richie_enable_first_run_cleanup)) {
            if (!AndroidVersionUtils.legacyPreferences(this).contains("First launch")) {
                Log.info("Deleting old data on first launch")
                AppUtils.clearAppContents(this)
            }
        }

        // Must exist before setUpBaseConfigurations, which passes it to the ForegroundToastPoster;
        // stringProvider is also read there, by the LocalAssetUrlInterceptor.
        applicationLifecycle = ApplicationLifecycle(this)
        val appLocale = getAppLocale(this)
        stringProvider = StringProvider(this, appLocale)
        LocaleContextHolder.configure(this, appLocale)

        setUpBaseConfigurations(this)

        // Provider.static is set by setUpBaseConfigurations, so this check must follow it; if SD
        // card storage is selected but absent, config syncs are turned off and the state shows the
        // missing card.
        val storageOption: StorageOption = Provider.static.userProfile.storageLocation
        if (DataStorage.INSTANCE.isUsingSdCardStorageButIsNotAvailable(storageOption, this)) {
            ignoreAppConfig = true
            standaloneState.setSdCardMissing()
        }

        AppStartMetrics.onApplicationPostCreate(this)
    }

    /**
     * Clears the image cache at every trim level, not just severe ones.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Provider.imageLoading.single.subscribeBy {
            it.cache.clear()
        }
    }

    /**
     * Skipped while a sync is running or after a storage error at launch; otherwise the app
     * instance gets the foreground event only after the sync, so it may be a newly created
     * instance.
     */
    override fun onAppToForeground() {
        if (foregroundJob != null) {
            Log.debug { "Foregrounding job already in progress, not starting a new one." }
            return
        }

        if (ignoreAppConfig) {
            Log.debug { "Ignoring appconfig updates due to error state in launch." }
            return
        }

        foregroundJob = scope.launchWithOuterScope {
            updateAppConfigAndRestartAppIfNeeded()
            appInstance?.onAppToForeground()
            foregroundJob = null
        }
    }

    /**
     * Marks the state as waiting, so the next foreground sync starts from that state.
     */
    override fun onAppToBackground() {
        appInstance?.onAppToBackground()
        standaloneState.setWaitingForAppconfig()
    }

    @Suppress("SwallowedException")
    private suspend fun updateAppConfigAndRestartAppIfNeeded() {
        standaloneState.setWaitingForAppconfig()
        val appId = resolveAppId(this)
        if (appId == null) {
            Log.info { "No valid app id found, skipping appconfig update." }
            return
        }

        val appConfigResult = if (!canUpdateAppConfig()) {
            Log.debug { "Skipping appconfig update due to something preventing it." }
            // While an OAuth login is in progress, an earlier persisted appconfig is required; if
            // none exists, the !! throws.
            AppConfigResult.NotUpdated(userProfile.appConfig!!)
        } else {
            Log.debug { "Updating appconfig and asset pack." }
            updateAppConfig()
        }
        launchLogListener.onStepCompleted(LaunchCompletedSteps.SYNC_APP_CONFIG.value)
        notificationRequestHandler.sendDeferredRequests()
        // Done again after each sync, because the reporting settings come from the config that may
        // just have changed.
        setRemoteReportingConfig()

        // A restart needs both a fresh download and a config that opts in; an Updated result alone
        // keeps the existing instance.
        val isAppConfigWithNewState = (appConfigResult is AppConfigResult.Updated)
            && userProfile.appConfig?.enableAppconfigChangeRestart == true

        if (appInstance != null && !isAppConfigWithNewState) {
            Log.debug { "Appconfig not updated. Keeping existing instance." }
            standaloneState.onAppReadyToLaunch()
            return
        }

        Log.debug { "App instance does not exist or appconfig updated. Creating new instance." }
        if (appInstance != null && isAppConfigWithNewState) {
            Log.debug { "Appconfig updated with an existing instance. Relaunching app." }
            standaloneState.reset()

            ActivityRestorationKt.startLibraryActivity(this@LibraryApplication)
        }

        createAppInstance(appConfigResult)
    }

    /**
     * Loops until a persisted appconfig is available, so a first launch with no network keeps
     * retrying rather than returning. A failure with a persisted config falls back to it; without
     * one, 404 and other failures are reported with different launch error codes. Every Failed
     * result without a persisted config, and an Updated or NotUpdated result with none, waits and
     * tries again.
     */
    private suspend fun updateAppConfig(): AppConfigResult {
        var timeoutMs = APP_CONFIG_RETRY_MILLISECONDS_DEFAULT
        while (true) {
            when (val result = appConfigUpdater.updateAppConfigAndAssetPack()) {
                is AppConfigUpdater.Result.Failed -> {
                    // Let's see if the already persisted appconfig can be used.
                    userProfile.appConfig
                        ?.let { return AppConfigResult.NotUpdated(it) }

                    val code = result.httpStatusCode
                    if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        standaloneState.onAppInitializationFailed(LaunchError.APP_CONFIG_404.code)
                    } else {
                        standaloneState.onAppInitializationFailed(LaunchError.APP_CONFIG.code)
                    }
                }
                is AppConfigUpdater.Result.NotUpdated -> {
                    userProfile.appConfig
                        ?.let { return AppConfigResult.NotUpdated(it) }
                }
                is AppConfigUpdater.Result.Updated -> {
                    userProfile.appConfig
                        ?.let { return AppConfigResult.Updated(it) }
                }
            }
            Log.debug { "Waiting for $timeoutMs milliseconds before trying again." }
            delay(timeoutMs)
            // The waits go 2000 ms, then 2200, 2420, 2662 ms, and so on, reaching a cap of 20000
            // ms.
            timeoutMs = makeRetryDelay(timeoutMs)
        }
    }

    /**
     * The old instance is invalidated before the new one is built. Each instance gets its own
     * MainScope, while the Cronet engine and image loading are shared between them.
     */
    private suspend fun createAppInstance(appConfigResult: AppConfigResult) {
        appInstance?.invalidate()
        configureImageLoading()

        val app = StandaloneApp(
            this,
            applicationLifecycle,
            appConfigResult.appConfig,
            MainScope(),
            userProfile,
            Provider.static.notificationsManager,
            Provider.static.globalPreferences,
            Provider.static.appdataNetworking,
            Provider.static.urlAsyncFactory,
            Provider.static.toastPoster,
            Provider.static.appInstallIdentifier,
            stringProvider,
            Provider.static.remoteDataUpdateCoordinator,
            Provider.static.screenTracker,
            configureCronetEngine(),
            launchLogListener,
            standaloneState,
            Provider.static.assetPackProvider,
            Richie
        )
        // appInstance and the shared state point to the new app before init runs.
        appInstance = app
        standaloneState.update(app)
        app.init()
    }

    /**
     * The first call builds the engine on the file-system context with a 1000 MiB disk cache
     * (1,048,576,000 bytes) in cacheDir/news-cache; later calls and later instances reuse the
     * stored engine.
     */
    private suspend fun configureCronetEngine(): CronetEngine {
        return if (Provider.sharedCronetEngine.isSet) {
            Provider.sharedCronetEngine.value()
        } else {
            withOuterScopeContext(CoroutineContexts.fs) {
                CronetFactory.create(
                    this@LibraryApplication,
                    UrlDownloadQueueSettings.isCertificatePinningDisabled,
                    CronetFactory.CacheConfig(File(this@LibraryApplication.cacheDir, "news-cache"), 1000L * 1024 * 1024),
                )
            }.also {
                Provider.sharedCronetEngine.set(it)
            }
        }
    }

    /**
     * Configured only once; a rebuilt app instance keeps the existing loader and its cache.
     */
    private suspend fun configureImageLoading() {
        if (Provider.imageLoading.get() != null) return
        Provider.imageLoading.set(ImageLoadingProvider.configure(this))
    }

    /** The ad manager's mraid.js, once StandaloneApp has set up an ad manager. */
    private fun mraidFile(): File? = AdsPrivateApi.getMraidFile(Provider.adManager.get())

    /**
     * The preferred tag is fixed as "fi-FI". Only its language part ("fi") is checked against the
     * accepted-locales resource. When accepted, it also becomes the JVM default locale; otherwise
     * null means no override.
     */
    private fun getAppLocale(context: Context): Locale? {
        val preferredLocale = "fi-FI".ifNotNullOrBlank()
        if (preferredLocale == null) {
            Log.debug { "No preferred locale found, skipping override." }
            return null
        }
        val locale = Locale.Builder().setLanguageTag(preferredLocale).build()
        val acceptedLocales = context.resources.getStringArray(R.array.m_config_accepted_locales)
        if (!acceptedLocales.contains(locale.language)) {
            Log.warn { "Locale '$locale' not found in accepted locales, skipping override." }
            return null
        }
        Log.debug { "Using locale: $locale" }
        Locale.setDefault(locale)
        return locale
    }

    /**
     * Config syncs wait while an OAuth login has parked its marker object in
     * TemporaryObjectHolder.
     */
    private fun canUpdateAppConfig(): Boolean {
        return !TemporaryObjectHolder.hasValue("Oauth2LoginInProgress")
    }

    /**
     * Raises the delay to at least the default, adds 10%, then caps it. For example, 19000 gives
     * 20900, which is cut to 20000, and 500 is first raised to 2000 and becomes 2200.
     */
    private fun makeRetryDelay(timeoutMillis: Long): Long {
        var newTimeoutMs = timeoutMillis
        if (newTimeoutMs < APP_CONFIG_RETRY_MILLISECONDS_DEFAULT) {
            newTimeoutMs = APP_CONFIG_RETRY_MILLISECONDS_DEFAULT
        }
        newTimeoutMs += (newTimeoutMs * 0.1).toLong()

        if (newTimeoutMs > APP_CONFIG_RETRY_MILLISECONDS_MAX) {
            newTimeoutMs = APP_CONFIG_RETRY_MILLISECONDS_MAX
        }
        return newTimeoutMs
    }

    /**
     * Builds the shared services, publishes them in Provider.static, then sets up crash reporting,
     * logging, theming and WebView debugging. It returns early without an app id, so
     * appConfigUpdater stays uninitialised in that case; the foreground sync checks the same app
     * id first and never reaches it then.
     */
    private fun setUpBaseConfigurations(application: Application) {
        RxJavaUtils.setUndeliverableExceptionHandler()

        userProfile = UserProfile.newInstance(application)
        val preferences = AndroidVersionUtils.legacyPreferences(application)
        // Runs early, so every later step of the setup sees the alpha-build and pinning flags it sets.
        DebugMode.setDebugModeIfNeeded(application, preferences)
        val networking = AppdataNetworkingImpl(application)
        val urlAsyncFactory = UrlAsyncFactory(networking)
        val pushNotificationConfigProvider = PushNotificationConfigProvider(userProfile)
        val toastPoster = ForegroundToastPoster(application, applicationLifecycle)
        notificationRequestHandler = NotificationRequestHandler(networking, pushNotificationConfigProvider)
        val appInstallIdentifier = AppInstallIdentifier(preferences)
        val assetPackSource = AssetPackSource()
        val launchLogListener = launchLogListener
        val htmlProvider = AssetPackHtmlProvider(assetPackSource, ::mraidFile)
        val assetPackProvider = AssetPackProvider(assetPackSource)
        val sectionFrontChangeNotifier = SectionFrontChangeNotifier()
        val localNewsFeedIdListManager = LocalNewsFeedIdListManager(preferences)
        val urlDownloadQueue = URLDownloadQueue("Native request queue", application)
        val notificationsManager = NotificationsManager(application, userProfile, preferences, pushNotificationConfigProvider, toastPoster, notificationRequestHandler, appInstallIdentifier, scope)
        val dataUpdateCoordinator = RemoteDataUpdateCoordinator()
        val screenTracker = ScreenTracker()
        val standaloneState = standaloneState

        // Reads the asset pack on every call, so the result is null until a pack is loaded and
        // later follows pack updates.
        val articleAssetAccess = ArticleAssetAccess {
            assetPackSource.assetPack?.assetsDir
        }
        val localAssetUrlInterceptor = LocalAssetUrlInterceptor(
            articleAssetAccess,
            ::mraidFile,
            Executors.newSingleThreadScheduledExecutor(),
            ExecutorPool.cpuPoolExecutor,
            stringProvider,
        )
        // The prefix is read from the profile at each call, not captured here.
        val newsArticleHttpUrlFactory = NewsArticleHttpUrlFactory { userProfile.urlInterceptionPrefix }

        // Published before crash reporting and the rest of the setup, so code reached from those
        // steps can use Provider.static.
        Provider.static = StaticProvider(
            appInstallIdentifier,
            launchLogListener,
            networking,
            htmlProvider,
            assetPackProvider,
            sectionFrontChangeNotifier,
            preferences,
            localNewsFeedIdListManager,
            urlDownloadQueue,
            notificationsManager,
            pushNotificationConfigProvider,
            dataUpdateCoordinator,
            screenTracker,
            standaloneState,
            toastPoster,
            urlAsyncFactory,
            userProfile,
            localAssetUrlInterceptor,
            newsArticleHttpUrlFactory,
            appRichieJS(userProfile, assetPackSource),
        )

        // The lambda is called right away inside setUpCrashReporting, so the storage location is
        // read only once.
        setUpCrashReporting(application) {
            userProfile.storageLocation
        }

        Log.level = application.resources.getInteger(R.integer.m_richie_log_level)
        LibraryDeployment.setAssertDebugMode()

        val allowDarkMode = application.resources.getBoolean(R.bool.richie_allow_dark_mode)
        // When dark mode is not allowed, light mode is forced for the whole process.
        if (!allowDarkMode && AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // WebView content inspection is enabled in debuggable builds and in alpha builds.
        val isDebuggableBuildType =
            (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val shouldAllowWebContentsInspection = isDebuggableBuildType || AlphaBuildSettings.isAlphaBuild()
        if (shouldAllowWebContentsInspection) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        IssueRenderingLifecycle.loadNativeLibraries()

        val appId = resolveAppId(application)
        // If the app ID is not set, app startup should abort early.
        if (appId == null) {
            Log.info { "No active app id, skipping remaining setup" }
            return
        }
        ExternalModuleIntegrations.INSTANCE.install()
        // The Bytes integration is installed only when that dependency is present, and it receives
        // the appconfig stream.
        if (Dependencies.hasBytes) {
            BytesIntegration.INSTANCE.install(application, userProfile.appConfigObservable)
        }
        Richie.start(appId, application, userProfile.storageLocation)

        // Downloads go through a temporary folder, fetch-temp, under filesDir.
        val fetch = Fetch(
            application.filesDir,
            File(application.filesDir, "fetch-temp"),
            networking,
        )
        val assetPackDownloader = AssetPackDownloader(this, fetch, assetPackSource)
        appConfigUpdater = AppConfigUpdater(application, appId, userProfile, urlAsyncFactory, assetPackDownloader)
    }

    /**
     * At this point the reporting config comes from the persisted appconfig, or is empty if there
     * is none.
     */
    private fun setUpCrashReporting(application: Application, storageLocationProvider: () -> StorageOption) {
        Librarian.setUpCrashReportSystem(application, storageLocationProvider())
        Assertions.setAssertionCallback {
            Librarian.reportError("Assertion failure", null)
        }
        setRemoteReportingConfig()
    }

    /**
     * An absent appconfig or an absent remoteReporting field both give an empty config.
     */
    private fun setRemoteReportingConfig() {
        val remoteReportingConfig = userProfile.appConfig?.remoteReporting.orEmpty()
        Librarian.setRemoteReportingConfig(remoteReportingConfig)
    }

    /**
     * With an app selector, the id is whatever app is selected and may be null; without one, the
     * package name is used and is never null.
     */
    private fun resolveAppId(application: Application): String? {
        return if (Dependencies.hasAppselector) {
            AppSelector.INSTANCE.getSelectedAppId(application)
        } else {
            application.packageName
        }
    }

    companion object {
        /**
         * First retry wait and upper cap for appconfig retries, in milliseconds.
         */
        private const val APP_CONFIG_RETRY_MILLISECONDS_DEFAULT = 2000L
        private const val APP_CONFIG_RETRY_MILLISECONDS_MAX = 20000L
    }
}
