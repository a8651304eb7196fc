package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration

/**
 * Analytics, color and merge settings of a news feed, and the shared state keys that trigger its refresh.
 */
data class FeedConfig(
    val analyticsData: Map<String, Any>,
    val colorsConfig: NewsArticlesDisplayConfiguration,
    val mergeConfig: NewsFeedMergeConfiguration?,
    val triggerRefreshOnStoreKeys: Set<String>
)
