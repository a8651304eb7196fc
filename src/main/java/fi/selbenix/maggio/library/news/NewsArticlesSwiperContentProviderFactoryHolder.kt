/*
 * Holds shared settings and a swappable factory that builds the article provider the news swiper
 * reads from. `configure` must run before the remote-article factory is invoked, since that path
 * reads `fetch` and `assetsBaseDir`. `updateFactoryForArticles` and
 * `updateFactoryForRemoteArticle` each replace `articleProviderFactory`, and callers get it back
 * through `getArticleProviderFactory` and call it with a tab id. A separate map keyed by feed URL
 * keeps providers for dynamic feeds that are added and removed at run time.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.IntSize
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.news.remote.NewsFullRemoteArticlesProvider
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticleContentProvider
import fi.selbenix.common.richiefetch.Fetch
import java.util.UUID

object NewsArticlesSwiperContentProviderFactoryHolder {

    /**
     * Null until a factory is set or updated; the String? argument is a tab id, which the
     * remote-article factory ignores.
     */
    private var articleProviderFactory: ((String?) -> NewsFullArticlesProvider)? = null
    /**
     * Keyed by feed URL; adding the same URL again replaces the earlier provider.
     */
    private val dynamicFeedArticlesProviderMap = mutableMapOf<String, NewsFullArticlesProvider>()

    /**
     * These keep their defaults until configure is called.
     */
    private var assetsBaseDir: String = ""
    private var userProfile: UserProfile? = null
    private var fetch: Fetch? = null
    private var displayResolution: IntSize = IntSize(0, 0)
    private var screenScale: Int = 1

    internal fun excludeArticlePolicy(
        article: NewsArticle,
        networkStateProvider: NetworkStateProvider,
        isStaticShare: Boolean,
        staticShareId: UUID? = null,
    ): Boolean {
        // Returns true when the article should be left out of the swiper. With on-demand articles
        // enabled, contentless articles and external-URL articles are kept even when offline.
        // On-demand articles are the remote articles (news.remote_articles) that NewsNetworking
        // downloads.
        val onDemandArticleFeatureEnabled = Provider.async?.newsNetworking != null
        // The feature counts as enabled only when Provider.async has a newsNetworking instance; on
        // this path connectivity and isContentless are never checked.
        if (onDemandArticleFeatureEnabled) {
            return if (isStaticShare) {
                // Exclude all but the shared article on static shares
                article.uuid() != staticShareId
            } else {
                // Exclude articles that should be loaded from an external web page
                // or cannot be swiped
                article.swipeDisabled || article.externalBrowserUrl != null
            }
        }
        if (isStaticShare) {
            return article.uuid() != staticShareId
        } else {
            // For example, when offline, an article whose content must come from an external URL
            // is excluded; once online, the same article is kept unless another flag below
            // excludes it.
            val isContentLoadedFromExternalUrlAndAppIsOffline = !networkStateProvider.isInternetConnectionAvailable()
                && article.shouldBeLoadedFromExternalUrl()

            return isContentLoadedFromExternalUrlAndAppIsOffline
                || article.swipeDisabled
                || article.isContentless
                || article.externalBrowserUrl != null
        }
    }

    /**
     * Picks tab configurations in this order: the entries for tabID in CurrentTabListHolder, or
     * every tab's entries when tabID is null; if that is empty, the profile's tabs for the group;
     * if still empty, a breadcrumb is logged and all profile tab configurations are used, or an
     * empty array when no profile is set.
     */
    fun newsFullArticleProviderFactory(
        context: Context,
        tabID: String?,
        isStaticShare: Boolean,
        staticShareId: UUID? = null,
    ): NewsFullArticlesProvider {
        // One NetworkStateProvider is captured by the exclusion lambda, so connectivity is read
        // again each time the policy runs, not once at build time.
        val networkStateProvider = NetworkStateProvider(context)

        val tabsConfiguration = if (tabID != null) {
            // Get the tab configurations for the given article's tab group id
            CurrentTabListHolder.tabsConfiguration[tabID] ?: arrayOf()
        } else {
            // Combine the configurations for all tabs into one array
            CurrentTabListHolder.tabsConfiguration.map { it.value.toList() }.flatten().toTypedArray()
        }.ifEmpty {
            // Get the tab configurations for the given article's tab group id from user profile
            val tabsForId = userProfile?.appConfig?.getTabsForGroup(tabID)?.toTypedArray()
            if (!tabsForId.isNullOrEmpty()) {
                tabsForId
            } else {
                RichieErrorReporting.addBreadcrumb("CurrentTabListHolder " +
                    "didn't contain any tabs and we couldn't find any tabs for the group $tabID ")
                // Fallback
                userProfile?.appConfig?.tabConfigurations ?: arrayOf()
            }
        }

        // isStaticShare goes to the provider directly and also into the exclusion lambda.
        return NewsFullArticlesFeedProvider(tabsConfiguration, isStaticShare) { article ->
            excludeArticlePolicy(article, networkStateProvider, isStaticShare, staticShareId)
        }
    }

    /**
     * Builds a one-article provider with its own asset directory, downloader and coordinator on
     * every call, so nothing is shared between calls.
     */
    private fun newsFullRemoteArticleProviderFactory(
        article: NewsArticle,
    ): NewsFullArticlesProvider {
        // Fails fast when configure has not run, because the downloader cannot work without a
        // Fetch.
        val fetchInstance = fetch
            ?: throw IllegalStateException("NewsArticlesSwiperContentProviderFactoryHolder is not configured")
        // The asset directory is rooted at the configured base dir, and its lambda argument always
        // returns null.
        val feedAssetDir = FeedAssetDir(assetsBaseDir) { null }
        val feedAssetDownloader = NewsFeedAssetDownloader(
            { AssetDownloader(feedAssetDir, fetchInstance) }, ExecutorPool.cpuExecutor, ExecutorPool.cpuExecutor
        )
        val newsFeedAssetsDownloadCoordinator =
            NewsFeedAssetsDownloadCoordinator(feedAssetDownloader)
        val newsRemoteArticleContentProvider = NewsRemoteArticleContentProvider(newsFeedAssetsDownloadCoordinator)
        return NewsFullRemoteArticlesProvider(listOf(article),newsRemoteArticleContentProvider, feedAssetDir)
    }

    fun configure(
        userProfile: UserProfile,
        assetsBaseDir: String,
        displayResolution: IntSize,
        screenScale: Int,
    fetch: Fetch,
    ) {
        this.userProfile = userProfile
        this.assetsBaseDir = assetsBaseDir
        this.displayResolution = displayResolution
        this.screenScale = screenScale
        this.fetch = fetch
    }

    /**
     * Returns null for a URL that was never added or has been removed.
     */
    fun getDynamicFeedArticlesProvider(feedUrl: String) = dynamicFeedArticlesProviderMap[feedUrl]

    fun getArticleProviderFactory() = articleProviderFactory

    fun setArticleProviderFactory(factory: ((String?) -> NewsFullArticlesProvider)?) {
        this.articleProviderFactory = factory
    }

    fun updateFactoryForArticles(
        context: Context,
        singleArticleMode: Boolean,
        singleArticleUuid: UUID? = null,
    ) {
        // Captures context and the share settings, so each call of the factory builds a fresh feed
        // provider for the tab id it is given.
        articleProviderFactory = { tabID ->
            newsFullArticleProviderFactory(context, tabID, singleArticleMode, singleArticleUuid)
        }
    }

    fun updateFactoryForRemoteArticle(
        article: NewsArticle,
    ) {
        // Ignores the tab id; each call builds a new provider for the same captured article.
        articleProviderFactory = {
            newsFullRemoteArticleProviderFactory(article)
        }
    }

    fun addDynamicFeed(feedUrl: String, feedProvider: NewsFeedProvider) {
        // The wrapper reads the feed provider's latest update when accessed, so later feed
        // refreshes show up without re-adding.
        dynamicFeedArticlesProviderMap[feedUrl] = NewsDynamicFeedFullArticlesProvider(feedProvider)
    }

    fun removeDynamicFeed(feedUrl:String) {
        dynamicFeedArticlesProviderMap.remove(feedUrl)
    }

}
