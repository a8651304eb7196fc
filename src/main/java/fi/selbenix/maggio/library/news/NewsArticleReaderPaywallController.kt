/*
 * Connects one news article's reader screen to the shared news paywall. It shows a meter strip
 * above the article, opens HTML purchase, sign-in or register screens in an overlay, and reports
 * when the article becomes readable or the paywall screen is closed. The init block takes the
 * paywall from NewsPaywallHolder and builds the view model provider, the IAP context and the
 * purchase manager. Only when a paywall exists does it add the strip and register for paywall and
 * article events. Each paywall change runs through updatePaywalForArticle, which reads a view
 * model and updates the overlay screen, the strip and the article layout; onDestroy removes the
 * state listener.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.content.res.Resources
import android.view.ViewGroup
import fi.kaleva.android.R
import fi.selbenix.ads.KeyValueStore
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.billing.PurchaseManagerProvider
import fi.selbenix.maggio.library.news.analytics.onPaymeterGetAccessTapped
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay
import fi.selbenix.maggio.library.news.paywall.PaywallMeterStripView
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.news.paywall.ViewModelProvider
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsArticleAccessState
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallArticleAccessStateListener
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.maggio.library.paywall.NewsPaywallStateListener
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.ui.SubscriptionRestoreUiNotifier
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.io.File
import java.util.UUID

/**
 * httpServerPort is handed to each PurchaseFlowViewPresenter, overlayContainer hosts its views,
 * and meterContainerView gets the strip and has its height set to show or hide it.
 */
class NewsArticleReaderPaywallController(
    private val context: Activity,
    private val article: NewsArticle,
    private val httpServerPort: Int,
    private val meterContainerView: ViewGroup,
    private val overlayContainer: ViewGroup,
    private val webViewHolder: WebViewHolder,
    newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration
) : PaywallInfoProvider, PaywallMeterOverlay.Listener, NewsPaywallArticleAccessStateListener, PurchaseFlowViewPresenter.Listener, NewsPaywallStateListener {

    val resources: Resources = context.resources

    /**
     * Emits only when the close button is pressed on a flow whose initial context was the paywall
     * screen; as a PublishSubject it replays nothing to late subscribers.
     */
    private val closeSubject: PublishSubject<Unit> = PublishSubject.create()
    val closeListener: Observable<Unit> = closeSubject

    /**
     * Emits on every access-state change that leaves this article at HAS_ACCESS, so subscribers
     * may receive it more than once.
     */
    private val articleBecameAccessibleSubject: PublishSubject<Unit> = PublishSubject.create()
    val articleBecameAccessibleListener: Observable<Unit> = articleBecameAccessibleSubject

    val paywall: NewsPaywall?
    private val newsPaywallHtmlProvider: AssetPackHtmlProvider
    private val subscriptionRestoreUiNotifier: SubscriptionRestoreUiNotifier
    val paywallViewModelProvider: ViewModelProvider
    private val paywallIapContext: PaywallIapContext
    private val productDetailManagerProvider: PurchaseManagerProvider
    private val purchaseManager: PurchaseManager?

    private val globalKeyValueStore: KeyValueStore
    private val paywallMeterOverlay: PaywallMeterOverlay
    /**
     * Stays null when there is no paywall, so the safe calls in updateMeterStrip then do nothing
     * to the strip.
     */
    private var paywallMeterStripView: PaywallMeterStripView? = null

    /**
     * Non-null while a purchase flow overlay is shown; updatePaywallScreen checks it so automatic
     * updates do not replace a flow in progress.
     */
    private var purchaseFlowViewPresenter: PurchaseFlowViewPresenter? = null

    init {
        paywall = NewsPaywallHolder.paywall
        newsPaywallHtmlProvider = AssetPackHtmlProvider
        subscriptionRestoreUiNotifier = SubscriptionRestoreUiNotifier({ context })
        paywallViewModelProvider = ViewModelProvider(
            paywall,
            newsPaywallHtmlProvider
        )
        // Restore results are routed to the notifier's notifyUserIfNeeded, which gets the activity
        // through the lambda given to it above.
        paywallIapContext = PaywallIapContext({ }, subscriptionRestoreUiNotifier::notifyUserIfNeeded)
        productDetailManagerProvider = PurchaseManagerProvider
        purchaseManager = productDetailManagerProvider.productDetailManager(context, paywallIapContext)

        globalKeyValueStore = EditionsReader.getGlobalKeyValueStore(context)
        // The trailing lambda supplies the access context string, falling back to "unknown" when
        // there is no paywall or it returns null.
        paywallMeterOverlay = PaywallMeterOverlay(
            context,
            globalKeyValueStore,
            this,
            this,
            paywallIapContext
        ) { paywall?.accessHtmlContextStateForArticle(article) ?: "unknown" }

        // Without a paywall no strip is added and no listeners are registered, so no paywall
        // events reach this controller.
        if (paywall != null) {
            paywallMeterStripView = PaywallMeterStripView(context, newsArticlesDisplayConfiguration.paymeterBackgroundColor, newsArticlesDisplayConfiguration.paymeterTextColor)
            // A tap on the strip's get-access button opens the subscribe screen and then records
            // the tap for this article.
            paywallMeterStripView!!.setOnGetAccessClickListener { onPaywallMeterSubscribe(); onPaymeterGetAccessTapped(article) }

            meterContainerView.addView(paywallMeterStripView)
            paywall.addStateListener(this)
            paywall.addArticleListener(this, article.uuid())
        }
    }

    fun onDestroy() {
        paywall?.removeStateListener(this)
    }

    /**
     * The listener is set before presenting so close and purchase callbacks reach this controller;
     * contextType.value becomes the initialContext checked in onCloseButtonClicked.
     */
    private fun showPaywall(file: File, contextType: PurchaseFlowType) {
        val presenter =
            PurchaseFlowViewPresenter(httpServerPort, newsPaywallHtmlProvider, file, overlayContainer, paywall, paywallIapContext, { paywall?.accessHtmlContextStateForArticle(article) ?: "unknown" }, contextType.value)
        presenter.setListener(this)
        presenter.presentView(article)
        purchaseFlowViewPresenter = presenter
    }

    private fun showPaywallRegister() {
        // Each show method returns without opening anything when the provider has no file for that
        // screen.
        val file = newsPaywallHtmlProvider.registerFile ?: return
        showPaywall(file, PurchaseFlowType.PURCHASE_FLOW_CONTEXT_REGISTER)
    }

    fun showPaywallSignIn() {
        val file = newsPaywallHtmlProvider.signInScreenFile ?: return
        showPaywall(file, PurchaseFlowType.PURCHASE_FLOW_CONTEXT_SIGN_IN)
    }

    private fun showPaywallSubscribe() {
        val file = newsPaywallHtmlProvider.paywallScreenFile ?: return
        showPaywall(file, PurchaseFlowType.PURCHASE_FLOW_CONTEXT_PURCHASE)
    }

    private fun updateMeterStrip(meterStripText: String?, meterStripGetAccessText: String?) {
        // A non-null text shows the strip at the dimension height; a null text sets the height to
        // 0 and leaves the strip's old text in place.
        if (meterStripText != null) {
            updateMeterVerticalSpace(resources.getDimensionPixelSize(R.dimen.m_paywall_meter_strip_height))
            paywallMeterStripView?.setText(meterStripText)
            paywallMeterStripView?.setGetAccessText(meterStripGetAccessText)
        } else {
            updateMeterVerticalSpace(0)
        }
    }

    private fun updateMeterVerticalSpace(height: Int) {
        val params = meterContainerView.layoutParams
        // If the container has no layout params yet, its height is left as it is.
        if (params != null) {
            params.height = height
        }
    }

    private fun updatePaywallScreen(file: File?) {
        if (purchaseFlowViewPresenter != null) { // Do not navigate in the middle of a purchase flow
            return
        }
        if (file == null) {
            return
        }
        // The paywall screen opens only when the view model has a file and no flow is showing.
        showPaywall(file, PurchaseFlowType.PURCHASE_FLOW_CONTEXT_PAYWALL)
    }


    /// paywall listeners
    override fun newsPaywallDidChangeAccessState(newsPaywall: NewsPaywall, article: UUID) {
        // The UUID argument is not used; the refresh and the access check always apply to this
        // controller's own article.
        updatePaywalForArticle(this.article)
        if (newsPaywall.accessStateForArticle(this.article) == NewsArticleAccessState.HAS_ACCESS) {
            articleBecameAccessibleSubject.onNext(Unit)
        }
    }

    override fun newsPaywallDidChangeState(newsPaywall: NewsPaywall) {
        updatePaywalForArticle(article)
    }


    /// PAYWALL INFO PROVIDER AND PURCHASE PRESENTER LISTENER
    override fun onCloseButtonClicked() {
        // Closing a flow that began as the paywall screen disposes with false and emits close; a
        // sign-in, register or subscribe flow started from the meter disposes with true and leaves
        // the reader open.
        val isPaywallContext = purchaseFlowViewPresenter?.initialContext == PurchaseFlowType.PURCHASE_FLOW_CONTEXT_PAYWALL.value
        purchaseFlowViewPresenter?.dispose(!isPaywallContext)
        purchaseFlowViewPresenter = null

        if (isPaywallContext) {
            closeSubject.onNext(Unit)
        }
    }

    override fun onStartPurchase(productIdentifier: String) {
        // An unknown product identifier ends the call with no purchase; otherwise the current
        // presenter becomes the error listener so failures reach the visible flow.
        val product = paywallIapContext.productForIdentifier(productIdentifier) ?: return
        paywallIapContext.purchaseErrorListener = purchaseFlowViewPresenter
        purchaseManager?.purchase(product)
    }

    override fun paywallViewModel(article: NewsArticle): ViewModel {
        return paywallViewModelProvider.viewModel(article)
    }

    override fun onResetMeterClicked() {
        // The open flow is dismissed before the meter is reset, so that a later state change can
        // open a fresh paywall screen.
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null
        paywall?.debug_resetMeter()
    }

    override fun onCloseViewRequest() {
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null
    }

    /**
     * Metered access requests are accepted and ignored.
     */
    override fun requestMeteredAccessToArticle(article: NewsArticle) {}


    /// PAYWALL METER OVERLAY LISTENER
    override fun onPaywallMeterSubscribe() {
        showPaywallSubscribe()
    }

    override fun onPaywallMeterSignIn() {
        showPaywallSignIn()
    }

    override fun onPaywallMeterRegister() {
        showPaywallRegister()
    }

    override fun onRegisterClicked() {
    }

    override fun onSignInClicked() {
    }

    override fun onRestorePurchases() {
        purchaseManager?.restorePurchases()
    }

    fun updatePaywalForArticle(article: NewsArticle) {
        // The screen is updated first, then the strip, then the overlay adjusts the web view
        // container for the current paywall state.
        val viewModel = paywallViewModelProvider.viewModel(article)
        updatePaywallScreen(viewModel.paywallFile)
        updateMeterStrip(viewModel.meterStripText, viewModel.meterStripGetAccessText)
        // The overlay always adjusts for this controller's article, even when a different article
        // is passed in.
        paywallMeterOverlay.adjustViewsForPaywall(webViewHolder.containerView, webViewHolder.webView, this.article, false)
    }
}
