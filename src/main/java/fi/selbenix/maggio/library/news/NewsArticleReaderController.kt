/*
 * Runs one news article's reading session. It builds the web view, starts a local HTTP server for
 * the article, creates a paywall controller tied to that server's port and sets up optional
 * universal-link handling. load() then opens either the article's external URL or the local server
 * URL and reports page-view analytics. Property initializers run top to bottom, so the server is
 * started before the paywall controller reads its port, and the web view listener captures the
 * paywall controller and link handler built above it. Subscriptions collect in disposeBag and are
 * released in onDestroy, which also stops the server.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTrackerHolder
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.analytics.PageViewAnalyticsEventWriter
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.util.UniversalLinkParserResult
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.concurrent.Executors

internal class NewsArticleReaderController(
    private val context: Activity,
    private val view: View,
    private val meterContainerView: ViewGroup,
    private val overlayContainer: ViewGroup,
    private val article: NewsArticle,
    private val sectionName: String,
    private val navigationSource: PageViewEventListener.PageViewEventNavigationSource,
    userProfile: UserProfile,
    newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration
) {
    /**
     * Holds every subscription made here so that onDestroy can cancel them together.
     */
    private val disposeBag = CompositeDisposable()
    private val httpEventProcessor = WebViewHttpEventProcessor()
    private val eventListener = PageViewAnalyticsEventWriter()
    /**
     * User zoom comes from the display configuration.
     */
    private val webViewWrapper: WebViewHolder = ArticleWebViewFactory(
        context, newsArticlesDisplayConfiguration.allowWebViewUserZoom
    ).createWebViewWrapper(
        article, 0
    )
    val previousAnalyticsDataTracker = PreviousScreenAnalyticsDataTrackerHolder.tracker
    /**
     * Started as soon as it is built. When no news feed factory exists, the MRAID file provider
     * falls back to a lambda returning null. Each controller creates its own single-thread
     * scheduled executor for the server.
     */
    val httpServer = NewsArticleReaderHttpServer(
        article,
        AssetPackHolder.assetPack?.assetsDir,
        NewsFeedProviderFactoryHolder.INSTANCE.factory?.mraidFileProvider ?: { null },
        Executors.newSingleThreadScheduledExecutor(),
        ExecutorPool.cpuExecutor,
        userProfile.appConfig?.newsConfig
    ).apply { start() }
    val paywallController = NewsArticleReaderPaywallController(
        context,
        article,
        httpServer.listeningPort,
        meterContainerView,
        overlayContainer,
        webViewWrapper,
        newsArticlesDisplayConfiguration
    ).apply {
        // When the paywall reports that the article became accessible, a plain page view is
        // recorded. An article first shown behind an overlay is therefore reported again once
        // unlocked.
        articleBecameAccessibleListener.subscribe { onNavigatedToArticle() }
            .disposeIn(disposeBag)
    }
    /**
     * Built only when the app config supplies universalLinkParserJs; the non-null assertions below
     * repeat that check. Without it, no link handler is passed to the web view listener.
     */
    private var articleLinkHandler: NewsArticleLinkHandler? =
        if (userProfile.appConfig?.newsConfig?.universalLinkParserJs != null) {
            NewsArticleLinkHandler(
                userProfile.appConfig!!.newsConfig!!.universalLinkParserJs!!,
                null,
                { articleId, _, completion ->
                    openArticle(articleId, completion)
                },
                { url ->
                    openSection(url)
                }
            )
        } else {
            null
        }
    private val articleWebViewListener: ArticleWebViewListener =
        ArticleWebViewListener(context, view, overlayContainer, httpServer, articleLinkHandler).apply {
            // A gallery request opens a photo gallery fragment pushed by the library presenter.
            // Nothing happens when no presenter is set.
            openGalleryObservable.subscribe { (photos, index, newsArticle) ->
                val photoGallery = PhotoGalleryFragment.newInstance(ArrayList(photos), index, newsArticle, null, sectionName, "article")
                Provider.libraryFragmentPresenter.value?.pushFragment(photoGallery, "photo_gallery")
            }.disposeIn(disposeBag)
            // A sign-in request from the page is forwarded to the paywall controller.
            openSignInObservable.subscribe {
                paywallController.showPaywallSignIn()
            }.disposeIn(disposeBag)
        }

    init {
        // The web view is configured during construction, before load() can be called.
        configureArticleMraidWebViewWrapper(
            webViewWrapper,
            article,
            article.shouldBeLoadedFromExternalUrl(),
            articleWebViewListener,
            httpEventProcessor
        )
    }

    private fun onNavigatedToArticle() {
        // When no paywall is set, the meter counts are reported as 0 and the article is reported
        // as not consuming the meter.
        eventListener.onNavigatedToPage(
            article,
            navigationSource,
            Gesture.TAP,
            sectionName,
            paywallController.paywall?.numberOfRemainingFreeArticles ?: 0,
            paywallController.paywall?.numberOfUsedFreeArticles ?: 0,
            paywallController.paywall?.numberOfFreeArticlesForPeriod ?: 0,
            paywallController.paywall?.paymeterConsumedByArticle(article) ?: false,
        )
    }

    private fun openArticle(articleId: String, completion: (Boolean) -> Unit) {
        // If either the opener factory or the opener is missing, completion is invoked with false
        // at once, so the link handler still gets an answer.
        Provider.newsArticleOpenerFactory.value?.newArticleOpener()?.openArticleId(articleId, null, PageViewEventListener.PageViewEventNavigationSource.ARTICLE, true, true, completion) ?: completion.invoke(false)
    }

    private fun openSection(url: UniversalLinkParserResult.SectionFrontUrl) {
        Provider.newsSectionOpenerFactory.value?.newSectionOpener()?.openSection(url)
    }

    private fun sendAnalytics() {
        // If any of the meter overlay, paywall overlay or paywall file is present, the view is
        // reported as an overlay view instead of a plain navigation.
        val paywallViewModel: ViewModel = paywallController.paywallViewModelProvider.viewModel(article)
        if (paywallViewModel.meterOverlayFile != null || paywallViewModel.paywallOverlayFile != null || paywallViewModel.paywallFile != null) {
            eventListener.onNavigatedToPageWithOverlay(article)
        } else {
            onNavigatedToArticle()
        }
        // Runs on both branches, so the previous-screen tracker sees every load that reaches
        // analytics.
        previousAnalyticsDataTracker?.userDidNavigateToScreenWithAnalyticsData(article.analyticsData)
    }

    fun getWebViewWrapper(): WebViewHolder {
        return webViewWrapper
    }

    fun load() {
        if (article.shouldBeLoadedFromExternalUrl()) {
            // An externally loaded article without a URL returns here, skipping the paywall update
            // and the analytics below.
            val contentExternalUrl = article.contentExternalUrl ?: return
            var updatedUrl: String? = null
            // Uses the decorated URL when a decorator exists; otherwise the plain external URL is
            // loaded.
            UrlAnalyticsDecoratorHolder.decorator()?.let {
                updatedUrl = it.decorateUrl(contentExternalUrl)
            }
            val url = updatedUrl ?: contentExternalUrl
            // Posting with a zero delay queues the web view call on the main looper instead of
            // running it inline.
            AndroidVersionUtils.mainLooperHandler().postDelayed(0L) {
                getWebViewWrapper().getWebView().loadUrl(url)
            }
        } else {
            AndroidVersionUtils.mainLooperHandler().postDelayed(0L) {
                // The base URL is set on the wrapper before the same URL is loaded.
                val baseUrl = localhostUrl(httpServer.getListeningPort(), article)
                getWebViewWrapper().setBaseUrl(baseUrl)
                getWebViewWrapper().getWebView().loadUrl(baseUrl)
            }
        }

        paywallController.updatePaywalForArticle(article)
        sendAnalytics()
    }

    /**
     * Stops the server, then the paywall controller, then cancels subscriptions and closes the
     * page-view event.
     */
    fun onDestroy() {
        httpServer.stop()
        paywallController.onDestroy()
        disposeBag.dispose()
        eventListener.onClose()
    }

    /**
     * Closes the page-view event only; the server and subscriptions stay alive until onDestroy.
     */
    fun onPause() {
        eventListener.onClose()
    }
}
