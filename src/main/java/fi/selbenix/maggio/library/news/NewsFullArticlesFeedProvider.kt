/*
 * Merges the last successfully updated feed of each tab that has a news feed config into one
 * article list and one table of contents. The init block resolves feed URLs in tab order, fills
 * the URL-to-tab lookup and loads each feed once through the global provider factory. Later
 * members read these maps and do not load feeds again. The lazy articles list stamps access
 * settings onto the articles and records the unfiltered list. The lazy sections list derives
 * 1-based page offsets from the filtered articles of each feed.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.layouts.createDefaultSectionsFromItems
import fi.selbenix.maggio.library.paywall.NewsFeedAccessConfig
import java.util.UUID

/** Provides the articles of all active feeds as one list. */
class NewsFullArticlesFeedProvider(
    val activeTabs: Array<TabConfiguration>,
    private val deduplicateArticles: Boolean = false,
    /** Excluded articles are omitted from the consumable content that is provided to callers */
    private val excludeArticlePolicy: (NewsArticle) -> Boolean = { false },
) : NewsFullArticlesProvider {

    // Tab order is kept, and a URL shared by two tabs appears twice; the lookup keeps only the
    // later of those tabs.
    var activeFeedUrls: List<String> = emptyList()
        private set
    // Holds only feeds whose provider reported a last successful update; other URLs stay in
    // activeFeedUrls but contribute no articles.
    private val currentFeeds = HashMap<String, NewsFeed>()
    private val tabConfigurationsLookup = HashMap<String, TabConfiguration>()

    override val articles: List<NewsArticle> by lazy {
        val articles = mutableListOf<NewsArticle>()

        for (url in activeFeedUrls) {
            val tabConfig = tabConfigurationsLookup[url]

            // Tabs without a lookup entry or feed config get no free access and null entitlements.
            val (hasFreeFullArticleAccess, accessEntitlements) = tabConfig?.newsFeedConfig?.run {
                freeFullArticleAccess to accessEntitlementsList
            } ?: (false to null)

            val articlesFromFeed = currentFeeds[url]?.getArticles() ?: arrayOf()
            // The config is set on every article the feed returns, excluded ones included, because
            // filtering happens only afterwards.
            injectNewsFeedAccessConfig(articlesFromFeed, NewsFeedAccessConfig(
                hasFreeFullArticleAccess,
                accessEntitlements
            ))
            articles.addAll(articlesFromFeed)
        }

        // Exposes the list before exclusion and deduplication; allArticles stays null until
        // articles is first read.
        this@NewsFullArticlesFeedProvider.allArticles = articles

        articles
            .filter { !excludeArticlePolicy(it) }
            .toMutableList()
            .let { articles ->
                if (deduplicateArticles) {
                    // HashSet.add returns false for an id already seen, so only the first article
                    // with each id survives, in feed order: ids a, b, a give a, b.
                    val seenIds = hashSetOf<String>()
                    articles.filter { seenIds.add(it.id) }.toMutableList()
                } else {
                    articles
                }
            }
    }

    var allArticles: List<NewsArticle>? = null
    // Stays -1 when every feed had a last successful update; otherwise it counts the feeds without
    // one, so one missing feed gives 1, not 0.
    var numFeedsWithoutLastFeedUpdate: Int = -1

    val numTotalFeeds: Int
        get() = currentFeeds.size

    override val sections: List<TocViewEntry> by lazy {
        val sections = mutableListOf<TocViewEntry>()

        // Running count of the articles placed so far; each entry's page offset is this count plus
        // one, making offsets 1-based.
        var completePageOffset = 0

        for (url in activeFeedUrls) {
            val articlesFromFeed = currentFeeds[url]?.getArticles()
                ?.toList()
                ?.filter { !excludeArticlePolicy(it) }

            val sectionsFromFeed = createDefaultSectionsFromItems(articlesFromFeed).orEmpty()
            // A feed whose filtered articles are null or empty adds no tab entry and leaves the
            // offset unchanged.
            if (articlesFromFeed.isNullOrEmpty()) {
                completePageOffset += articlesFromFeed?.size ?: 0
                continue
            }

            val tabConfig = tabConfigurationsLookup[url]
            sections.add(
                TocViewEntry(
                    title = tabConfig?.name ?: "",
                    indentation = 0,
                    pageOffset = completePageOffset + 1
                )
            )

            // Untitled sections get no entry but still advance the offset: sections of 2 untitled
            // and 3 titled articles put the tab entry at page 1 and the titled entry at page 3,
            // and the next feed starts at page 6.
            sectionsFromFeed.forEach { section ->
                if (section.title.isNotEmpty()) {
                    sections.add(
                        TocViewEntry(
                            title = section.title,
                            indentation = 1,
                            pageOffset = completePageOffset + 1
                        )
                    )
                }
                completePageOffset += section.articles.size
            }
        }

        sections
    }

    init {
        // Only tabs with a news feed config contribute a URL.
        activeFeedUrls = activeTabs.mapNotNull { tabConfiguration ->
            tabConfiguration.newsFeedConfig?.let { newsFeedConfig ->
                val feedUrl = newsFeedConfig.url

                tabConfigurationsLookup[feedUrl] = tabConfiguration

                feedUrl
            }
        }

        for (url in activeFeedUrls) {
            val config = tabConfigurationsLookup[url]
            val mergeConfig = config?.newsFeedConfig?.mergeConfig
            // When the holder has no factory or the factory returns no provider, the feed is
            // counted as lacking an update.
            val urlFeedProvider: NewsFeedProvider? =
                NewsFeedProviderFactoryHolder.INSTANCE.factory?.getNewsFeedProvider(url, mergeConfig)

            val feedWithLastSuccessfulUpdate = urlFeedProvider?.lastSuccessfulUpdate
            if (feedWithLastSuccessfulUpdate != null) {
                currentFeeds[url] = feedWithLastSuccessfulUpdate
            } else {
                if (numFeedsWithoutLastFeedUpdate == -1) {
                    numFeedsWithoutLastFeedUpdate = 0
                }
                numFeedsWithoutLastFeedUpdate += 1
            }
        }
    }

    // Searches the active feeds in tab order and returns the first UUID match, without applying
    // the exclusion policy or deduplication.
    override fun articleForUuid(uuid: UUID): NewsArticle? = firstArticleMatching {
        uuid == it.uuid()
    }

    override fun tabIdForArticle(article: NewsArticle): String? {
        // The fallback scan throws IllegalStateException when no loaded feed holds the article; a
        // URL missing from the lookup gives null.
        val feedUrl: String = article.sourceFeedUrl ?: feedUrlForArticle(article.uuid())

        return tabConfigurationsLookup[feedUrl]?.identifier
    }

    /**
     * returns a Pair of the article matching the Publisher Item Id and it's feeds configuration
     */
    fun articleForPublisherItemId(id: String): Pair<NewsArticle, NewsFeedClientConfiguration>? {
        for (url in activeFeedUrls) {
            val feed = currentFeeds[url] ?: continue
            // Feeds without a config in the lookup are skipped, so a later feed with the same
            // publisher id can still match.
            val article = feed.getArticles()?.firstOrNull { it.publisherId == id } ?: continue
            val feedConfiguration = tabConfigurationsLookup[url]?.newsFeedConfig ?: continue
            return article to feedConfiguration
        }

        return null
    }

    /**
     * @throws IllegalStateException in case there is no article for [uuid]
     */
    private fun feedForArticle(uuid: UUID): NewsFeed =
        currentFeeds[feedUrlForArticle(uuid)] ?: error("article not found")

    /**
     * @throws IllegalStateException in case there is no article for [uuid]
     */
    private fun feedUrlForArticle(uuid: UUID): String {
        // HashMap key order is unspecified, so when several feeds hold the same UUID the URL
        // returned does not follow tab order.
        for (url in currentFeeds.keys) {
            val articlesFromFeed = currentFeeds[url]?.getArticles() ?: arrayOf()
            if (articlesFromFeed.any { uuid == it.uuid() }) {
                return url
            }
        }
        error("article not found")
    }

    private fun injectNewsFeedAccessConfig(
        articles: Array<NewsArticle>,
        newsFeedAccessConfig: NewsFeedAccessConfig
    ) {
        for (article in articles) {
            article.newsFeedAccessConfig = newsFeedAccessConfig
        }
    }

    private fun firstArticleMatching(function: (NewsArticle) -> Boolean): NewsArticle? {
        for (url in activeFeedUrls) {
            val feed = currentFeeds[url] ?: continue
            val articles = feed.getArticles().takeIf { it != null } ?: continue
            // A feed without a match falls through to the next feed instead of ending the search.
            return articles.firstOrNull(function) ?: continue
        }

        return null
    }

    private fun feedProviderForArticle(uuid: UUID): NewsFeedProvider? {
        for (url in currentFeeds.keys) {
            val config = tabConfigurationsLookup[url]
            // Requests the provider again with the same URL and merge config used at init; if none
            // comes back, the loop stops and null is returned.
            val provider = NewsFeedProviderFactoryHolder.INSTANCE.factory?.getNewsFeedProvider(
                url = url,
                mergeConfig = config?.newsFeedConfig?.mergeConfig
            ) ?: break

            val articlesFromFeed = currentFeeds[url]?.getArticles() ?: arrayOf()
            if (articlesFromFeed.any { uuid == it.uuid() }) return provider
        }

        return null
    }

    override fun articleContentProviderForArticle(articleUuid: UUID): NewsArticleContentProvider? =
        feedProviderForArticle(articleUuid)?.let {
            NewsFeedArticleContentProvider(feedProvider = it)
        }

    // Null when no loaded feed holds the article or no provider can be obtained.
    override fun feedAssetDirForArticle(articleUuid: UUID) =
        feedProviderForArticle(articleUuid)?.assetDir
}
