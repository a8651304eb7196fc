/*
 * Looks up a news article by UUID, first in the latest successful update of each news feed
 * configured in the given tabs, then in the last downloaded remote article. The companion holds an
 * instance that other code can share.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration
import java.util.UUID

class NewsArticlesTracker(
    private val tabConfigurations: Array<TabConfiguration>,
) {
    private val newsFeedProviderFactoryHolder = NewsFeedProviderFactoryHolder.INSTANCE
    /**
     * Set from outside this class and checked only after every feed has been searched.
     */
    var latestRemoteArticleDownloaded: NewsArticle? = null

    /**
     * Returns null for a null UUID or when nothing matches; the first match in tab order wins, and
     * a remote-article match carries a null tab configuration.
     */
    fun findArticle(articleUuid: UUID?): ArticleSearchResult? {
        if (articleUuid == null) {
            return null
        }

        // Find all feed configs with an url
        val newsFeedConfigs = tabConfigurations
            // filter only configs which have an url
            .mapNotNull { tabConfig -> tabConfig.newsFeedConfig?.url?.let { Pair(it, tabConfig) } }

        // Create feed providers
        val newsFeedProviders = newsFeedConfigs.mapNotNull { (url, tabConfiguration) ->
            val newsFeedProvider = newsFeedProviderFactoryHolder.getFactory()?.getNewsFeedProvider(url, tabConfiguration.newsFeedConfig?.mergeConfig)
            // Tabs are skipped when no factory is set or the factory returns no provider.
            newsFeedProvider?.let { Pair(newsFeedProvider, tabConfiguration) }
        }

        // Search inside feeds
        for ((provider, tabConfig) in newsFeedProviders) {
            // Only the last successful update is searched, so a feed that has never updated
            // successfully contributes nothing.
            val feedToc = provider.lastSuccessfulUpdate
            if (feedToc != null) {
                feedToc.articles?.forEach { article ->
                    if (article.uuid() == articleUuid) {
                        return ArticleSearchResult(article, tabConfig)
                    }
                }
            }
        }

        // Check latest remote article downloaded
        latestRemoteArticleDownloaded?.let { article ->
            if (article.uuid() == articleUuid) {
                return ArticleSearchResult(article, null)
            }
        }

        return null
    }

    companion object {
        var configuredInstance: NewsArticlesTracker? = null
    }
}
