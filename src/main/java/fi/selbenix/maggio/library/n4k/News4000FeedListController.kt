/*
 * Places a News4000 list view in the given container and drives its layout through a
 * News4000LayoutController. Each show records the feed, cancels any pending load and starts a new
 * one, which reads the layout bundle and feed JSON on the file-system context and skips input
 * identical to what was last handed over. When the layout reports taps or visible articles, the
 * recorded feed's article tree is searched to open articles and post impression beacons. A memory
 * callback registered at construction trims layout memory in the background, and cleanup must be
 * called to cancel loading, unregister it and free the layout and banner ads.
 */
package fi.selbenix.maggio.library.n4k

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdViewProvider
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedParser
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.news.SectionFrontBannerAdsKt
import fi.selbenix.maggio.library.news.share
import fi.selbenix.maggio.library.richiejs.RichieJSOrigins
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.util.UniversalLinkOpener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Lays out the feed of a section front with the News4000 engine in a list view.
 */
class News4000FeedListController(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val section: String,
    private val articleOpener: (article: NewsSectionFeedArticle) -> Unit,
    private val onLoadFailed: () -> Unit,
    private val onLayoutShown: () -> Unit,
    private val sources: News4000FeedListSources,
    container: ViewGroup,
    coordinatorLayout: View,
    nullablePublicationID: String?,
) {
    /**
     * Input JSON last handed to the layout controller; forgetShownFeed and layoutFailed clear it
     * so the next show lays out again.
     */
    private var shownInputJson: String? = null
    /**
     * Feed most recently passed to show, whose article tree is searched for tap and impression
     * lookups.
     */
    private var feed: NewsFeed? = null
    /**
     * Cancelled by each show, so a superseded load stops before it can reach
     * layoutController.load.
     */
    private var loadJob: Job? = null

    val listView: News4000ListView = News4000ListView(activity)

    /**
     * Invalidated in cleanup together with the layout controller's memory.
     */
    private val bannerAdViewProvider: SectionFrontBannerAdViewProvider = SectionFrontBannerAdsKt.sectionFrontBannerAdViewProvider(
        activity,
        sources.adViewProviderRegistry,
        coordinatorLayout,
        nullablePublicationID,
    )

    /**
     * Tap, visibility and failure handlers are method references, so the layout's callbacks come
     * back into this controller's feed lookups and failure handling.
     */
    private val layoutController = News4000LayoutController(
        listView = listView,
        scope = scope,
        imageSources = sources.imageSources,
        richieVersion = 202611078,
        membershipStore = sources.stores.membership,
        sharedStateStore = sources.stores.sharedState,
        today = sources.stores.today::value,
        todayChanged = sources.stores.today.changedForSectionFronts,
        integrations = News4000SdkIntegrations(News4000StandaloneBlueConic.create(activity)),
        bannerAdProvider = bannerAdViewProvider,
        onVisibleArticles = ::postImpressionBeacons,
        articleTapHandler = ::openArticle,
        urlTapHandler = ::openUrl,
        shareTapHandler = ::shareArticle,
        markArticleAsReadHandler = sources.stores::markArticleAsRead,
        onLayoutShown = onLayoutShown,
        onLayoutFailed = ::layoutFailed,
        onWebViewCreated = { web ->
            Provider.static.richieJS.install(web, RichieJSOrigins.HtmlString, scope)
        },
    )

    private val memoryCallbacks = object : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) = Unit
        override fun onLowMemory(): Unit = Unit

        override fun onTrimMemory(level: Int) {
            // Only TRIM_MEMORY_BACKGROUND and higher levels trim; running levels and UI_HIDDEN
            // leave the layout alone.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                layoutController.trimMemory()
            }
        }
    }

    init {
        container.addView(
            listView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        // Keeps the list view out of the parent's saved and restored view state.
        listView.isSaveFromParentEnabled = false

        // Unregistered only in cleanup; without it the activity keeps a reference to this
        // controller.
        activity.registerComponentCallbacks(memoryCallbacks)
    }

    /**
     * Lays out the feed, reading its JSON from the feed's content file.
     */
    fun show(feed: NewsFeed) {
        val filePath = feed.contentFilePath
        // The feed is still recorded and the older load cancelled, so a stale layout is not loaded
        // and later lookups search this feed.
        if (filePath == null) {
            Log.error("N4K: can't lay out the feed of $section: no feed JSON")
            this.feed = feed
            loadJob?.cancel()
            onLoadFailed()
            return
        }
        // The file read is deferred into the lambda so it runs inside the load on the file-system
        // context.
        show(feed) { File(filePath).readText() }
    }

    /**
     * Lays out the feed using the given feed JSON.
     */
    fun show(feed: NewsFeed, json: String) {
        show(feed) { json }
    }

    /**
     * Shows a feed with no articles.
     */
    fun showEmptyFeed() {
        // Goes through the normal load path, so repeated calls are skipped once this input is
        // already shown.
        show(NewsFeedParser.emptyFeed(), EMPTY_FEED_JSON)
    }

    private fun show(feed: NewsFeed, readJson: () -> String) {
        // Recorded before the load starts, so lookups already use this feed while the previous
        // layout is still on screen.
        this.feed = feed
        loadJob?.cancel()
        loadJob = scope.launchWithOuterScope {
            // The layout bundle and the feed JSON are read on the file system context.
            val load = withContext(CoroutineContexts.fs) {
                val bundle = News4000Bundle.INSTANCE.current()
                val inputJson = try {
                    // Any throwable, including a failed read of the content file, is logged and
                    // turned into null, which is reported as a load failure below.
                    News4000FeedInput.INSTANCE.withArticleIdentities(readJson(), feed)
                } catch (throwable: Throwable) {
                    Log.warn(throwable)
                    null
                }
                bundle to inputJson
            }
            val (bundle, inputJson) = load
            // A missing layout bundle fails the load even when the input JSON was read.
            if (bundle == null) {
                Log.error("N4K: can't lay out the feed of $section: no layout bundle")
                onLoadFailed()
                return@launchWithOuterScope
            }
            val (layoutDirectory, assets) = bundle

            if (inputJson == null) {
                onLoadFailed()
                return@launchWithOuterScope
            }

            // The same input is already shown.
            if (inputJson == shownInputJson) {
                return@launchWithOuterScope
            }
            // Set before loading, so a failed layout depends on layoutFailed to clear it.
            shownInputJson = inputJson

            layoutController.load(News4000LoadValues(inputJson, layoutDirectory, assets))
        }
    }

    // Lets the next show lay out again even if its input is unchanged.
    fun forgetShownFeed() {
        shownInputJson = null
    }

    fun relayout() {
        layoutController.relayout()
    }

    fun scrollToTop() {
        listView.scrollToTop()
    }

    fun setBottomInset(pixels: Int) {
        listView.bottomInset = (pixels)
    }

    fun setVisible(visible: Boolean) {
        layoutController.isVisible = visible
    }

    fun containerVisibilityChanged(visible: Boolean) {
        layoutController.containerVisibilityChanged(visible)
    }

    fun isVisible(): Boolean = layoutController.isVisible

    /**
     * Must be the last call; it cancels a running load, unregisters the memory callback and
     * releases layout and ad resources.
     */
    fun cleanup() {
        loadJob?.cancel()
        activity.unregisterComponentCallbacks(memoryCallbacks)
        layoutController.freeMemory()
        bannerAdViewProvider.invalidate()
    }

    private fun openArticle(target: News4000TapTarget.Article) {
        val article = findArticle(target.publisherId, target.originalIndex)
        // The target's own URL takes precedence over the article's, and with either present the
        // article need not be found in the feed.
        val externalBrowserUrl =
            target.externalBrowserUrl ?: article?.externalBrowserUrl?.toString()
        if (externalBrowserUrl != null) {
            CommonIntentLauncher.openUrlInExternalBrowser(externalBrowserUrl, activity)
            return
        }
        if (article == null) {
            Log.warn("N4K: no article ${target.publisherId} with original index ${target.originalIndex} in the feed")
            return
        }
        articleOpener(article)
    }

    private fun openUrl(url: String) {
        // Universal links go to the link opener; anything it does not handle goes to
        // CommonIntentLauncher.
        getUniversalLinkOpener()?.let { router ->
            Log.info("N4K: opening a URL from a section front item: $url")
            // Any result other than NOT_HANDLED counts as handled and stops the fallback to
            // CommonIntentLauncher.
            if (router.tryToOpenUniversalLink(url, NavigationSource.SectionFront(section), null, { }) !=
                SelectionItemAction.NOT_HANDLED
            ) {
                return
            }
        }
        CommonIntentLauncher.openUrl(url, activity)
    }

    private fun shareArticle(share: News4000TapTarget.Share) {
        Log.info("N4K: sharing ${share.url}")
        share(NewsArticleIdentification(share.publisherId), share.url, share.title, activity)
    }

    private fun findArticle(publisherId: String, originalIndex: Int): NewsSectionFeedArticle? {
        val articles = feed?.articles ?: emptyList()
        val article = findArticle(articles, originalIndex)
        // The first article with a matching index is returned only if its publisherId also
        // matches; a mismatch gives null without searching further.
        return article?.takeIf { it.publisherId == publisherId }
    }

    // Depth-first search through the articles and their children.
    private fun findArticle(articles: List<NewsSectionFeedArticle>, originalIndex: Int): NewsSectionFeedArticle? {
        // A parent is checked before its children: for [A(0) with child B(2), C(1)], searching for
        // 1 visits A, then B, then C.
        for (article in articles) {
            if (article.originalIndex == originalIndex) {
                return article
            }
            val child = findArticle(article.children ?: emptyList(), originalIndex)
            if (child != null) {
                return child
            }
        }
        return null
    }

    /**
     * Posts the impression beacons of the given items.
     */
    private fun postImpressionBeacons(keys: List<News4000ArticleKey>) {
        for (key in keys) {
            // Articles not found in the feed, or with null or empty beacon lists, are skipped.
            val beacons = findArticle(key.publisherId, key.originalIndex)?.impressionBeacons
                ?.ifEmpty { null }
                ?: continue
            sources.impressionBeaconPoster.postToBeacons(beacons)
        }
    }

    private fun getUniversalLinkOpener(): UniversalLinkOpener? {
        // A null provider value gives null, and openUrl then goes straight to
        // CommonIntentLauncher.
        return Provider.universalLinkOpener.value as UniversalLinkOpener?
    }

    private fun layoutFailed(inputChanged: Boolean) {
        // Lets the same input be laid out again.
        shownInputJson = null
        // The remembered input is cleared either way, but onLoadFailed is reported only when
        // inputChanged is false.
        if (!inputChanged) {
            onLoadFailed()
        }
    }

    companion object {
        /**
         * Minimal JSON with an empty articles array, paired with NewsFeedParser.emptyFeed() in
         * showEmptyFeed.
         */
        private const val EMPTY_FEED_JSON = "{\"articles\":[]}"
    }
}
