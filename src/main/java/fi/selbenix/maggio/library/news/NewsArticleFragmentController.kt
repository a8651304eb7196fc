/*
 * Runs one article page swiper: setup builds the article list, the pager adapter and the swiper,
 * feeds list changes to the swiper through a collected flow, and registers for paywall state
 * changes; cleanup undoes these steps, and the paywall, back press and lifecycle calls only act
 * once setup has stored these objects. Paywall checks run through updatePaywall whenever a page
 * appears, the view resumes, the paywall state changes or metered access is asked for. Each check
 * looks at the article on screen, updates its page, and opens the purchase flow when the article
 * is paywalled. At most one purchase flow and one full-screen video view are held at a time, and
 * the back press closes the video first, then the purchase flow.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.core.graphics.Insets
import androidx.fragment.app.FragmentActivity
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.MraidAppEvent
import fi.selbenix.common.Log
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.AsyncProvider
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.news.paywall.ViewModelProvider
import fi.selbenix.maggio.library.news.photogallery.PhotoGalleryFragment
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallStateListener
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MNewsSwiperBinding
import fi.selbenix.maggio.library.ui.FragmentPresenter
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.util.UniversalLinkOpener
import fi.selbenix.rxjava.Single
import fi.selbenix.swiper.Swiper
import fi.selbenix.swiper.SwiperViewController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import org.chromium.net.CronetEngine

/**
 * Runs one article view: the swiper over the view's articles (each page a web view that loads the
 * article from the app's local article server), links, sharing, full-screen video, file choosers,
 * the close request, and the paywall and meter for the article on screen.
 */
class NewsArticleFragmentController(
    private val hostActivity: FragmentActivity,
    providedBinding: MNewsSwiperBinding,
    private val coroutineScope: CoroutineScope,
    private val mediaUploadHelper: WebViewMediaUploadHelper,
    private val content: ArticleSwiperContent,
    private val isSwiperEnabled: Boolean,
    private val updateFrontTab: Boolean,
    internal val universalLinkOpener: UniversalLinkOpener,
    private val fragmentPresenter: FragmentPresenter,
    private val navigationSource: NavigationSource,
    private val hideTopBar: Boolean,
    private val readArticleRecorder: AsyncProvider,
    private val groupId: String?,
) : NewsPagerAdapter.WebViewListener,
    Swiper.Delegate,
    PaywallInfoProvider,
    PaywallMeterOverlay.Listener,
    NewsPaywallStateListener {

    internal val activity: Activity get() = hostActivity
    internal val binding: MNewsSwiperBinding = providedBinding

    /**
     * Set only by a setup that found articles and cleared by cleanup; while null, currentArticle
     * returns null.
     */
    private var articles: NewsArticleFragmentArticlesList? = null
    private var pagerAdapter: NewsPagerAdapter? = null
    private var swiperViewController: SwiperViewController? = null
    private var purchaseFlowViewPresenter: PurchaseFlowViewPresenter? = null
    /**
     * The full-screen video view a web view asked to show, with its callback; both are set and
     * cleared together.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Coroutines that forward article list events to the swiper; cancelled in cleanup.
     */
    private val jobs = mutableListOf<Job>()

    /**
     * Read anew on each use, so a paywall set on the recorder later is still seen here.
     */
    private val paywall: NewsPaywall? get() = readArticleRecorder.paywall
    private val iapContext = PaywallIapContext({ false })
    /**
     * Lazy, so built on first use; if the paywall is null at that moment the provider stays null
     * for this controller's whole life.
     */
    private val paywallViewModelProvider: ViewModelProvider? by lazy {
        paywall?.let { ViewModelProvider(it, Provider.static.assetPackHtmlProvider, hostActivity.resources) }
    }

    /**
     * Builds the swiper and shows the opened article. False when the view has no article to show.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun setup(
        adManager: AdManager?,
        sharedCronetEngine: CronetEngine,
        newsDisplayConfiguration: NewsArticlesDisplayConfiguration,
        sourceArticlePublisherId: String?,
        sourceFeedUrl: String?,
        sourceArticleFeedIndex: Int,
    ): Boolean {
        // With the swiper off this holds at most the one opened article, and is empty when no
        // article has that publisher id.
        val articles = NewsArticleFragmentArticlesList(content, sourceArticlePublisherId, isSwiperEnabled)
        if (articles.entries.isEmpty()) {
            Log.warn("No articles to show for $sourceArticlePublisherId")
            return false
        }
        // Falls back to the first entry with the publisher id, then to index 0 when none matches.
        val startIndex = articles.startIndex(sourceArticlePublisherId, sourceFeedUrl, sourceArticleFeedIndex)
        val debuggable = (hostActivity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Asked with no article; without a paywall the adapter gets the fixed value "unknown".
        val accessInformation: Single<String> =
            paywall?.accessHtmlContextStateForArticle(null) ?: Single.just("unknown")
        val adapter = NewsPagerAdapter(
            context = hostActivity,
            webViewListener = this,
            iapContext = iapContext,
            fragmentArticles = articles,
            adManager = adManager,
            debuggable = debuggable,
            cacheable = true,
            totalLockedArticlesServiceSingle = accessInformation,
            paywallInfoProvider = this,
            paywallMeterOverlayListener = this,
            scope = coroutineScope,
        )
        val swiper = SwiperViewController(hostActivity, adapter, this)
        binding.mArticlesSwiperviewContainer.addView(
            swiper.swiperView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        // Swiping needs both the setting and at least two entries; a single article is never
        // swipeable.
        swiper.setSwipeEnabled(isSwiperEnabled && articles.entries.size > 1)
        @Suppress("UNCHECKED_CAST")
        adapter.followCurrentPage(swiper.currentPageFlow as SharedFlow<Int?>)
        // Each list event is turned into a swiper event on the coroutine scope, in the order the
        // list emits them.
        jobs += coroutineScope.launch {
            articles.events.collect { handleArticlesEvent(swiper, adapter, it) }
        }
        // Stored only after the adapter and swiper exist, so currentArticle and the paywall code
        // never see half-built state.
        this.articles = articles
        this.pagerAdapter = adapter
        this.swiperViewController = swiper
        binding.loadContentFromLinkIndicator.visibility = View.GONE
        binding.mTopBarContainer.visibility = if (hideTopBar) View.GONE else View.VISIBLE
        // Data is loaded before the start page is set, so that index exists in the swiper.
        swiper.swiperView.reloadData()
        swiper.swiperView.setCurrentPageIndex(startIndex, false)
        // Added last and removed first in cleanup, so state changes only reach a fully built
        // controller.
        paywall?.addStateListener(this)
        return true
    }

    private fun handleArticlesEvent(
        swiper: SwiperViewController,
        adapter: NewsPagerAdapter,
        event: NewsArticleFragmentArticles.Event,
    ) {
        // Every list event is passed on one to one; the adapter's ads are refreshed after each of
        // them.
        swiper.handleEvent(
            when (event) {
                is NewsArticleFragmentArticles.Event.EntriesAdded -> SwiperViewController.Event.EntriesAdded(event.indexes)
                is NewsArticleFragmentArticles.Event.EntryRemoved -> SwiperViewController.Event.EntryRemoved(event.index)
                NewsArticleFragmentArticles.Event.StateUpdated -> SwiperViewController.Event.StateUpdated
            },
        )
        adapter.updateAds()
    }

    /** The article on screen, as the article service describes it; null on an ad page. */
    internal suspend fun currentArticle(): NewsArticleFeedArticle? {
        // The swiper's page index is also the index into the list entries, since the adapter is
        // built over the same list.
        val index = swiperViewController?.swiperView?.currentPageIndex ?: return null
        // getOrNull gives null for an index past the end, e.g. just after an entry is removed.
        val entry = articles?.entries?.getOrNull(index) ?: return null
        return try {
            entry.articleFeedArticle()
        } catch (error: Throwable) {
            Log.warn("Could not fetch the current article: $error")
            null
        }
    }

    fun applyInsets(insets: Insets) {
        // With the top bar gone the content runs up to the top edge, so the top inset is dropped.
        binding.root.setPadding(insets.left, if (hideTopBar) 0 else insets.top, insets.right, insets.bottom)
    }

    /** True when the press was used here: a full-screen video or an open purchase flow closes first. */
    fun handleBackPress(): Boolean {
        // The fields are cleared before the callback runs, so an onHideCustomView it leads to
        // finds no view and does nothing.
        customView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            customView = null
            val callback = customViewCallback
            customViewCallback = null
            callback?.onCustomViewHidden()
            return true
        }
        // Only one thing closes per press: a video and a purchase flow both open take two presses.
        purchaseFlowViewPresenter?.let {
            closePurchaseFlow()
            return true
        }
        return false
    }

    fun onPause() {
        // Pauses every web view the adapter holds, not just the one on screen.
        pagerAdapter?.webViewHolders?.forEach { it.webView.onPause() }
    }

    fun onResume() {
        pagerAdapter?.webViewHolders?.forEach { it.webView.onResume() }
        // The paywall state may have changed while paused, so the article on screen is checked
        // again.
        updatePaywall()
    }

    /**
     * Stops listening and collecting before tearing down, so no paywall update or list event
     * reaches the adapter or swiper after they are dropped.
     */
    fun cleanup() {
        paywall?.removeStateListener(this)
        jobs.forEach { it.cancel() }
        jobs.clear()
        closePurchaseFlow()
        pagerAdapter?.invalidate()
        binding.mArticlesSwiperviewContainer.removeAllViews()
        pagerAdapter = null
        swiperViewController = null
        articles = null
    }

    // Paywall

    /** Puts the paywall state of the article on screen on its page, and opens the paywall screen when it is due. */
    private fun updatePaywall() {
        // Without a paywall there is nothing to check.
        val provider = paywallViewModelProvider ?: return
        // Launched because currentArticle suspends while it fetches the article.
        coroutineScope.launch {
            val article = currentArticle() ?: return@launch
            val viewModel = provider.viewModel(article).valueOrNull() ?: return@launch
            // The page is updated first, so it shows its paywall state even when a purchase flow
            // is already open.
            pagerAdapter?.modifyViewsIfNeededByPaywall(viewModel, article)
            if (viewModel.state == ViewModel.State.PAYWALL) {
                // The view model's own paywall file wins; the general paywall screen is used when
                // it names none.
                showPurchaseFlow(viewModel.paywallFile ?: AssetPackHtmlFile.PaywallScreen, article)
            }
        }
    }

    private fun showPurchaseFlow(file: AssetPackHtmlFile, article: NewsArticleFeedArticle?) {
        // A second request while a flow is open is dropped, whichever screen it asks for.
        if (purchaseFlowViewPresenter != null) return
        val factory = Provider.purchaseFlowViewPresenterFactory.value ?: return
        // A File entry names its asset directly; other entries are looked up in the asset pack
        // provider, and nothing opens when neither gives a name.
        val assetName = (file as? AssetPackHtmlFile.File)?.filename ?: Provider.static.assetPackHtmlProvider.file(file)?.name ?: return
        val presenter = factory.presenterFromAsset(
            assetName = assetName,
            relativeURL = (file as? AssetPackHtmlFile.File)?.urlFragment,
            scope = coroutineScope,
            container = binding.mOverlayContainer,
            mediaUploadHelper = mediaUploadHelper,
            closeAction = { closePurchaseFlow() },
        )
        // Stored before presenting, so a close that happens during presentView finds the presenter
        // to dispose.
        purchaseFlowViewPresenter = presenter
        // No article context is passed when no article is on screen.
        presenter.presentView(
            articleContext = article?.let { ArticleContext(NewsArticleIdentification(it), navigationSource) },
        )
    }

    private fun closePurchaseFlow() {
        val presenter = purchaseFlowViewPresenter ?: return
        // Cleared before dispose, so a closeAction that dispose triggers finds nothing and
        // returns.
        purchaseFlowViewPresenter = null
        presenter.dispose(true)
    }

    /**
     * Any paywall state change checks the article on screen again.
     */
    override fun newsPaywallDidChangeState(newsPaywall: NewsPaywall) = updatePaywall()

    override fun requestMeteredAccessToArticle(article: NewsArticleFeedArticle) {
        paywall?.requestMeteredAccessToArticle(article)
        updatePaywall()
    }

    /**
     * The product id is not used; the general paywall screen opens for every product.
     */
    override fun onPaywallOverlayStartPurchase(productId: String) {
        coroutineScope.launch { showPurchaseFlow(AssetPackHtmlFile.PaywallScreen, currentArticle()) }
    }

    /**
     * The access request step runs before the paywall screen is shown; the parameters are not used
     * here or in the register and sign-in cases.
     */
    override fun onPaywallMeterSubscribe(parameters: Map<String, String>) {
        coroutineScope.launch {
            onPaymeterAccessRequested()
            showPurchaseFlow(AssetPackHtmlFile.PaywallScreen, currentArticle())
        }
    }

    override fun onPaywallMeterRegister(parameters: Map<String, String>) {
        coroutineScope.launch { showPurchaseFlow(AssetPackHtmlFile.Register, currentArticle()) }
    }

    override fun onPaywallMeterSignIn(parameters: Map<String, String>) {
        coroutineScope.launch { showPurchaseFlow(AssetPackHtmlFile.SignInScreen, currentArticle()) }
    }

    // Swiper.Delegate

    override fun onPan(percent: Float, first: Int, last: Int) = Unit

    /**
     * Each newly shown page gets its own paywall check.
     */
    override fun onPageDidAppear(page: Int) = updatePaywall()

    override fun onPageDidDisappear(page: Int) = Unit

    // NewsPagerAdapter.WebViewListener

    override fun onSetSwipingEnabled(enabled: Boolean) {
        // A page can turn swiping off, but cannot turn it on when the swiper setting is off.
        swiperViewController?.setSwipeEnabled(enabled && isSwiperEnabled)
    }

    /**
     * Inverted: when the page wants horizontal scrolling, e.g. allowed = true, swiping is turned
     * off.
     */
    override fun onAllowHorizontalScroll(allowed: Boolean) = onSetSwipingEnabled(!allowed)

    override fun onArticleLoadFailed(articleUrl: String) {
        Log.warn("Article $articleUrl failed to load")
        // Every load failure shows the offline-mode message, whatever its cause.
        Toast.makeText(hostActivity, R.string.ui_article_not_available_in_offline_mode, Toast.LENGTH_LONG).show()
    }

    /**
     * Takes the same path as the meter's sign-in button, with no parameters.
     */
    override fun onOpenSignIn() = onPaywallMeterSignIn(emptyMap())

    override fun onCloseArticle() {
        fragmentPresenter.popFragment()
    }

    override fun onShare(shareData: MraidAppEvent.Share.Data) = shareWithMraidShare(shareData, hostActivity)

    override fun onLinkClicked(url: String, publisherId: String) {
        // openClickedLink shows the loading indicator and opens the URL outside the app when it is
        // not handled or fails to load.
        coroutineScope.launch { openClickedLink(url, publisherId) }
    }

    /**
     * A link to a photo of the article's galleries (its remote url, or its local name beside the
     * article's page) opens that gallery at the photo; any other link is left to the caller.
     */
    override fun photoGalleryUrlIntercepted(url: String, publisherId: String): Boolean {
        // The article comes from the web view holder showing that publisher id; links from other
        // pages are not handled.
        val article = pagerAdapter?.webViewHolders?.firstOrNull { it.publisherId == publisherId }?.article ?: return false
        // A local name matches the path without its query, either whole or as the last segment:
        // "a/b/photo1.jpg?w=2" gives "a/b/photo1.jpg", which ends with "/photo1.jpg".
        val path = url.substringBefore('?')
        fun isLinked(photo: NewsPhoto) =
            photo.url == url || photo.localName?.let { path == it || path.endsWith("/$it") } == true
        // The first gallery that holds a linked photo wins when several do.
        val gallery = article.photoGalleries?.firstOrNull { photos -> photos.any(::isLinked) } ?: return false
        // The gallery opens at its first linked photo; a null group id is passed as an empty
        // string.
        fragmentPresenter.presentFragmentAsOverlay(
            PhotoGalleryFragment.newInstance(
                ArrayList(gallery),
                gallery.indexOfFirst(::isLinked),
                article,
                groupId ?: "",
                navigationSource.stringRepresentation(),
            ),
            null,
        )
        return true
    }

    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean = mediaUploadHelper.showMediaChooserIfSupported(hostActivity, filePathCallback, fileChooserParams)

    /**
     * Only removes the view and forgets it; the stored callback is dropped without being called.
     */
    override fun onHideCustomView(webView: WebView) {
        customView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        customView = null
        customViewCallback = null
    }

    override fun onShowCustomView(webView: WebView, view: View, callback: WebChromeClient.CustomViewCallback) {
        // Any earlier video view is removed first, so only one is in the overlay at a time.
        onHideCustomView(webView)
        customView = view
        customViewCallback = callback
        // Shares the overlay container with the purchase flow, filling it completely.
        binding.mOverlayContainer.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
    }
}
