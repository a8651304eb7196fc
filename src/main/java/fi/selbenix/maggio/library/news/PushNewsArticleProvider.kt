/*
 * Looks up a news article by publisher item id across the feeds of the configured tabs. It first
 * searches the feeds already loaded; if nothing matches, it asks each tab's feed provider to
 * update and searches again as each one reports back. The caller's completion receives either the
 * article with its feed configuration or two nulls, and within one call it runs once.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration

class PushNewsArticleProvider(
    private val tabConfigurations: Array<TabConfiguration>,
    private val newsFeedProviderFactory: NewsFeedProviderFactory,
) {
    /**
     * Linear search in tab order where the first match wins; tabs without a feed config or without
     * a loaded feed are skipped. Example: tabs A (no config), B (loaded, no match), C (match)
     * return C's article with C's config.
     */
    private fun articleForPublisherItemId(
        publisherItemId: String,
    ): Pair<NewsSectionFeedArticle, NewsFeedClientConfiguration>? {
        for (tabConfiguration in tabConfigurations) {
            val newsFeedClientConfiguration = tabConfiguration.newsFeedConfig ?: continue
            val articles = newsFeedProviderFactory.getNewsFeedProvider(newsFeedClientConfiguration)
                .feed
                ?.articles ?: continue

            val article = articles.find { newsSectionArticle ->
                newsSectionArticle.publisherId == publisherItemId
            }
            if (article != null) return Pair(article, newsFeedClientConfiguration)
        }
        return null
    }

    /**
     * Completion runs synchronously when the article is already loaded, otherwise later from
     * provider callbacks.
     */
    fun findArticleForPublisherItemId(
        publisherItemId: String,
        completion: (NewsSectionFeedArticle?, NewsFeedClientConfiguration?) -> Unit,
    ) {
        val result = articleForPublisherItemId(publisherItemId)
        if (result != null) {
            completion(result.first, result.second)
            return
        }

        updateFeeds(publisherItemId, completion)
    }

    private fun updateFeeds(publisherItemId: String, completion: (NewsSectionFeedArticle?, NewsFeedClientConfiguration?) -> Unit) {
        // Shared by every listener created in this call so that completion runs only once.
        var finishedCall = false

        val providers = tabConfigurations
            .mapNotNull { it.newsFeedConfig }
            .map { newsFeedProviderFactory.getNewsFeedProvider(it) }

        // No tab has a feed config, so nothing could ever report back; complete with nulls now.
        if (providers.isEmpty()) {
            completion(null, null)
            return
        }

        // Tracks which providers have finished updating
        val updatedFeeds = providers.associateWith { false }.toMutableMap()

        providers.forEach { provider ->
            provider.addListener(
                object : NewsFeedProviderListener {
                    override fun newsFeedProviderFeedLoaded(
                        newsFeedProvider: NewsFeedProvider,
                        isMerge: Boolean,
                    ) {
                        feedFinished()
                    }

                    // A failed feed counts as finished too, so one failure cannot keep the caller
                    // waiting forever.
                    override fun newsFeedProviderFeedFailed(
                        newsFeedProvider: NewsFeedProvider,
                        isMerge: Boolean,
                        error: Throwable,
                    ) {
                        feedFinished()
                    }

                    override fun newsFeedProviderNewContentAvailable(
                        newsFeedProvider: NewsFeedProvider,
                        unread: Boolean,
                    ) {
                    }

                    override fun newsFeedProviderMergeFeedFailed(
                        newsFeedProvider: NewsFeedProvider,
                        error: Throwable,
                    ) {
                    }

                    // Completes with the article as soon as it is found, or with nulls once every feed is done
                    private fun feedFinished() {
                        // Listeners stay registered, so callbacks after completion end here.
                        if (finishedCall) return

                        updatedFeeds[provider] = true
                        // Searches every feed, not just this one. Example: with three providers,
                        // two finish without a match ({true, true, false}) and nothing is
                        // reported; when the third fails, all values are true and completion gets
                        // nulls.
                        val result = articleForPublisherItemId(publisherItemId)
                        if (result != null) {
                            finishedCall = true
                            completion(result.first, result.second)
                        } else if (updatedFeeds.values.all { it }) {
                            finishedCall = true
                            completion(null, null)
                        }
                    }
                }
            )
            // The listener is added before the update so a callback fired during update is not
            // missed.
            provider.update(true)
        }
    }
}
