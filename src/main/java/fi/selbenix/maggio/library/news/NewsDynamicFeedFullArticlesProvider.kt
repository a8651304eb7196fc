/*
 * Exposes a dynamic feed as a full-article provider, with no sections and no tab id. Every article
 * shares one feed-backed content provider and the feed's asset directory.
 */
package fi.selbenix.maggio.library.news

import java.util.UUID

internal class NewsDynamicFeedFullArticlesProvider(
    private val feedProvider: NewsFeedProvider,
) : NewsFullArticlesProvider {

    override val sections: List<TocViewEntry> = listOf()

    /**
     * Rebuilt on each access and empty when the feed has no successful update or that update has
     * no articles.
     */
    override val articles: List<NewsArticle>
        get() =
            feedProvider.lastSuccessfulUpdate?.let {
                 it.articles?.toList() ?: listOf()
            } ?: listOf()

    /**
     * A linear scan over a freshly built list.
     */
    override fun articleForUuid(uuid: UUID): NewsArticle? {
        return articles.firstOrNull { it.uuid() == uuid }
    }

    override fun articleContentProviderForArticle(articleUuid: UUID): NewsArticleContentProvider {
        return NewsFeedArticleContentProvider(feedProvider)
    }

    override fun feedAssetDirForArticle(articleUuid: UUID): FeedAssetDir {
        return feedProvider.assetDir
    }

    override fun tabIdForArticle(article: NewsArticle): String? = null
}
