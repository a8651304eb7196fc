/*
 * Shows at most one full-size, transparent web view over a parent view group, holding the paywall
 * or meter HTML for an article, and removes it when the view model's state calls for no overlay.
 * adjustViewsForPaywall chooses the action. setOverlayWithFile reuses or adds the web view and
 * records its view model and article in viewModels. It then reads the HTML file on the file-system
 * executor and loads it on the UI executor. When the page finishes loading, updateHtmlContext
 * sends it the free-story count, the products and the access information. Callback URLs,
 * JavaScript events and purchase errors from the page are passed to Listener or trigger a new
 * context push.
 */
package fi.selbenix.maggio.library.news.paywall

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.ads.interfaces.MraidAppEvent
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProvider
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.news.PaywallInfoProvider
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.PaywallHtmlContext
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PaywallJavascriptInterface
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.rxjava.Single
import java.util.concurrent.Executor

class PaywallMeterOverlay(
    private val context: Context,
    private val globalKeyValueStore: KeyValueStore,
    private val paywallInfoProvider: PaywallInfoProvider,
    private val listener: Listener,
    private val iapContext: PaywallIapContext,
    private val accessInformation: Single<String>,
) : PaywallJavascriptInterface.Listener,
    PaywallIapContext.PurchaseErrorListener {
    /**
     * Maps each live overlay wrapper to the view model and article it was last loaded for.
     * setOverlayWithFile adds entries and removeOverlay deletes them. Event and permission
     * handlers look up their wrapper here, so a wrapper that is not in the map is ignored.
     */
    private val viewModels: MutableMap<MraidWebViewWrapper, Pair<ViewModel, NewsArticleFeedArticle>> = mutableMapOf()
    private val webViewHttpEventProcessor = WebViewHttpEventProcessor()

    /**
     * Read afresh on every access, and it may be null.
     */
    private val loginStateProvider: LoginStateProvider?
        get() = Provider.async?.loginStateProvider

    private val nativeRequestQueue: IUrlDownloadQueue = Provider.static.nativeRequestQueue

    /**
     * Adds the web view to the parent and makes it fill the parent. The wrapper is stored as the
     * view's tag, so existingOverlay can find it later.
     */
    private fun addPaywallWebView(parent: ViewGroup): MraidWebViewWrapper {
        val wrapper = MraidWebViewWrapper(context, globalKeyValueStore, nativeRequestQueue)
        val webView = wrapper.webView

        webView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.tag = wrapper
        webView.id = R.id.m_paywall_overlay_web_view

        parent.addView(webView)
        return wrapper
    }

    /**
     * Runs on every reload of a wrapper, so the JavaScript interface and the listener are
     * registered again on the same web view each time.
     */
    private fun configureWrapperForArticle(viewModel: ViewModel, mraidWebViewWrapper: MraidWebViewWrapper) {
        // The page's scripts use this name to reach PaywallJavascriptInterface, which passes its
        // events to onEvent.
        mraidWebViewWrapper.webView.addJavascriptInterface(PaywallJavascriptInterface(this), "RichieAndroidPaywallJSI")
        mraidWebViewWrapper.setListener(object : MraidWebViewWrapper.Listener {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                return Provider.static.urlInterceptor.interceptRequest(request)
            }

            // Returns true for every URL. Only AskPermission, SignIn, Subscribe and Register lead
            // to any action, and every other Callback kind is dropped.
            override fun contentInterceptedByClient(url: String): Boolean {
                val callback = PurchaseFlowWebViewCallbacks.onCallback(url)
                if (callback is PurchaseFlowWebViewCallbacks.Callback.AskPermission) {
                    handlePaywallPermissionClick(mraidWebViewWrapper)
                } else if (callback is PurchaseFlowWebViewCallbacks.Callback.SignIn) {
                    listener.onPaywallMeterSignIn(callback.params)
                } else if (callback is PurchaseFlowWebViewCallbacks.Callback.Subscribe) {
                    listener.onPaywallMeterSubscribe(callback.params)
                } else if (callback is PurchaseFlowWebViewCallbacks.Callback.Register) {
                    listener.onPaywallMeterRegister(callback.params)
                }
                return true
            }

            override fun onMraidAppEvent(event: MraidAppEvent) {
                if (event is MraidAppEvent.OpenSignIn) {
                    listener.onPaywallMeterSignIn(emptyMap())
                }
            }

            // The success flag is not checked. The context is pushed with an empty product list
            // when no purchase info provider is available.
            override fun onWebViewLoaded(success: Boolean) {
                updateHtmlContext(viewModel, mraidWebViewWrapper, purchaseInfoProvider?.allProducts ?: emptyList<SimpleIapProduct>())
            }

            // Events count only while this wrapper is still registered, and they are tagged with
            // that article's publisher.
            override fun onEventReceived(eventName: String, eventData: String) {
                viewModels[mraidWebViewWrapper]?.second?.also { articleFeedArticle ->
                    webViewHttpEventProcessor.processEvent(eventName, eventData, articleFeedArticle.publisherId)
                }
            }

            override fun onHideCustomView(view: WebView) {
            }

            override fun onShowCustomView(view: WebView, customView: View, callback: WebChromeClient.CustomViewCallback) {
            }

            override fun onShowFileChooser(callback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                return false
            }

            override fun skipOverrideUrlLoading(view: View, url: String): Boolean {
                return false
            }

            override fun onProgressChanged(webView: WebView, progress: Int) {
            }

            override fun onWebViewLoadFailed(errorCode: Int, description: String, failingUrl: String) {
            }

            override fun onLinkClicked(linkURL: String) {
            }

            override fun onConsoleMessage(message: String) {
            }

            override fun onPageCommitVisible(view: WebView, url: String) {
            }
        })
    }

    // The overlay web view carries its wrapper in the view tag.
    private fun existingOverlay(parent: ViewGroup): MraidWebViewWrapper? {
        // Returns the first child whose tag is a wrapper, or null when there is no overlay.
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            view.getTag()?.also { tag ->
                if (tag is MraidWebViewWrapper) return tag
            }
        }
        return null
    }

    private val purchaseInfoProvider: PurchaseInfoProvider?
        get() = Provider.async?.purchaseInfoProvider

    private fun handlePaywallPermissionClick(wrapper: MraidWebViewWrapper) {
        // Does nothing if the wrapper has already been removed from viewModels.
        val (_, articleFeedArticle) = viewModels[wrapper] ?: return
        this.paywallInfoProvider.requestMeteredAccessToArticle(articleFeedArticle)
    }

    /**
     * The view is detached and its map entry deleted before dispose, so later lookups for this
     * wrapper find nothing.
     */
    private fun removeOverlay(parent: ViewGroup) {
        val overlay = existingOverlay(parent)
        if (overlay != null) {
            parent.removeView(overlay.webView)
            viewModels.remove(overlay)
            overlay.dispose()
        }
    }

    private var fsExecutor: Executor = ExecutorPool.fsExecutor
    private var uiExecutor: Executor = ExecutorPool.uiExecutor

    private val assetPackHtmlProvider: AssetPackHtmlProvider = Provider.static.assetPackHtmlProvider

    private val newsArticleHttpUrlFactory: NewsArticleHttpUrlFactory = Provider.static.newsArticleHttpUrlFactory

    /**
     * With a null file nothing changes, and any overlay already shown stays in place.
     */
    private fun setOverlayWithFile(file: AssetPackHtmlFile?, article: NewsArticleFeedArticle, viewModel: ViewModel, parent: ViewGroup) {
        if (file != null) {
            var wrapper: MraidWebViewWrapper? = existingOverlay(parent)
            if (wrapper == null) {
                wrapper = addPaywallWebView(parent)
            }
            val existingVM: ViewModel? = viewModels[wrapper]?.first
            val existingArticle: NewsArticleFeedArticle? = viewModels[wrapper]?.second
            // Reload only when the article or the view model has changed.
            if (article.uuid() != existingArticle?.uuid() || existingVM != viewModel) {
                viewModels.put(wrapper, Pair(viewModel, article))
                configureWrapperForArticle(viewModel, wrapper)
                val baseUrl = newsArticleHttpUrlFactory.articleAssets(article.publisherId)
                // The disk read happens off the UI thread. If the asset pack has no such file,
                // nothing is loaded. If the file cannot be read, an empty page is loaded.
                fsExecutor.execute {
                    val paywallFile = assetPackHtmlProvider.file(file) ?: return@execute
                    val fileData = Helpers.loadStringFromDisk(paywallFile) ?: ""
                    uiExecutor.execute {
                        // The base URL points relative links in the HTML at the publisher's
                        // article assets.
                        wrapper.webView.loadDataWithBaseURL(baseUrl, fileData, "text/html; charset=UTF-8", "UTF-8", "")
                    }
                }
            }
        }
    }

    private fun updateHtmlContext(
        viewModel: ViewModel,
        webViewWrapper: MraidWebViewWrapper,
        allProducts: Collection<SimpleIapProduct>,
    ) {
        // Every call subscribes to accessInformation again, and the page context is updated each
        // time that Single emits.
        accessInformation.subscribeBy { info ->
            PaywallHtmlContext.updateContext(
                webViewWrapper,
                viewModel.freeStoriesLeft,
                allProducts,
                info,
                loginStateProvider,
                isRestoring = false,
                externalProducts = iapContext,
                externalTransactionToken = null,
            )
        }
    }

    /**
     * The PAYWALL, METER_STRIP and NONE states remove the overlay. The two overlay states load the
     * paywall file or the meter file respectively.
     */
    fun adjustViewsForPaywall(viewModel: ViewModel, parent: ViewGroup, article: NewsArticleFeedArticle) {
        when (viewModel.state) {
            ViewModel.State.PAYWALL -> removeOverlay(parent)
            ViewModel.State.PAYWALL_OVERLAY -> setOverlayWithFile(viewModel.paywallOverlayFile, article, viewModel, parent)
            ViewModel.State.METER_OVERLAY -> setOverlayWithFile(viewModel.meterOverlayFile, article, viewModel, parent)
            ViewModel.State.METER_STRIP -> removeOverlay(parent)
            ViewModel.State.NONE -> removeOverlay(parent)
        }
    }

    override fun onEvent(event: PaywallJavascriptInterface.Event) {
        if (event is PaywallJavascriptInterface.Event.StartPurchase) {
            listener.onPaywallOverlayStartPurchase(event.productIdentifier)
        }
    }

    /**
     * Sends every registered overlay a fresh product list in which only the failed product is
     * marked. For example, products A and B with productId "B" produce A unchanged and a copy of B
     * in PURCHASE_ERROR state.
     */
    override fun onPurchaseError(productId: String) {
        for ((key, pair) in viewModels) {
            pair?.let {
                val (viewModel, _) = it
                val updatedProducts = purchaseInfoProvider?.allProducts?.map { product ->
                    if (product.id == productId) {
                        product.copy(state = SimpleIapProduct.State.PURCHASE_ERROR)
                    } else {
                        product
                    }
                } ?: emptyList()
                updateHtmlContext(viewModel, key, updatedProducts)
            }
        }
    }

    /**
     * Receives the actions the overlay page asks for. The maps carry the callback URL's query
     * parameters, and sign-in from an MRAID event gets an empty map.
     */
    interface Listener {
        fun onPaywallOverlayStartPurchase(productId: String)
        fun onPaywallMeterSubscribe(parameters: Map<String, String>)
        fun onPaywallMeterRegister(parameters: Map<String, String>)
        fun onPaywallMeterSignIn(parameters: Map<String, String>)
    }
}
