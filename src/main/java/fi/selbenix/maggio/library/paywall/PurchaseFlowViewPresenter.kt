package fi.selbenix.maggio.library.paywall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.Edition
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import fi.selbenix.maggio.library.editions.RequestCompletable
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsUpdate
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProvider
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.login.oauth2.OAuth2Credentials
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.news.InjectionContextProvider
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.LogOutInteractor
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.ScreenTracker
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.UniversalLinkOpener
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

/**
 * Interacts with various Maggio APIs in order to display the purchase flow, synchronize state and
 * receive results.
 *
 * @param htmlProvider Source of the HTML file assets.
 * @param initialHtmlFile Specifies the initial HTML file to display.
 * @param containerView ViewGroup used for containing the web view, but also for retrieving the
 *   context used for various APIs.
 * @param paywall Optional [NewsPaywall].
 * @param iapContext Optional [PaywallIapContext], which if present, is used for handling in-app
 *   purchases. Should only be missing if you don't support in-app purchases.
 */
public class PurchaseFlowViewPresenter @JvmOverloads constructor(
    private val htmlProvider: AssetPackHtmlProvider,
    private val initialHtmlFile: AssetPackHtmlFile,
    private val containerView: ViewGroup,
    internal val paywall: NewsPaywall?,
    internal val iapContext: PaywallIapContext?,
    internal val accessInformation: Single<String>,
    private val scope: CoroutineScope,
    public val initialContext: String = "",
    private val configuration: Configuration = Configuration(),
    internal val mediaUploadHelper: WebViewMediaUploadHelper? = null,
) : PaywallJavascriptInterface.Listener, PaywallIapContext.PurchaseErrorListener {
    public data class Configuration(
        /**
         * Handle actions within the paywall web view as universal links through
         * [UniversalLinkOpener], when one is available.
         */
        val handleActionsAsUniversalLinks: Boolean = false,

        /**
         * Give WebView a nested scroll in order to support scrolling the WebView inside an
         * encompassing scroll view.
         */
        val isNestedScrollView: Boolean = false,

        /** Keep the WebView from opening pages of another host than the loaded page's. */
        val blockCrossDomainNavigation: Boolean = false,

        /** Turn JavaScript off in the WebView. */
        val disableJavaScript: Boolean = false,
    )

    /** The host of the loaded page's base URL. */
    private var pageHost: String? = null

    /** Whether [url] leads to another host than the page's while the configuration blocks that. */
    internal fun blocksNavigationTo(url: Uri): Boolean =
        configuration.blockCrossDomainNavigation && url.host != pageHost

    /**
     * Listener for events that the owning view might want to take action on.
     */
    public interface Listener {
        /**
         * Event that is triggered when initial HTML content has been displayed without errors.
         */
        public fun onDidDisplayInitialContent()

        /**
         * Event that is triggered when a request has been made to start a purchase.
         *
         * @param productIdentifier Product identifier of requested purchase.
         */
        public fun onStartPurchase(productIdentifier: String)

        /**
         * Event that is triggered when a restore purchases request has been made.
         */
        public fun onRestorePurchases()

        /**
         * Event that is trigged when user requests to close the view.
         */
        public fun onCloseViewRequest()

        /**
         * Event that is trigged when the close button is clicked.
         */
        public fun onCloseButtonClicked()

        /**
         * Event that is triggered when the reset meter button is clicked.
         */
        public fun onResetMeterClicked()

        /**
         * Event that is triggered when an external transaction token is requested.
         *
         * @return [Single] containing the external transaction token, or `null` if none is
         * available.
         */
        public fun onGetExternalTransactionToken(): Single<String>?

        /**
         * Event that is triggered when an external link is clicked in the web view.
         */
        public fun onLaunchExternalLink(activity: Activity, url: String)
    }

    /**
     * Represents currently active purchase related action.
     */
    public enum class State {
        /**
         * Initial state, and the state restored after an entitlements failure.
         */
        UNKNOWN,
        WAITING_FOR_SIGN_IN,
        /**
         * Set when a purchase starts; a purchase error leaves it unchanged.
         */
        PURCHASING,
        /**
         * While set, successful entitlement updates inject completeFlow false.
         */
        RESTORING,
    }

    /**
     * Context injected into the paywall HTML.
     */
    public sealed interface InjectionContext {
        /**
         * Used as the registry key and as the URL prefix for this context.
         */
        public val uuid: UUID
        public val context: Map<String, Any>
        public var additionalContext: Map<String, String>
    }

    /**
     * [InjectionContext] that injects only [additionalContext].
     */
    public class InjectionContextDefault(
        override var additionalContext: Map<String, String> = emptyMap(),
    ) : InjectionContext {
        /**
         * Keys the context in InjectionContextProvider and names the base URL prefix, so it is
         * unique per instance.
         */
        override val uuid: UUID = UUID.randomUUID()
        /**
         * Captured once at construction. Reassigning additionalContext later does not change what
         * is injected.
         */
        override val context: Map<String, Any> = additionalContext
    }

    /**
     * [InjectionContext] that injects issue information into the paywall view.
     */
    public class InjectionContextEdition(
        public val edition: Edition? = null,
        override var additionalContext: Map<String, String> = emptyMap(),
    ) : InjectionContext {
        override val uuid: UUID = UUID.randomUUID()
        /**
         * Rebuilt on every read, so later changes to additionalContext are reflected.
         */
        override val context: Map<String, Any>
            get() {
                val contextMap = mutableMapOf<String, Any>()
                edition?.let { issue ->
                    contextMap["issue"] = mapOf(
                        "IssueName" to issue.title,
                        "ProductTag" to issue.productTag,
                        "ProductName" to issue.productName,
                        "IssueGuid" to issue.id,
                    )
                }
                // Added after the issue entry, so an "issue" key in additionalContext replaces the
                // edition data.
                contextMap.putAll(additionalContext)
                return contextMap
            }
    }

    /**
     * Receiver of events from the purchase flow.
     */
    public var listener: Listener? = null

    /**
     * [ViewGroup.getContext] from [containerView].
     */
    internal val context: Context = containerView.context

    /**
     * If this is set, then a completable request is set up for this. This will be "completed" when
     * the view is disposed or the user signs in.
     */
    private var requestCompletable: RequestCompletable? = null

    /**
     * Used to log out the previous user before signing in.
     */
    private val logOutInteractor: LogOutInteractor = LogOutInteractor()

    private val globalKeyValueStore: KeyValueStore = EditionsReader.getGlobalKeyValueStore(context)

    internal val webViewHttpEventProcessor: WebViewHttpEventProcessor = WebViewHttpEventProcessor()

    /**
     * What we're currently doing as far as the purchase process or not.
     */
    internal var state: State = State.UNKNOWN

    /**
     * Cached products from the last [iapProducts] call.
     */
    private var iapProducts: List<SimpleIapProduct>? = null

    /**
     * Whether actions should be opened through [universalLinkOpener].
     */
    internal val handleActionsAsUniversalLinks: Boolean
        get() = configuration.handleActionsAsUniversalLinks && universalLinkOpener != null

    /**
     * [WebView] we're displaying.
     */
    private var mraidWebViewWrapper: MraidWebViewWrapper? = null

    private var externalTransactionToken: String? = null

    /** While the page shows, the system back closes it, as its close button does. */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            listener?.onCloseButtonClicked()
        }
    }

    private val userProfile: UserProfile = Provider.static.userProfile

    private val nativeRequestQueue: IUrlDownloadQueue = Provider.static.nativeRequestQueue

    private val screenTracker: ScreenTracker = Provider.static.screenTracker

    private val fsExecutor: Executor = ExecutorPool.fsExecutor

    private val uiExecutor: Executor = ExecutorPool.uiExecutor

    private val disposeBag: CompositeDisposable = CompositeDisposable()

    private val newsArticleHttpUrlFactory: NewsArticleHttpUrlFactory = Provider.static.newsArticleHttpUrlFactory

    /**
     * Snap shot of current [WindowInsetsCompat]
     */
    private val windowInsets: ProviderActivityLifecycleCurrentValueWrapper<WindowInsetsCompat> =
        Provider.windowInsets

    private val notificationsManager: NotificationsManager = Provider.static.notificationsManager

    /**
     * Keeps track of the application lifecycle so the web page context can be refreshed on
     * lifecycle events.
     */
    private val applicationLifecycle: ApplicationLifecycle = ApplicationLifecycle()

    private val toastPoster: ForegroundToastPoster = Provider.static.toastPoster

    internal var articleContext: ArticleContext? = null

    internal var injectionContext: InjectionContext? = null

    /**
     * When iap context changes, update HTML context.
     */
    init {
        // Registered at construction; product updates that arrive before presentView are dropped
        // by updateHtmlContext.
        iapContext?.onUpdateIapProductsCallback = {
            updateHtmlContext()
        }
    }

    /**
     * Complete and throw away the currently set [RequestCompletable].
     */
    internal fun complete() {
        // Clearing the field means a completable is completed at most once through here, even
        // though both sign-in and dispose call this.
        requestCompletable?.complete()
        requestCompletable = null
    }

    /**
     * Convenience shortcut for retrieving [AsyncProvider.entitlementsProvider].
     */
    private val entitlementsProvider: EntitlementsProvider?
        get() = Provider.async?.entitlementsProvider

    /**
     * Convenience shortcut for retrieving [AsyncProvider.loginStateProvider].
     */
    internal val loginStateProvider: LoginStateProvider?
        get() = Provider.async?.loginStateProvider

    /**
     * Convenience shortcut for retrieving [Provider.navigationCoordinator].
     */
    private val navigationCoordinator: NavigationCoordinator
        get() = Provider.navigationCoordinator.value

    /**
     * Convenience shortcut for retrieving [AsyncProvider.oauth2LoginManager].
     */
    internal val oauth2LoginManager: OAuth2LoginManager?
        get() = Provider.async?.oauth2LoginManager

    /**
     * Convenience shortcut for retrieving [AsyncProvider.purchaseInfoProvider].
     */
    private val purchaseInfoProvider: PurchaseInfoProvider?
        get() = Provider.async?.purchaseInfoProvider

    /**
     * Convenience shortcut for retrieving [Provider.universalLinkOpener].
     */
    internal val universalLinkOpener: UniversalLinkOpener?
        get() = Provider.universalLinkOpener.value

    /**
     * Convenience shortcut for retrieving [AsyncProvider.tokenGateway].
     */
    private val userTokenGateway: TokenGateway?
        get() = Provider.async?.tokenGateway

    /**
     * Snapshot of all products from [purchaseInfoProvider], where products that have not been
     * purchased are replaced by their cached counterpart in [iapProducts] when present.
     */
    private fun iapProducts(): List<SimpleIapProduct> = purchaseInfoProvider?.allProducts
        .orEmpty()
        .map { product ->
            when {
                // Purchased products always come from the provider, so a cached PURCHASING or
                // PURCHASE_ERROR entry never hides a completed purchase. Example: the provider has
                // A (PURCHASED) and B, and the cache has B (PURCHASING); the result is A
                // (PURCHASED), B (PURCHASING).
                product.state == SimpleIapProduct.State.PURCHASED -> product
                iapProducts?.firstOrNull { product.id == it.id } != null -> {
                    // Uses the same predicate as the check above, so the cached entry found there
                    // is the one returned.
                    iapProducts?.first { product.id == it.id }!!
                }
                else -> product
            }
        }

    /**
     * Load an HTML file from [htmlProvider] into [webViewWrapper]. Disposes the view if the file
     * can't be read.
     *
     * @param webViewWrapper Wrapper of the [WebView] to load the file into.
     * @param htmlFile Info about HTML file to load.
     * @param publisherId The publisherId used to load page
     * @param injectionContext Info about issues and contexts to be injected into html
     */
    private fun loadHtmlFile(webViewWrapper: MraidWebViewWrapper?, htmlFile: AssetPackHtmlFile, publisherId: String?, injectionContext: InjectionContext?) {
        // Must run before loadDataWithBaseURL below, because WebView exposes an added interface
        // only to pages loaded after the call. Page scripts reach it under this exact name.
        webViewWrapper?.webView?.addJavascriptInterface(
            PaywallJavascriptInterface(this),
            "RichieAndroidPaywallJSI",
        )

        var injectionPrefix = ""
        // An empty or absent context registers nothing and leaves the prefix "", so the base URL
        // carries no injection segment. Otherwise the context is stored under its uuid and the
        // base URL gains "injectionContext-<uuid>/".
        injectionContext?.run {
            if (injectionContext.context?.isNotEmpty() == true) {
                InjectionContextProvider.INSTANCE.contexts[uuid.toString()] = injectionContext
                injectionPrefix = "injectionContext-$uuid/"
            }
        }
        // With a publisherId the page resolves relative resources against the article assets.
        // Without one it resolves them against the HTML file's own parent folder, or "" when that
        // is unknown. Only AssetPackHtmlFile.File contributes a URL fragment.
        val baseUrl = if (publisherId != null) {
            newsArticleHttpUrlFactory.articleAssets(publisherId, injectionPrefix)
        } else {
            val filePath = htmlProvider.relativeAssetParent(htmlFile) ?: ""
            newsArticleHttpUrlFactory.appAsset(filePath, injectionPrefix, (htmlFile as? AssetPackHtmlFile.File)?.urlFragment)
        }
        pageHost = Uri.parse(baseUrl).host

        // The file is read on the file-system executor, and the WebView is touched only on the UI
        // executor.
        fsExecutor.execute {
            val html = htmlProvider.file(htmlFile)?.let { Helpers.loadStringFromDisk(it) }

            uiExecutor.execute {
                // A missing or unreadable file (null html) tears the whole presenter down and
                // removes its web view. This happens even when webViewWrapper is null.
                if (html != null) {
                    webViewWrapper?.webView?.loadDataWithBaseURL(
                        baseUrl,
                        html,
                        "text/html; charset=UTF-8",
                        "UTF-8",
                        "",
                    )
                } else {
                    dispose(shouldRemoveWebView = true)
                }
            }
        }
    }

    /**
     * Reuses the current wrapper. With none, a readable file is a no-op but a missing file still
     * disposes the presenter.
     */
    internal fun loadRegisterScreen(publisherId: String?, injectionContext: InjectionContext?) = loadHtmlFile(mraidWebViewWrapper, AssetPackHtmlFile.Register, publisherId, injectionContext)

    internal fun loadSignInScreen(publisherId: String?, injectionContext: InjectionContext?) = loadHtmlFile(mraidWebViewWrapper, AssetPackHtmlFile.SignInScreen, publisherId, injectionContext)

    internal fun loadSubscribeScreen(publisherId: String?, injectionContext: InjectionContext?) = loadHtmlFile(mraidWebViewWrapper, AssetPackHtmlFile.PaywallScreen, publisherId, injectionContext)

    private fun onGetExternalTransactionToken() {
        // A null Single from the listener means nothing happens. A received token is kept, so
        // later default updates keep injecting it.
        listener?.onGetExternalTransactionToken()?.subscribeBy(
            onSuccess = {
                externalTransactionToken = it
                updateHtmlContext(transactionToken = it)
            },
            onError = { error ->
                context.getString(R.string.ui_external_link_error, error.message).run {
                    toastPoster.post(this, Toast.LENGTH_LONG)
                }
                RichieErrorReporting.sendErrorReport(error)
                Log.error(error)
            },
        )
    }

    private fun onLaunchExternalLink(url: String) {
        // The listener needs an Activity. Any other context, including a wrapper around one, logs
        // an error and drops the link.
        val activity = context as? Activity
        if (activity == null) {
            Log.error { "Context is not an Activity" }
            return
        }
        listener?.onLaunchExternalLink(activity, url)
    }

    private fun onRequestPushNotificationPermission() {
        notificationsManager.requestNotificationPermission(context, true)
    }

    /**
     * Store received login information and refresh entitlements.
     *
     * @param email User name of the signed in user.
     * @param userToken User JWT access token.
     */
    private fun onSignIn(email: String, userToken: String) {
        // Logs out the previous user before the new token and user name are stored below.
        logOutInteractor.logOut(false)
        // Left in this state until an entitlements update or another action replaces it.
        state = State.WAITING_FOR_SIGN_IN

        userTokenGateway?.setToken(userToken)

        // Remember the signed in user's name
        userProfile.userName = email

        // Update entitlements in case this user also has previous purchases
        entitlementsProvider?.refreshEntitlementsIgnoringExpiry()
        LibraryAnalytics.setSignedIn(true)
        LibraryAnalytics.write(Event.create("Sign in successful"))

        // Completes the pending request only after the token, user name and entitlement refresh
        // have been issued.
        complete()
    }

    /**
     * Initiate a purchase for a given product.
     *
     * This will also update [iapProducts] and update the HTML content in [mraidWebViewWrapper].
     *
     * @param productIdentifier Product identifier of requested purchase.
     */
    private fun onStartPurchase(productIdentifier: String) {
        // The listener starts the purchase first; the page is then told that this product is
        // PURCHASING.
        state = State.PURCHASING
        listener?.onStartPurchase(productIdentifier)
        updateHtmlContext(subscriptionProductsWithModifiedProduct(productIdentifier, SimpleIapProduct.State.PURCHASING))
    }

    /**
     * For [iapProducts], modify the product identified by [productIdentifier] with
     * [productState].
     *
     * There's an edge case here where if [productIdentifier] doesn't exist in [iapProducts],
     * then despite consumer expectations, the returned [List<SimpleIapProduct>] will not
     * include that product.
     *
     * @param productIdentifier Product to modify.
     * @param productState New state of [productIdentifier].
     */
    private fun subscriptionProductsWithModifiedProduct(productIdentifier: String, productState: SimpleIapProduct.State): List<SimpleIapProduct> {
        // The cache is overwritten with the unmodified snapshot. The modified state reaches the
        // page only through the caller's update and is not kept for later default updates.
        val subscriptionProducts = iapProducts().also { newSubscriptionProducts ->
            this.iapProducts = newSubscriptionProducts
        }
        return subscriptionProducts.map { origSubscriptionProduct ->
            when (origSubscriptionProduct.id) {
                // The replacement is built from the id and state alone. Example: [A, B] with B set
                // to PURCHASING gives [A, SimpleIapProduct(B, PURCHASING)].
                productIdentifier -> SimpleIapProduct(productIdentifier, productState)
                else -> origSubscriptionProduct
            }
        }
    }

    /**
     * Inject some information into the webview JS context.
     *
     * The point is to send over some information that javascript needs to know.
     *
     * @param products Products to inject, defaults to a fresh [iapProducts] snapshot.
     * @param completeFlow Passed on to the injected context.
     * @param ticket OAuth2 credentials to inject.
     * @param transactionToken External transaction token to inject, defaults to
     *   [externalTransactionToken].
     */
    internal fun updateHtmlContext(
        products: List<SimpleIapProduct> = iapProducts(),
        completeFlow: Boolean = false,
        ticket: OAuth2Credentials? = null,
        transactionToken: String? = this.externalTransactionToken,
    ) {
        // Does nothing while no web view exists, that is before presentView or after dispose. The
        // default arguments are still evaluated at call time, so the products snapshot is taken on
        // the caller's thread.
        mraidWebViewWrapper?.run {
            scope.launchWithOuterScope {
                // A null ticket falls back to the login manager's current credentials, so updates
                // without a ticket still carry the signed-in state.
                updateHtmlContext(
                    oauth2Credentials = ticket,
                    presenter = this@PurchaseFlowViewPresenter,
                    webViewWrapper = this@run,
                    subscriptionProducts = products,
                    isRestoring = completeFlow,
                    externalTransactionToken = transactionToken,
                )
            }
        }
    }

    /**
     * Creates a [MraidWebViewWrapper] and starts loading [htmlFile] into its [WebView].
     *
     * @param htmlFile Info about HTML file to load.
     * @param articleContext Used to build the `assets` URL to feed to
     *   [WebView.loadDataWithBaseURL].
     * @param injectionContext Info about issues and contexts to be injected into html
     *
     * @return Created [MraidWebViewWrapper].
     */
    private fun webView(
        htmlFile: AssetPackHtmlFile,
        articleContext: ArticleContext?,
        injectionContext: InjectionContext?,
    ): MraidWebViewWrapper {
        return MraidWebViewWrapper(context, globalKeyValueStore, nativeRequestQueue, configuration.isNestedScrollView).apply {
            this.webView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            // Turns on DOM storage so page scripts can use it.
            this.webView.settings.domStorageEnabled = true
            if (configuration.disableJavaScript) this.webView.settings.javaScriptEnabled = false
            this.webView.id = R.id.m_purchase_flow_web_view
        }.also { webViewWrapper ->
            webViewWrapper.setListener(
                PurchaseFlowViewPresenterWebViewListener(
                    injectionContext = injectionContext,
                    listener = listener,
                    presenter = this@PurchaseFlowViewPresenter,
                    articleContext = articleContext,
                    navigationCoordinator = navigationCoordinator,
                    oauth2LoginManager = oauth2LoginManager,
                    mraidWebViewWrapper = webViewWrapper,
                ),
            )
            // Loads with the publisherId from articleContext, so a null context falls back to
            // app-asset base URLs.
            loadHtmlFile(webViewWrapper, htmlFile, articleContext?.publisherId, injectionContext)
        }
    }

    /**
     * Tries to open [url] as a universal link through [universalLinkOpener].
     */
    internal fun handleUniversalLink(articleContext: ArticleContext?, url: String): SelectionItemAction? =
        universalLinkOpener?.tryToOpenUniversalLink(url, NavigationSource.UniversalLink(url), articleContext?.id) { }

    /**
     * Whether the app config defines an external authentication URL.
     */
    internal fun hasExternalLogin(): Boolean = userProfile.appConfig?.authenticationUrl != null

    /**
     * Whether the app config defines an external registration URL.
     */
    internal fun hasExternalRegister(): Boolean = userProfile.appConfig?.registrationUrl != null

    /**
     * Decided by the argument, not the property of the same name.
     */
    internal fun hasOauth2Login(oauth2LoginManager: OAuth2LoginManager?): Boolean = oauth2LoginManager != null

    /**
     * Frees up any resources being used. It should be preferred that [WebView]
     * instances don't stick around after use.
     *
     * @param shouldRemoveWebView Remove the related [WebView] from [containerView], or
     *   leave it for manual handling.
     */
    public fun dispose(shouldRemoveWebView: Boolean) {
        // The view is removed from containerView before the wrapper is disposed.
        if (shouldRemoveWebView) {
            containerView.removeView(mraidWebViewWrapper?.webView)
        }

        mraidWebViewWrapper?.dispose()
        backCallback.remove()
        // Clearing the wrapper turns later updateHtmlContext calls into no-ops.
        mraidWebViewWrapper = null

        applicationLifecycle.stopListeningForApplicationLifecycleCallbacks()

        complete()
        // clear rather than dispose, because a disposed CompositeDisposable would immediately
        // dispose anything added by a later presentView.
        disposeBag.clear()
        screenTracker.currentScreenChanged("PurchaseFlowClosed")
    }

    /**
     * Event dispatcher for events from HTML JS code.
     */
    override fun onEvent(event: PaywallJavascriptInterface.Event) = when (event) {
        is PaywallJavascriptInterface.Event.SignIn -> onSignIn(event.email, event.userToken)
        is PaywallJavascriptInterface.Event.StartPurchase -> onStartPurchase(event.productIdentifier)
        is PaywallJavascriptInterface.Event.RestorePurchases -> onRestorePurchases()
        is PaywallJavascriptInterface.Event.RequestPushNotificationPermission -> onRequestPushNotificationPermission()
        is PaywallJavascriptInterface.Event.OpenSystemAppSettings -> {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Needed whenever context is not an Activity, because starting an activity from such a
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The "package:" URI selects this app's own details page.
            val uri = Uri.parse("package:" + context.packageName)
            intent.data = uri
            context.startActivity(intent)
        }
        is PaywallJavascriptInterface.Event.OpenSystemPushSettings -> notificationsManager.openSystemPushSettings()
        is PaywallJavascriptInterface.Event.GetExternalTransactionToken -> onGetExternalTransactionToken()
        is PaywallJavascriptInterface.Event.LaunchExternalLink -> onLaunchExternalLink(event.url)
    }

    /**
     * Mark the product identified by [productIdentifier] as an error and update the web view UI.
     *
     * @param productIdentifier Product to mark as errored.
     */
    override fun onPurchaseError(productIdentifier: String) {
        // Only the product is marked; state stays as it was.
        updateHtmlContext(subscriptionProductsWithModifiedProduct(productIdentifier, SimpleIapProduct.State.PURCHASE_ERROR))
    }

    /**
     * Marks the flow as restoring, updates the web view and asks [listener] to restore purchases.
     */
    public fun onRestorePurchases() {
        // The page is told the flow is complete right away. A later successful entitlements update
        // while RESTORING re-injects with completeFlow false.
        state = State.RESTORING
        updateHtmlContext(completeFlow = true)
        listener?.onRestorePurchases()
    }

    /**
     * Presents the view of injected web.
     * Will only present if the view ins't already presented.
     *
     * @param articleContext Used to build the `assets` URL.
     * @param injectionContext Info about issues and contexts to be injected into html
     * @param requestCompletable Will be used for completing the purchasing process
     */
    public fun presentView(
        articleContext: ArticleContext? = null,
        injectionContext: InjectionContext? = null,
        requestCompletable: RequestCompletable? = null,
    ) {
        // Returns early when the web view is already attached to containerView, so a repeated call
        // adds no second set of subscriptions, listeners or web views.
        if (mraidWebViewWrapper?.webView?.run { containerView.indexOfChild(this) != -1 } == true) return

        entitlementsProvider?.entitlementsUpdate?.subscribeBy(onNext = { next ->
            when (next) {
                is EntitlementsUpdate.Success -> {
                    when (state) {
                        // State is not reset on success, so every success that arrives while
                        // RESTORING injects completeFlow false.
                        State.RESTORING -> updateHtmlContext(completeFlow = false)
                        else -> updateHtmlContext()
                    }
                }
                is EntitlementsUpdate.Failure -> {
                    // A failure drops any in-progress action, so later successes use the default
                    // injection.
                    state = State.UNKNOWN
                    updateHtmlContext()
                }
            }
        })?.disposeIn(disposeBag)
        // This collection runs in scope and is not part of disposeBag, so dispose does not stop
        // it.
        oauth2LoginManager?.credentialsDidChangeFlow?.onEach { credentials ->
            updateHtmlContext(ticket = credentials)
        }?.launchIn(scope)
        // Paired with the stop call in dispose.
        applicationLifecycle.startListeningForApplicationLifecycleCallbacks()
        // Foreground events are mapped to Unit so they can be merged with the notification flows.
        // Any emission from the three sources re-injects the full context.
        merge(
            applicationLifecycle.eventFlow
                .filter { it == ApplicationLifecycle.Event.AppToForeground }
                .map { },
            notificationsManager.didRequestNotificationPermission,
            notificationsManager.pushUserToken,
        ).onEach {
            updateHtmlContext()
        }.launchIn(scope)
        this.articleContext = articleContext
        this.injectionContext = injectionContext
        this.requestCompletable = requestCompletable
        screenTracker.currentScreenChanged("PurchaseFlowDisplayed")
        // The HTML starts loading before the view is attached; attachment happens last, after the
        // insets subscription.
        webView(initialHtmlFile, articleContext, injectionContext).let { newWebView ->
            mraidWebViewWrapper = newWebView
            mraidWebViewWrapper?.webView?.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            // Lets the container show through while the page loads or where the page is
            // transparent.
            mraidWebViewWrapper?.webView?.setBackgroundColor(Color.TRANSPARENT)
            // Each new insets value is re-dispatched to the current web view. Null values are
            // skipped, and nothing happens after dispose has cleared the wrapper.
            windowInsets.observable.subscribeBy(onNext = { insets ->
                mraidWebViewWrapper?.webView?.run {
                    insets.value?.let {
                        ViewCompat.dispatchApplyWindowInsets(this, it)
                    }
                }
            }).disposeIn(disposeBag)

            containerView.addView(mraidWebViewWrapper?.webView)
            (context as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        }
    }

    /**
     * Re-injects the current context into the web view.
     */
    public fun updateContext() {
        updateHtmlContext()
    }
}
