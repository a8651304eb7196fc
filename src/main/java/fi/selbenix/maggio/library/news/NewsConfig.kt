/*
 * Holds the news module's settings as an immutable value and builds a feed client configuration
 * from its feed settings for any given feed URL.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration

data class NewsConfig(
    val articleViewTopBarScrollBehavior: ArticleViewTopBarScrollBehavior,
    val asjs: String?,
    val articleJavaScriptAsset: String?,
    val articleJavaScriptAppendsToMraidJs: Boolean,
    val remoteArticlesConfig: RemoteArticlesConfig?,
    val universalLinkParserJs: String?,
    val feedFilterFunctionJs: String?,
    val feedConfig: FeedConfig,
    val savedArticlesContentFilter: String?,
    val sectionBaseUrl: String?,
) {
    /**
     * Copies the merge, colour and refresh-key settings from feedConfig unchanged, so only the URL
     * differs between feeds built from one config.
     */
    fun newsFeedClientConfiguration(url: String): NewsFeedClientConfiguration {
        return NewsFeedClientConfiguration(
            url,
            mergeConfig = feedConfig.mergeConfig,
            articlesDisplayConfiguration = feedConfig.colorsConfig,
            triggerRefreshOnStoreKeys = feedConfig.triggerRefreshOnStoreKeys
        )
    }
}
