/*
 * Fills in missing original indexes and publisher ids on typed news items, recursing into
 * children. Items that are not section articles are skipped.
 */
@file:JvmName("NewsFeedParserKt")

package fi.selbenix.maggio.library.news

internal fun List<NewsItem>.addIndexesToArticles() {
    // Numbering runs only if some article at any depth lacks a feed index; it then renumbers every
    // article depth first from 0.
    if (allArticlesHaveOriginalIndexes(this)) return
    var index = -1
    addIndexesToArticles { ++index }
}

private fun List<NewsItem>.addIndexesToArticles(indexProvider: () -> Int) {
    forEach { item ->
        val index = indexProvider()
        val article = item as? NewsSectionFeedArticle ?: return@forEach
        article.overriddenOriginalIndex = index
        article.children?.addIndexesToArticles(indexProvider)
    }
}

private fun allArticlesHaveOriginalIndexes(articles: List<NewsItem>): Boolean {
    articles.forEach { item ->
        val article = item as? NewsSectionFeedArticle ?: return@forEach
        if (article.feedOriginalIndex == null) return false
        if (article.children?.let(::allArticlesHaveOriginalIndexes) == false) return false
    }
    return true
}

internal fun List<NewsItem>.addPublisherIdToArticles(publisherIdProvider: () -> String) {
    forEach { item ->
        val article = item as? NewsSectionFeedArticle ?: return@forEach
        // The provider is called once for each article without a feed publisher id.
        if (article.feedPublisherId == null) {
            article.overriddenPublisherId = publisherIdProvider()
        }
        article.children?.addPublisherIdToArticles(publisherIdProvider)
    }
}
