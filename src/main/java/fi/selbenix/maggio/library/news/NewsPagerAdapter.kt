/*
 * Turns the entries of NewsArticleFragmentArticles into pages for a Swiper. Article entries get a
 * pooled WebViewHolder whose article is fetched in a coroutine and then loaded. Slot ad entries
 * get an AdView built from a SlotAdFlight that updateAds reserved earlier. followCurrentPage feeds
 * the shown page index into updateAds, which keeps flights ready from that page up to ten pages
 * ahead. onDidRemovePage sends holders back to the pool, and invalidate forgets all live holders
 * and ad views.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.AdView
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.ads.SlotAdFlight
import fi.selbenix.ads.interfaces.MraidAppEvent
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.webview.HorizontalScrollObserver
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.rxjava.Single
import fi.selbenix.swiper.Swiper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

class NewsPagerAdapter(
    private val context: Context,
    internal val webViewListener: WebViewListener,
    private val iapContext: PaywallIapContext,
    private val fragmentArticles: NewsArticleFragmentArticles,
    private val adManager: AdManager?,
    debuggable: Boolean,
    cacheable: Boolean,
    totalLockedArticlesServiceSingle: Single<String>,
    paywallInfoProvider: PaywallInfoProvider? = null,
    paywallMeterOverlayListener: PaywallMeterOverlay.Listener? = null,
    private val scope: CoroutineScope
) : Swiper.DataSource {
    /**
     * Builds new holders only when the recycled pool is empty.
     */
    private val articleWebViewFactory = ArticleWebViewFactory(context, debuggable, cacheable)

    /**
     * Holders that currently back a page. The delayed loaders check membership here so they skip
     * holders that were removed or invalidated in the meantime.
     */
    internal val webViewHolders = HashSet<WebViewHolder>()

    /**
     * Pool filled by onDidRemovePage; createWebView takes the oldest holder first (removeAt(0)).
     */
    private val recycledWebViewHolders = mutableListOf<WebViewHolder>()

    private var dataSourceListener: Swiper.DataSource.Listener? = null

    private val globalKeyValueStore: KeyValueStore = EditionsReader.getGlobalKeyValueStore(context)

    internal val httpEventProcessor = WebViewHttpEventProcessor()

    internal val newsArticleHttpUrlFactory = Provider.static.newsArticleHttpUrlFactory

    /**
     * Flights keyed by page position, filled by updateAds and read when a slot ad page is built;
     * entries are never removed here.
     */
    private val adFlights = LinkedHashMap<Int, SlotAdFlight>()

    /**
     * Ad views keyed by page position, so appear and disappear events can find the view for a
     * page.
     */
    private val adViews = LinkedHashMap<Int, AdView>()

    /**
     * Exists only when both the info provider and the listener are given; otherwise paywall
     * adjustments do nothing.
     */
    val paywallMeterOverlay =
        if (paywallInfoProvider != null && paywallMeterOverlayListener != null) {
            PaywallMeterOverlay(
                context,
                globalKeyValueStore,
                paywallInfoProvider,
                paywallMeterOverlayListener,
                iapContext,
                totalLockedArticlesServiceSingle
            )
        } else null

    /**
     * At most one collector of the current page is active; followCurrentPage cancels the previous
     * one.
     */
    private var currentPageCollectorJob: Job? = null

    /**
     * One scroll collector per holder, so a reused holder does not forward scroll state twice.
     */
    private val scrollObserverJobs = HashMap<WebViewHolder, Job>()

    /**
     * Fetch coroutine per holder, cancelled when its page is removed so a stale fetch cannot load
     * into a reused holder.
     */
    private val articleFetchJobs = HashMap<WebViewHolder, Job>()

    /**
     * Stays null until the first page is shown, and updateAds does nothing until then.
     */
    private var currentPageIndex: Int? = null

    /**
     * Reuses a pooled holder, retargeting it to the new publisherId, or creates a new one. Its web
     * view stays hidden until the article fetch succeeds.
     */
    private fun createWebView(publisherId: String): WebViewHolder {
        val holder = if (recycledWebViewHolders.isNotEmpty()) {
            recycledWebViewHolders.removeAt(0).apply {
                this.publisherId = publisherId
            }
        } else {
            articleWebViewFactory.createWebViewWrapper(publisherId)
        }
        holder.containerView.setBackgroundColor(Color.WHITE)
        holder.webView.visibility = View.GONE
        (holder.webView as? HorizontalScrollObserver)?.let {
            val job = it.allowHorizontalScroll
                .onEach { allowHorizontalScroll -> webViewListener.onAllowHorizontalScroll(allowHorizontalScroll) }
                .launchIn(scope)
            // put returns the job kept for a reused holder, and that old collector is cancelled.
            scrollObserverJobs.put(holder, job)?.cancel()
        }
        return holder
    }

    /**
     * Compares by identity, because a page view is matched to the exact container it came from.
     */
    private fun getHolderForView(view: View): WebViewHolder? = webViewHolders.firstOrNull { view === it.containerView }

    private val loginStateProvider get() = Provider.async?.loginStateProvider

    /**
     * The article is fetched again inside the coroutine. The holder may be recycled for another
     * article while that call suspends, so the URL is loaded only if the holder is still live and
     * still has this publisherId.
     */
    internal fun loadArticleAfterDelay(holder: WebViewHolder, articleEntry: NewsArticleFragmentArticles.SwiperEntry.Article) {
        scope.launchWithOuterScope {
            val article = articleEntry.articleFeedArticle()
            if (webViewHolders.contains(holder) && holder.publisherId == articleEntry.article.publisherId) {
                // holder still in use for this article
                val url = newsArticleHttpUrlFactory.articleUrl(articleEntry.article.publisherId)
                holder.baseUrl = url
                holder.shareLinkUrl = article.shareLinkUrl
                holder.webView.loadUrl(url)
            }
        }
    }

    /**
     * With a zero delay the load is posted to the main looper and runs after the current message.
     * By then the holder may be gone, hence the membership check.
     */
    internal fun loadLinkAfterDelay(holder: WebViewHolder, url: String?) {
        val delay = 0L
        AndroidVersionUtils.mainLooperHandler().postDelayed({
            if (webViewHolders.contains(holder) && url != null) {
                // holder still in use for this url
                holder.webView.loadUrl(url)
            }
        }, delay)
    }

    private fun updateAdsAfterShowingPageAtIndex(page: Int) {
        currentPageIndex = page
        updateAds()
    }

    /**
     * Sequence 3, null, 3 passes distinctUntilChanged unchanged and becomes 3, 3 after mapNotNull,
     * so handlePage runs twice for page 3.
     */
    fun followCurrentPage(currentPage: SharedFlow<Int?>) {
        fun handlePage(page: Int) {
            adViews[page]?.didAppear()
            updateAdsAfterShowingPageAtIndex(page)
        }

        currentPageCollectorJob?.cancel(null)
        currentPageCollectorJob = scope.launch {
            currentPage
                .distinctUntilChanged()
                .mapNotNull { it }
                .collect { handlePage(it) }
        }
    }

    /**
     * @return Returns the 'page' for this position.
     */
    override fun getContentForPage(position: Int, container: Context): View {
        // A position past the entries gets an empty placeholder view instead of throwing.
        if (position >= getPageCount()) {
            Log.error("No article for this position.")
            return View(context)
        }

        fragmentArticles.didShowEntryAt(position)

        val articleEntry = fragmentArticles.entries[position]
        when (articleEntry) {
            is NewsArticleFragmentArticles.SwiperEntry.Article -> {
                val holder = createWebView(articleEntry.article.publisherId)
                // The view is returned at once; content arrives when this coroutine finishes.
                articleFetchJobs[holder] = scope.launch {
                    val article = try {
                        articleEntry.articleFeedArticle()
                    } catch (e: Throwable) {
                        Log.error("Error fetching article for entry $articleEntry: $e")
                        // On a fetch failure the web view stays hidden and holder.article stays
                        // unset.
                        return@launch
                    }
                    holder.webView.visibility = View.VISIBLE

                    if (article.shouldBeLoadedFromExternalUrl()) {
                        ArticleMraidWebViewWrapperConfiguratorKt.configureArticleMraidWebViewWrapper(
                            holder,
                            articleEntry.article.publisherId,
                            true,
                            webViewListener,
                            httpEventProcessor
                        )
                        // Without an external URL the coroutine stops here, so holder.article is
                        // not set for this entry.
                        var url = article.getContentExternalUrl() ?: return@launch
                        // Actually load the URL in content view
                        UrlAnalyticsDecoratorHolder.decorator()?.decorateUrl(url)?.let { url = it }
                        loadLinkAfterDelay(holder, url)
                    } else {
                        ArticleMraidWebViewWrapperConfiguratorKt.configureArticleMraidWebViewWrapper(
                            holder,
                            articleEntry.article.publisherId,
                            false,
                            webViewListener,
                            httpEventProcessor
                        )
                        loadArticleAfterDelay(holder, articleEntry)
                    }
                    // Set only after the load is scheduled on either branch.
                    holder.article = article
                }

                // The listener is removed again in onDidRemovePage and invalidate.
                loginStateProvider?.let { it.addLoginStateListener(holder) }

                webViewHolders.add(holder)
                return holder.containerView
            }
            is NewsArticleFragmentArticles.SwiperEntry.SlotAd -> {
                // The flight comes from updateAds. If none was reserved for this position, a white
                // placeholder is shown instead of an ad.
                val flight = adFlights[position]
                return if (flight != null) {
                    val adView = AdView(container).apply {
                        setBackgroundColor(Color.BLACK)
                        configure(flight, null)
                    }
                    adViews[position] = adView
                    adView
                } else {
                    Log.warn("No flight found for slot ad at $position")
                    View(container).apply { setBackgroundColor(Color.WHITE) }
                }
            }
        }
    }

    /**
     * @return Returns the amount of available pages
     */
    override fun getPageCount(): Int {
        return fragmentArticles.entries.size
    }

    /**
     * Clears the live set so pending delayed loads fail their membership check. Ad views are
     * disposed, but reserved flights are kept.
     */
    fun invalidate() {
        webViewHolders.forEach { loginStateProvider?.removeLoginStateListener(it) }
        webViewHolders.clear()
        adViews.values.forEach(AdView::dispose)
        adViews.clear()
    }

    /** Puts [article]'s paywall state on its own page: the view model is that article's alone. */
    fun modifyViewsIfNeededByPaywall(viewModel: ViewModel, article: NewsArticleFeedArticle) {
        // Every live holder with the article's publisherId is adjusted, not only the first one.
        paywallMeterOverlay?.let { overlay ->
            webViewHolders.filter { it.publisherId == article.publisherId }.forEach { holder ->
                overlay.adjustViewsForPaywall(viewModel, holder.containerView, article)
            }
        }
    }

    /**
     * @return Returns the mraidWebViewWrapper, if available for the requested page index.
     */
    fun mraidWebViewWrapperAtIndex(index: Int): MraidWebViewWrapper? {
        // Returns null for an empty list, an out-of-range index or a slot ad entry. Otherwise it
        // returns the wrapper of the first live holder with a matching publisherId.
        val entries = fragmentArticles.entries
        if (entries.isEmpty()) {
            return null
        }
        if (index < 0 || index >= entries.size) {
            return null
        }

        val entry = entries[index]
        if (entry !is NewsArticleFragmentArticles.SwiperEntry.Article) {
            return null
        }

        return webViewHolders.firstOrNull { it.publisherId == entry.article.publisherId }?.mraidWebViewWrapper
    }

    override fun onDidRemovePage(page: View, position: Int) {
        // Only pages carrying this tag value are treated as web view pages. Such a page is
        // unregistered, its fetch is cancelled, and its holder is reset and pooled.
        if (page.tag == 1305937590) {
            getHolderForView(page)?.let { holder ->
                webViewHolders.remove(holder)
                articleFetchJobs.remove(holder)?.cancel()
                holder.prepareForReuse()
                recycledWebViewHolders.add(holder)
                loginStateProvider?.let { it.removeLoginStateListener(holder) }
            }
        }
        // Runs for every removed page, so an ad at this position is told it disappeared.
        adViews[position]?.didDisappear()
    }

    override fun setListener(dataSourceListener: Swiper.DataSource.Listener?) {
        this.dataSourceListener = dataSourceListener
    }

    /**
     * Reserves flights for slot ads in the window from the current page to ten pages ahead. If no
     * flight is available, including when adManager is null, the entry is removed.
     */
    fun updateAds() {
        val currentPage = currentPageIndex
        if (currentPage != null) {
            val cp = currentPage
            // Each removed entry shifts later entries down by one, so offsetNow subtracts the
            // removals so far. With the current page at 2 and an unfilled slot at index 5 removed,
            // the entry at index 6 is handled as offset 5.
            var skippedArticles = 0
            fragmentArticles.entries.forEachIndexed { index, swiperEntry ->
                val offsetNow = index - skippedArticles
                // create flight at current page and future ten pages
                if (offsetNow < cp || offsetNow > cp + 10) {
                    return@forEachIndexed
                }
                when (swiperEntry) {
                    is NewsArticleFragmentArticles.SwiperEntry.Article -> Unit
                    is NewsArticleFragmentArticles.SwiperEntry.SlotAd -> {
                        if (adFlights[offsetNow] == null) {
                            val flight = adManager?.nextFlightForSlot(swiperEntry.slotName)
                            if (flight != null) {
                                adFlights[offsetNow] = flight
                            } else {
                                skippedArticles++
                                fragmentArticles.removeEntry(offsetNow)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callbacks from article pages to the host; in this class only onAllowHorizontalScroll is
     * called directly, and the listener is also handed to the MRAID wrapper configurator.
     */
    interface WebViewListener {
        fun onSetSwipingEnabled(enabled: Boolean)
        fun onArticleLoadFailed(articleUrl: String)
        fun onOpenSignIn()
        fun onCloseArticle()
        fun onShare(shareData: MraidAppEvent.Share.Data)
        fun onLinkClicked(url: String, publisherId: String)
        fun photoGalleryUrlIntercepted(url: String, publisherId: String): Boolean
        fun onShowFileChooser(
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean

        fun onHideCustomView(webView: WebView)
        fun onShowCustomView(
            webView: WebView,
            view: View,
            callback: WebChromeClient.CustomViewCallback
        )
        fun onAllowHorizontalScroll(allowed: Boolean)
    }
}
