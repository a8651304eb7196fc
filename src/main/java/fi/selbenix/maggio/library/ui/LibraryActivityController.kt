/*
 * Sets up and tears down everything the library's main activity shows: the purchase stack, paywall
 * presenters, news openers, the tab view controller, the navigation coordinator and the universal
 * link opener. init builds these pieces in dependency order and publishes most of them to
 * Provider, keyed by this activity; onDestroy disposes or releases them and nulls the fields.
 * onResume handles the resume intent inside a Once and asks the navigation coordinator for the
 * initial modal views (privacy policy, then welcome view). While those views are pending,
 * isShowingInitialScreens is true and checkIntent queues incoming intents in deferredIntents.
 * onWelcomeResult clears the flag and replays the queue once the welcome view reports that it is
 * done or was not presented. init must run before onResume; otherwise
 * showInitialViewsFromNavigation finds no coordinator and only dismisses the launch overlay.
 */
package fi.selbenix.maggio.library.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.insets.ColorProtection
import androidx.core.view.insets.Protection
import androidx.core.view.insets.ProtectionLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.selbenix.booklibraryui.ExternalEvents
import fi.selbenix.booklibraryui.R as BookLibraryR
import fi.selbenix.booklibraryui.UiHelpers
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.extensions.pxToDp
import fi.selbenix.common.playservices.InAppUpdater
import fi.selbenix.common.privacypolicy.CmpPresentationHelperHolder
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.Once
import fi.selbenix.maggio.library.AsyncProvider
import fi.selbenix.maggio.library.HelperProvider
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.StandaloneViewModel
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.billing.operations.AutomaticIapRestorer
import fi.selbenix.maggio.library.billing.operations.IapRestorer
import fi.selbenix.maggio.library.books.BooksContentInsetsKt.booksContentInsets
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.books.BooksTopBarController
import fi.selbenix.maggio.library.books.booksLibraryFilters
import fi.selbenix.maggio.library.books.getBooksUiConfiguration
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.integrations.FlavorExternalActionHandlerLoader
import fi.selbenix.maggio.library.integrations.FlavorOpenAppUrlHandlerLoader
import fi.selbenix.maggio.library.integrations.FlavorTabTransitionLoader
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.news.NewsArticleOpenerController
import fi.selbenix.maggio.library.news.NewsArticleOpenerFactory
import fi.selbenix.maggio.library.news.NewsSectionOpenerController
import fi.selbenix.maggio.library.news.PurchaseFlowType
import fi.selbenix.maggio.library.news.share
import fi.selbenix.maggio.library.notifications.IntentChecker
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PurchaseFlowInteractor
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.paywall.WelcomeViewPresenter
import fi.selbenix.maggio.library.paywall.legacyAccessInformation
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.alerts.StandaloneAlertPresenter
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration
import fi.selbenix.maggio.library.ui.config.ColorConfiguration
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import fi.selbenix.maggio.library.util.UIUtils
import fi.selbenix.maggio.library.util.UniversalLinkOpener
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.internal.disposables.DisposableContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.delay
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds

/**
 * Controller for the library's main activity.
 */
internal class LibraryActivityController(
    private val activity: AppCompatActivity,
    private val provider: AsyncProvider,
    private val lifecycleScope: CoroutineScope,
    private val fragmentManager: FragmentManager,
    private val disposables: DisposableContainer,
    private val globalViewModel: StandaloneViewModel,
    private val notificationsManager: NotificationsManager,
    private val dismissLaunchOverlay: () -> Unit,
) {
    /**
     * A fresh random id for each controller instance. It keys the analytics loggers registered in
     * init and removed in onDestroy, so two live activities do not remove each other's loggers.
     */
    private val activityId: UUID = UUID.randomUUID()
    private val assetPackHtmlProvider = Provider.static.assetPackHtmlProvider
    private val remoteDataUpdateCoordinator = Provider.static.remoteDataUpdateCoordinator
    private val resources = activity.resources

    /**
     * Wraps the intent check that onResume runs; the Once instance decides whether that block runs
     * on a given resume.
     */
    private val tasksAfterCreation: Once = Once()

    /**
     * Used only through reportUserVisibleError, which posts long toasts.
     */
    private val toastPoster = Provider.static.toastPoster

    private val userProfile: UserProfile = Provider.static.userProfile

    /**
     * The nullable references below are filled during init and released and nulled in onDestroy.
     * Lambdas that read them later therefore do nothing once the activity is destroyed.
     */
    private var purchaseManager: PurchaseManager? = null
    private var inAppUpdater: InAppUpdater? = null
    private var libraryViewController: LibraryViewController? = null

    private var fragmentPresenter: FragmentPresenter? = null
    /**
     * Set to true when the privacy policy completes, before the welcome view is asked for. It is
     * set back to false by onWelcomeResult on Done, or on NotPresented for any reason other than
     * AlreadyPresenting. While it is true, checkIntent queues intents instead of handling them.
     */
    private var isShowingInitialScreens = false
    /**
     * Intents queued in arrival order by checkIntent and emptied by replayDeferredIntents. The
     * same intent can be queued twice if it arrives twice.
     */
    private val deferredIntents = mutableListOf<Intent>()

    private var automaticIapRestorer: AutomaticIapRestorer? = null
    /**
     * Built in init with lambdas that read the automatic restorer's current state. The
     * PaywallIapContext callback reaches it through this field, so it is a no-op while the field
     * is null.
     */
    private var subscriptionRestoreUiNotifier: SubscriptionRestoreUiNotifier? = null
    private var navigationCoordinator: NavigationCoordinator? = null

    /**
     * Registered as a listener of remoteDataUpdateCoordinator in init and unregistered in
     * onDestroy. Keeping the reference is what makes the removal possible.
     */
    private var remoteDataUpdatingIndicatorController: RemoteDataUpdatingIndicatorController? = null

    private var standaloneAlertPresenter: StandaloneAlertPresenter? = null
    /**
     * Stays null when the app config has no news config. checkIntent and UniversalLinkOpener
     * receive it either way.
     */
    private var newsArticleOpenerFactory: NewsArticleOpenerFactory? = null

    /**
     * Assigned near the end of the init purchase block. checkIntent passes whatever value is
     * current, which is null before that point and after onDestroy.
     */
    private var universalLinkOpener: UniversalLinkOpener? = null

    /** The flavor's handler for failures of the blocks that its external action handler runs here. */
    private var flavorErrorHandler: ((Throwable) -> Unit)? = null

    /**
     * Called when the books library controller becomes available. It returns early if BooksGateway
     * has none. It builds a top bar controller, the books UI config with the library filters
     * added, and UiHelpers, hands them to configureViews, then installs the share handler.
     */
    private fun configureBooks() {
        val bookLibraryController = BooksGateway.bookLibraryController() ?: return

        val topBarController = BooksTopBarController(
            context = activity,
            userProfile = userProfile,
            insetsFlow = globalViewModel.insets,
            scope = lifecycleScope,
        )
        // Add the library filters to the books UI configuration.
        val uiConfig =
            userProfile.appConfig?.let { appConfig ->
                appConfig.getBooksUiConfiguration()?.copy(
                    filtersConfiguration = booksLibraryFilters(activity),
                )
            }
        // True if any tab config is a full books tab or carries a booksTab. A missing app config
        // or a null tab list gives false, and the books root view is then treated as outside the
        // host hierarchy.
        val hasBooksTab =
            userProfile.appConfig?.tabConfigurations?.any {
                it.isFullBooksTab() || it.booksTab != null
            } ?: false
        // These lambdas run later, when the books UI calls them. The activity lambda validates the
        // activity on every call. The fragment opener reads fragmentPresenter at call time, so
        // after onDestroy it opens nothing.
        val uiHelpers =
            UiHelpers(
                activity = { UiHelpers.requireValidActivity(activity) },
                externalFragmentOpener = { fragment: Fragment ->
                    fragmentPresenter?.presentFragment(fragment, fragmentBackButtonLabel = "Books")
                },
                isRootViewInHostHierarchy = hasBooksTab,
                contentInsets = { booksContentInsets(it) as StateFlow<Insets>? },
            )
        // uiConfig is null when there is no app config or no books UI configuration; it is passed
        // through as null in that case.
        bookLibraryController.configureViews(topBarController, uiConfig, uiHelpers)

        bookLibraryController.setExternalEvents(
            object : ExternalEvents {
                override fun onShare(text: String, url: String) {
                    // Shares from the books UI go through the same share helper as news, with its
                    // boolean flag set to false.
                    share(text, url, activity, false)
                }
            },
        )
    }

    /**
     * Runs once the live audio player exists; it returns early if BooksGateway has none. Both
     * subscriptions go into the activity's disposables, so they end with the activity.
     */
    private fun configureLiveAudio() {
        val liveAudioPlayer = BooksGateway.liveAudioPlayer() ?: return

        // Each full-screen player intent that is emitted is started as a new activity from this
        // one.
        liveAudioPlayer.openFullScreenPlayer
            .subscribeBy(
                onNext = { intent: Intent ->
                    activity.startActivity(intent)
                },
            )
            .disposeIn(disposables)
        // Each playback error becomes a long toast made of the localized title followed by the
        // error message in parentheses. For example, a message "x" gives "<title> (x)".
        liveAudioPlayer.errors
            .subscribeBy(
                onNext = { error: LiveAudioPlayer.Error ->
                    reportUserVisibleError(
                        resources.getString(BookLibraryR.string.audiobooks_alert_playback_error_title) + " (" + error.message + ")",
                    )
                },
            )
            .disposeIn(disposables)
    }

    /**
     * Applies app-config colors to the window: the status bar, then a background in the library
     * background color for the current light or dark theme. On API 35 and later it also sets color
     * protections on the protection layout behind the system bars.
     */
    private fun configureUi() {
        UIUtils.setStatusBarColorFromAppconfig(activity.window, userProfile)

        val uiConfiguration: UiConfiguration = userProfile.uiConfiguration
        val colorsConfiguration: ColorConfiguration = uiConfiguration.colorsConfiguration

        activity.window.setBackgroundDrawable(
            ColorDrawable(
                colorsConfiguration.libraryBackgroundColor.colorForCurrentTheme(activity),
            ),
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The !! throws if the activity layout has no view with this id, so the layout must
            // contain it on these API levels.
            val protectionLayout: ProtectionLayout = activity.findViewById(R.id.library_protection_layout)!!

            // The bottom protection is always added, using the system bar color. A top protection
            // in the library background color is added only when the header hides on scroll.
            protectionLayout.setProtections(
                mutableListOf<Protection>(
                    ColorProtection(
                        WindowInsetsCompat.Side.BOTTOM,
                        UIUtils.systemBarColor(userProfile, activity, true),
                    ),
                ).apply {
                    val appConfig: AppConfig? = userProfile.appConfig
                    // A null app config counts as not hiding the header, so only the bottom
                    // protection is set.
                    if (appConfig != null && appConfig.hideHeaderOnScroll) {
                        add(
                            ColorProtection(
                                WindowInsetsCompat.Side.TOP,
                                colorsConfiguration.libraryBackgroundColor.colorForCurrentTheme(activity),
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * Published through Provider.setBusyVisible and called by the flavor action wrapper and
     * UniversalLinkOpener. GONE removes the overlay from layout entirely rather than only hiding
     * it. The !! throws if the layout lacks the overlay view.
     */
    private fun setBusyVisible(visible: Boolean) {
        activity.findViewById<android.view.View>(R.id.m_library_busy_overlay)!!
            .visibility = if (visible) {
            android.view.View.VISIBLE
        } else {
            android.view.View.GONE
        }
    }

    /**
     * Every user-visible error in this controller ends up here as a long toast.
     */
    private fun reportUserVisibleError(errorMessage: String) {
        toastPoster.post(errorMessage, Toast.LENGTH_LONG)
    }

    /**
     * Keeps isShowingInitialScreens and the deferred intent queue in step with the welcome view.
     * ContentDisplayed marks the initial screens as showing. Done, and NotPresented for any reason
     * except AlreadyPresenting, clear the flag and replay queued intents.
     */
    private fun onWelcomeResult(result: WelcomeViewPresenter.Result) {
        when (result) {
            is WelcomeViewPresenter.Result.ContentDisplayed -> {
                isShowingInitialScreens = true
            }
            is WelcomeViewPresenter.Result.Done -> {
                // Initial screens are complete.
                // Now replay any deferred intents
                isShowingInitialScreens = false
                replayDeferredIntents()
            }
            is WelcomeViewPresenter.Result.NotPresented -> {
                when (result.reason) {
                    // Another presentation will report its own result later, so neither the flag
                    // nor the queue is touched here.
                    WelcomeViewPresenter.Result.Reason.AlreadyPresenting -> {
                        // Keep isShowingInitialScreens as-is while another presentation is in progress.
                    }
                    else -> {
                        // Not presenting, so we are done
                        isShowingInitialScreens = false
                        replayDeferredIntents()
                    }
                }
            }
        }
    }

    /**
     * The queue is copied and cleared before replay, so the loop iterates over the snapshot. An
     * intent that checkIntent queues again during the replay lands in the emptied list, not in the
     * list being iterated. Replay still goes through checkIntent, so an intent is dropped if the
     * app config is missing at that moment.
     */
    private fun replayDeferredIntents() {
        if (deferredIntents.isNotEmpty()) {
            val intentsToReplay = deferredIntents.toList()
            deferredIntents.clear()
            for (intent in intentsToReplay) {
                checkIntent(intent)
            }
        }
    }

    /**
     * Presents the initial modal views (privacy policy, then welcome view) using the
     * NavigationCoordinator owned by this controller.
     */
    private fun showInitialViewsFromNavigation() {
        // Called from init once the coordinator exists, and again on every resume.
        val coordinator = navigationCoordinator ?: run {
            // If coordinator is not yet initialized, we can't show initial views yet.
            dismissLaunchOverlay()
            return
        }

        // Presenting hides the launch overlay so the user can interact with the policy. Completed
        // moves on to the welcome view. Other results match neither branch; this code leaves the
        // overlay alone then, and the 10-second timer from init eventually dismisses it.
        coordinator.showModalPrivacyPolicyFragmentIfNeeded { result ->
            when (result) {
                PrivacyPolicyPresenterInterface.Result.Presenting.INSTANCE -> {
                    // Waiting for user interaction
                    dismissLaunchOverlay()
                }
                PrivacyPolicyPresenterInterface.Result.Completed.INSTANCE -> {
                    // Defer intents until the welcome view reports a result
                    isShowingInitialScreens = true
                    // onWelcomeResult runs first, so the flag and queue are updated before the
                    // overlay decision.
                    coordinator.showModalWelcomeViewIfNeeded { welcomeResult ->
                        onWelcomeResult(welcomeResult)

                        // Only NotPresented with AlreadyPresenting keeps the overlay up, since
                        // another welcome presentation is still in progress. Every other result
                        // dismisses the overlay.
                        val presentingEarly = welcomeResult is WelcomeViewPresenter.Result.NotPresented &&
                            welcomeResult.reason == WelcomeViewPresenter.Result.Reason.AlreadyPresenting

                        if (!presentingEarly) {
                            dismissLaunchOverlay()
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles an intent or queues it. With no app config the intent is dropped, not queued. While
     * initial screens show, it is appended to deferredIntents. Otherwise a new IntentChecker is
     * built for each call from the current field values, any of which may be null.
     */
    fun checkIntent(intent: Intent) {
        // App config may not be loaded yet
        if (userProfile.appConfig == null) {
            return
        }

        // If we're still showing initial screens (Privacy Policy, Welcome),
        // defer processing of this intent until they're complete.
        if (isShowingInitialScreens) {
            deferredIntents.add(intent)
            return
        }

        IntentChecker(
            activity = activity,
            newsArticleOpenerFactory = newsArticleOpenerFactory,
            universalLinkOpener = universalLinkOpener,
            notificationsManager = notificationsManager,
            libraryViewController = libraryViewController,
        ).checkIntent(intent)
    }

    /**
     * Must run before onResume. Order matters: analytics first, then the activity-scoped
     * providers, flavor handlers, ad context, remote-data indicator and UI colors, then the
     * fragment presenter, which everything else depends on.
     */
    fun init() {
        standaloneAlertPresenter = StandaloneAlertPresenter(activity, lifecycleScope)

        LibraryAnalytics.setActivityLoggers(
            activityId,
            provider.activityLoggersCreator.createExternalLoggers(
                activity = activity,
                analyticsContextUpdater = provider.analyticsContextUpdater,
            ),
        )
        // Sends the current window size in dp as analytics attributes.
        updateWindowSizeInAnalytics()

        // Each Provider entry is updated with this activity as the key, so other code looking up
        // by activity gets this activity's scope, context and busy overlay setter.
        Provider.activityScope.update(activity, lifecycleScope)
        Provider.uiContext.update(activity, activity)
        Provider.setBusyVisible.update(activity, ::setBusyVisible)

        // If flavor has external action handler, set it as a provider
        FlavorExternalActionHandlerLoader.INSTANCE.load()?.also { flavorExternalActionHandler ->
            flavorExternalActionHandler.setup(
                activity,
                lifecycleScope,
                UrlAsyncFactory(Provider.static.appdataNetworking),
                provider.oauth2LoginManager,
                // The busy overlay shows while the flavor's block runs; a failure goes to the
                // flavor's error handler, else to the user.
                { block: () -> Unit ->
                    setBusyVisible(true)
                    // Shows the busy overlay around the flavor's block. Only Exception subclasses
                    // are caught; other Throwables still pass through the finally, which hides the
                    // overlay on every exit.
                    try {
                        block()
                    } catch (e: Exception) {
                        // If no handler has been registered, the safe call yields null and the
                        // elvis posts the message, falling back to toString when the message is
                        // null. A registered handler returns Unit, which is non-null, so no toast
                        // is shown.
                        flavorErrorHandler?.invoke(e) ?: reportUserVisibleError(e.message ?: e.toString())
                    } finally {
                        setBusyVisible(false)
                    }
                },
                { errorHandler: (Throwable) -> Unit -> flavorErrorHandler = errorHandler },
            )
            Provider.externalActionHandler.update(activity, flavorExternalActionHandler)
        }

        // Receives the app config as it is at init time; a null config is passed as null.
        FlavorOpenAppUrlHandlerLoader.INSTANCE.load()?.also { flavorOpenAppUrlHandler ->
            flavorOpenAppUrlHandler.setup(
                activity,
                lifecycleScope,
                UrlAsyncFactory(Provider.static.appdataNetworking),
                provider.oauth2LoginManager,
                userProfile.appConfig,
            )
            Provider.openAppUrlHandler.update(activity, flavorOpenAppUrlHandler)
        }

        // Give the ad view providers this activity as their context
        provider.adViewProviderRegistry.updateContext(activity, activity)

        // The refresh layout is looked up without !!; the indicator is added as a listener right
        // away so it sees every update from now until onDestroy.
        remoteDataUpdatingIndicatorController = RemoteDataUpdatingIndicatorController(
            refreshLayout = activity.findViewById(R.id.m_remote_data_loading_indicator),
            context = activity,
            remoteDataUpdateCoordinator = remoteDataUpdateCoordinator,
        ).also {
            remoteDataUpdateCoordinator.addListener(it)
        }

        configureUi()

        // The !! throws if the layout lacks the fragment container.
        val fragmentContainer: android.view.ViewGroup = activity.findViewById<android.view.ViewGroup>(R.id.m_library_fragment_container)!!
        // The fragment presenter is published both to Provider and to the global
        // CmpPresentationHelperHolder; onDestroy clears the holder before invalidating the
        // presenter.
        fragmentPresenter = FragmentPresenter(R.id.m_library_fragment_container, fragmentContainer, fragmentManager)
            .also { fragmentPresenter ->
                Provider.fragmentPresenter.update(activity, fragmentPresenter)
                CmpPresentationHelperHolder.presentationHelper = fragmentPresenter
                provider.privacyPolicyConsent?.apply {
                    // The external user id is read through a lambda, so each read gets the current
                    // value. Every login state emission then calls loginStateChanged.
                    configure(activity, fragmentPresenter, { userProfile.externalUserId })
                    provider.loginStateProvider.loginState
                        .subscribeBy { loginState -> loginStateChanged() }
                        .disposeIn(disposables)
                }

                // An in-app updater exists only when the app config has an update config; its
                // snackbars attach to the fragment container. onResume and onDestroy call it
                // through safe calls.
                userProfile.appConfig?.inAppUpdateConfig?.let {
                    inAppUpdater =
                        InAppUpdater(
                            activity = activity,
                            config = it,
                            snackbarView = fragmentContainer,
                        )
                }

                // The also block builds the whole purchase and navigation stack around the
                // automatic restorer; the apply block after it then handles the push permission
                // and the books and live audio hooks.
                automaticIapRestorer =
                    AutomaticIapRestorer().also { automaticIapRestorer ->
                        subscriptionRestoreUiNotifier =
                            SubscriptionRestoreUiNotifier(
                                { activity },
                                { automaticIapRestorer.restoringPaywallPurchasesAutomatically },
                            )
                        // A restore counts as the user's own (analytics, restore notice) except
                        // while paywall purchases are being restored automatically.
                        val context =
                            PaywallIapContext(
                                restoreIsTriggeredByUser = {
                                    // Not while paywall purchases are being restored automatically
                                    !automaticIapRestorer.restoringPaywallPurchasesAutomatically
                                },
                                onRestoreSubscriptionCallback = { info: InAppPurchaseDescriptions?, checkGoogle: Boolean ->
                                    subscriptionRestoreUiNotifier?.notifyUserIfNeeded(info, checkGoogle)
                                },
                            )

                        // Null when the app has no purchase manager factory. Then no automatic
                        // restore runs, and presenters and interactors get a null manager.
                        purchaseManager = provider.purchaseManagerFactory?.create(
                            activity = activity,
                            scope = lifecycleScope,
                            events = context,
                        )
                        // The local copy shadows the mutable field so the null check smart-casts.
                        val purchaseManager = purchaseManager
                        if (purchaseManager != null) {
                            automaticIapRestorer.restorePaywallPurchases(purchaseManager)
                        }
                        // Published as enabled here, even with a null manager. The else branch
                        // below replaces it with a disabled restorer when there is no paywall or
                        // no asset pack, so the later update wins.
                        Provider.iapRestorer.update(activity, IapRestorer(true, purchaseManager))

                        val paywall = provider.paywall
                        // Created only when the app config has launch configurations; otherwise
                        // the coordinator gets null and the login subscription below is skipped.
                        val welcomeViewPresenter =
                            userProfile.appConfig?.takeIf { it.showOnLaunchConfigurations != null }?.let {
                                WelcomeViewPresenter(
                                    htmlProvider = assetPackHtmlProvider,
                                    containerView = fragmentContainer,
                                    preferences = WelcomeViewPresenter.preferences(activity),
                                    legacyPreferences = AndroidVersionUtils.legacyPreferences(activity),
                                    purchaseManager = purchaseManager,
                                    paywallIapContext = context,
                                    paywall = paywall,
                                    userProfile = userProfile,
                                    scope = lifecycleScope,
                                )
                            }
                        // A one-shot callback: on the first restored active subscription it tells
                        // the welcome presenter, then clears itself so later restores do nothing
                        // here.
                        context.restoredActiveSubscriptionCallback = {
                            welcomeViewPresenter?.notifyOnRestoredPurchases()
                            context.restoredActiveSubscriptionCallback = null
                        }

                        // We now have all the pieces we need to prepare purchase flow view presenters
                        val signInPresenter: PurchaseFlowViewPresenter?
                        val registerPresenter: PurchaseFlowViewPresenter?
                        val editionPresenter: PurchaseFlowViewPresenter?
                        val newSubscriptionPresenter: PurchaseFlowViewPresenter?
                        if (paywall != null && assetPackHtmlProvider.hasAssetPack) {
                            // The four presenters below differ only in their starting HTML file,
                            // access information and initial context. Each gets its own
                            // PurchaseFlowInteractor bound to itself, with no close listener.
                            // Sign-in and register use the legacy access information; the paywall
                            // ones use "unknown".
                            signInPresenter =
                                PurchaseFlowViewPresenter(
                                    htmlProvider = assetPackHtmlProvider,
                                    initialHtmlFile = AssetPackHtmlFile.SignInScreen,
                                    containerView = fragmentContainer,
                                    paywall = paywall,
                                    iapContext = context,
                                    accessInformation = legacyAccessInformation(),
                                    scope = lifecycleScope,
                                    initialContext = "",
                                ).apply {
                                    listener =
                                        PurchaseFlowInteractor(
                                            purchaseFlowViewPresenter = this,
                                            purchaseManager = purchaseManager,
                                            paywallIapContext = context,
                                            closeListener = null,
                                        )
                                }
                            registerPresenter =
                                PurchaseFlowViewPresenter(
                                    htmlProvider = assetPackHtmlProvider,
                                    initialHtmlFile = AssetPackHtmlFile.Register,
                                    containerView = fragmentContainer,
                                    paywall = paywall,
                                    iapContext = context,
                                    accessInformation = legacyAccessInformation(),
                                    scope = lifecycleScope,
                                    initialContext = "",
                                ).apply {
                                    listener =
                                        PurchaseFlowInteractor(
                                            purchaseFlowViewPresenter = this,
                                            purchaseManager = purchaseManager,
                                            paywallIapContext = context,
                                            closeListener = null,
                                        )
                                }
                            // The edition paywall exists only when the app config has an editions
                            // issue metadata URL; otherwise the coordinator receives null for it.
                            editionPresenter =
                                if (userProfile.appConfig?.editionsIssueMetadataUrl != null) {
                                    PurchaseFlowViewPresenter(
                                        htmlProvider = assetPackHtmlProvider,
                                        initialHtmlFile = AssetPackHtmlFile.PaywallScreen,
                                        containerView = fragmentContainer,
                                        paywall = paywall,
                                        iapContext = context,
                                        accessInformation = Single.just("unknown"),
                                        scope = lifecycleScope,
                                        initialContext = "",
                                    ).apply {
                                        listener =
                                            PurchaseFlowInteractor(
                                                purchaseFlowViewPresenter = this,
                                                purchaseManager = purchaseManager,
                                                paywallIapContext = context,
                                                closeListener = null,
                                            )
                                    }
                                } else {
                                    null
                                }
                            // Same paywall screen as the edition presenter, but started with the
                            // purchase flow type as its initial context.
                            newSubscriptionPresenter =
                                PurchaseFlowViewPresenter(
                                    htmlProvider = assetPackHtmlProvider,
                                    initialHtmlFile = AssetPackHtmlFile.PaywallScreen,
                                    containerView = fragmentContainer,
                                    paywall = paywall,
                                    iapContext = context,
                                    accessInformation = Single.just("unknown"),
                                    scope = lifecycleScope,
                                    initialContext = PurchaseFlowType.PURCHASE.value,
                                ).apply {
                                    listener =
                                        PurchaseFlowInteractor(
                                            purchaseFlowViewPresenter = this,
                                            purchaseManager = purchaseManager,
                                            paywallIapContext = context,
                                            closeListener = null,
                                        )
                                }
                        } else {
                            // Without a paywall or downloaded asset pack, no flow presenters exist
                            // and IAP restore is published as disabled.
                            signInPresenter = null
                            registerPresenter = null
                            editionPresenter = null
                            newSubscriptionPresenter = null
                            Provider.iapRestorer.update(activity, IapRestorer(false, null))
                        }
                        // The factory is built even with a null paywall or purchase manager, so
                        // Provider always has one for this activity.
                        val purchaseFlowViewPresenterFactory =
                            PurchaseFlowViewPresenterFactory(
                                assetPackHtmlProvider = assetPackHtmlProvider,
                                fragmentContainerView = fragmentContainer,
                                paywall = paywall,
                                paywallIapContext = context,
                                legacyAccessInformationProvider = Single.just("unknown"),
                                purchaseManager = purchaseManager,
                            )
                        Provider.purchaseFlowViewPresenterFactory.update(activity, purchaseFlowViewPresenterFactory)

                        // Skipped when the app has no review prompt manager.
                        provider.reviewPromptManager?.opportunityToDisplayPrompt(activity)

                        // With a news config, the article opener is stored in the field and in
                        // Provider; the section opener is built from the configured section base
                        // URL. Without one, both stay null.
                        val newsConfig = userProfile.appConfig?.newsConfig
                        val newsSectionOpenerController: NewsSectionOpenerController?
                        if (newsConfig != null) {
                            val newsArticleOpenerController =
                                NewsArticleOpenerController(
                                    activity,
                                    userProfile,
                                    lifecycleScope,
                                    provider.newsFeedProviderFactory,
                                ).also {
                                    newsArticleOpenerFactory = it
                                    Provider.newsArticleOpenerFactory.update(activity, it)
                                }

                            newsSectionOpenerController =
                                NewsSectionOpenerController(
                                    sectionBaseUrl = newsConfig.sectionBaseUrl,
                                )
                        } else {
                            newsSectionOpenerController = null
                        }

                        // With no app config, defaults apply: the default tab bar configuration,
                        // no tabs, no tab groups, and no issues. The bottom bar lookup throws if
                        // the view is missing.
                        val libraryViewController =
                            LibraryViewController(
                                activity = activity,
                                fragmentManager = fragmentManager,
                                bottomTabBar = activity.findViewById(R.id.m_bottom_navigation_bar)!!,
                                tabBarConfiguration =
                                    userProfile.appConfig?.bottomTabBarConfiguration
                                        ?: BottomTabBarConfiguration.defaultConfig(),
                                tabConfigs = userProfile.appConfig?.tabConfigurations?.toList() ?: emptyList(),
                                tabGroups = userProfile.appConfig?.tabGroups?.toList(),
                                containsIssues = userProfile.appConfig?.containsIssues() == true,
                                transition = FlavorTabTransitionLoader.INSTANCE.load(),
                                transitionBackgroundView =
                                    activity.findViewById(
                                        R.id.m_tab_transition_overlay,
                                    ),
                            ).also {
                                // Kept in the field for checkIntent and onDestroy, and published
                                // for other code.
                                this.libraryViewController = it
                                Provider.libraryViewController.update(activity, it)
                            }

                        // NavigationCoordinator drives the modal flows of this activity.
                        val privacyPolicyPresenter =
                            PrivacyPolicyPresenterFactory.INSTANCE.privacyPolicyPresenter(
                                fragmentPresenter,
                                userProfile.appConfig,
                            )

                        // Receives every presenter built above, any of which may be null. It is
                        // stored in the field that showInitialViewsFromNavigation and the
                        // loginRequired handler read.
                        val navigationCoordinator =
                            NavigationCoordinator(
                                privacyPolicyPresenter = privacyPolicyPresenter,
                                welcomeViewPresenter = welcomeViewPresenter,
                                signInViewPresenter = signInPresenter,
                                registerUserPresenter = registerPresenter,
                                paywallViewPresenter = editionPresenter,
                                iapPaywallViewPresenter = newSubscriptionPresenter,
                                presenterFactory = purchaseFlowViewPresenterFactory,
                                fragmentPresenter = fragmentPresenter,
                                userProfile = userProfile,
                                oAuth2LoginManager = provider.oauth2LoginManager,
                                context = activity,
                                scope = lifecycleScope,
                            ).also {
                                this.navigationCoordinator = it
                                Provider.navigationCoordinator.update(activity, it)
                            }

                        // Takes the news opener value as it is now, null without a news config.
                        // Busy overlay changes and errors go back through this controller.
                        universalLinkOpener =
                            UniversalLinkOpener(
                                context = activity,
                                userProfile = userProfile,
                                newsArticleOpenerFactory = newsArticleOpenerFactory,
                                navigationCoordinator = navigationCoordinator,
                                newsSectionOpenerFactory = newsSectionOpenerController,
                                fragmentPresenter = fragmentPresenter,
                                libraryViewController = libraryViewController,
                                setBusyVisible = { visible -> setBusyVisible(visible) },
                                onUserVisibleError = { reportUserVisibleError(it) },
                                scope = lifecycleScope,
                            ).also { Provider.universalLinkOpener.update(activity, it) }

                        // Start the sequence of initial modal views now that the navigation coordinator exists.
                        showInitialViewsFromNavigation()

                        // A fallback that dismisses the launch overlay after 10 seconds whatever
                        // the modal flow did. dismissLaunchOverlay can therefore be called more
                        // than once.
                        lifecycleScope.launchWithOuterScope {
                            delay(10_000L.milliseconds)
                            dismissLaunchOverlay()
                        }

                        // Register for login state notifications from the LoginStateProvider.
                        if (welcomeViewPresenter != null) {
                            // On every login state emission, a logout is first reported to the
                            // welcome presenter. The presenter is then asked whether to show
                            // itself, and its result feeds the same deferral logic as at launch.
                            provider.loginStateProvider.loginState
                                .subscribeBy(onNext = { loginState ->
                                    if (loginState === LoginStateProvider.LoginState.LOGGED_OUT) {
                                        welcomeViewPresenter.didLogOut()
                                    }
                                    welcomeViewPresenter.opportuneTimeToDisplayWelcomeView { result ->
                                        onWelcomeResult(result)
                                    }
                                },)
                                .disposeIn(disposables)
                        }
                        // Each login-required event from saved articles opens the sign-in view
                        // with no parameters. The field is read at event time, so after onDestroy
                        // nothing opens.
                        provider.savedArticlesService?.loginRequired?.subscribeBy(onNext = {
                            this.navigationCoordinator?.showModalSignInView(mapOf())
                        })?.disposeIn(disposables)
                    }.apply {
                        // Asks for notification permission at launch only when the push
                        // configuration requests it.
                        userProfile.pushNotificationsConfiguration?.let { pushNotificationsConfiguration ->
                            if (pushNotificationsConfiguration.requestPermissionOnLaunch) {
                                notificationsManager.requestNotificationPermission(activity)
                            }
                        }

                        // The app builds its books library and live audio player after its launch: each is configured once it is there.
                        Provider.bookLibraryController.single.optionalSubscribeBy { configureBooks() }.disposeIn(disposables)
                        // optionalSubscribeBy runs the configure call when the provider's single
                        // yields a value. Both subscriptions end with the activity's disposables.
                        Provider.liveAudioPlayer.single.optionalSubscribeBy { configureLiveAudio() }.disposeIn(disposables)
                    }
            }
    }

    /**
     * Releases what init set up. Nulling the fields turns the late lambdas that read them into
     * no-ops: the books fragment opener, the loginRequired handler and the subscription notifier
     * callbacks.
     */
    fun onDestroy() {
        LibraryAnalytics.removeActivityLoggers(activityId)
        purchaseManager?.dispose()
        purchaseManager = null
        inAppUpdater?.onDestroy()
        inAppUpdater = null

        provider.adViewProviderRegistry.updateContext(activity, null)

        libraryViewController?.onDestroyView()
        libraryViewController = null

        // The global holder is cleared before the presenter is invalidated, so nothing reaches an
        // invalidated presenter through it.
        CmpPresentationHelperHolder.presentationHelper = null
        fragmentPresenter?.invalidate()
        fragmentPresenter = null

        navigationCoordinator?.invalidate()
        navigationCoordinator = null

        // The link opener has no teardown call; dropping the field stops checkIntent from passing
        // it on.
        universalLinkOpener = null

        // Unregisters the indicator only if init created it.
        remoteDataUpdatingIndicatorController?.also {
            remoteDataUpdateCoordinator.removeListener(it)
            remoteDataUpdatingIndicatorController = null
        }
        // Skipped when no books library controller exists.
        BooksGateway.bookLibraryController()?.onDestroyView(activity)
    }

    /**
     * Marks the main activity as shown, then handles the intent through the Once. Next it shows
     * any app config alert and asks for pending initial modal views again. Last, it checks for
     * in-app updates when an updater exists.
     */
    fun onResume(intent: Intent) {
        // The flag is set only while unset, so repeated resumes do not write it again.
        if (!HelperProvider.INSTANCE.mainActivityShown.isSet) {
            HelperProvider.INSTANCE.mainActivityShown.set(true)
        }

        // On resumes where the Once skips its block, this intent is not checked here.
        tasksAfterCreation.run {
            checkIntent(intent)
        }

        standaloneAlertPresenter?.showAppConfigAlertIfNeeded(userProfile)

        // Show any pending initial modal views again.
        showInitialViewsFromNavigation()

        inAppUpdater?.checkForUpdates()
    }

    /**
     * Converts the window size to dp and rounds to the nearest whole number before adding it to
     * analytics. For example, 411.43 dp becomes 411. Called from init; being public, it can be
     * called again when the window size changes.
     */
    fun updateWindowSizeInAnalytics() {
        val windowSize = AndroidVersionUtils.windowSize(activity)
        LibraryAnalytics.addExternalAttributes(
            mapOf(
                "window_width" to windowSize.width.pxToDp(activity).roundToInt(),
                "window_height" to windowSize.height.pxToDp(activity).roundToInt(),
            ),
        )
    }
}
