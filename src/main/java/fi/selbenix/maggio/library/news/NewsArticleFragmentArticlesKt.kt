/*
 * Helpers for that entry list: they find an article's position among the leading article entries,
 * unwrap an entry as an article or as a slot-ad name, and fetch the feed article for an article
 * entry through the networking object obtained from Provider.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.NewsArticleFragmentArticles.SwiperEntry

fun NewsArticleFragmentArticles.articleIndex(articleIdentification: NewsArticleIdentification) = articleIndex { it == articleIdentification }

// Counts only article entries; the search stops at the first slot ad.
fun NewsArticleFragmentArticles.articleIndex(predicate: (NewsArticleIdentification) -> Boolean): Int? {
    // Starts at -1 so the first article counts as 0; for [Article A, Article B, SlotAd, Article
    // C], a match on B returns 1, while C is never reached and gives null.
    var articleIndex = -1

    for (article in entries) {
        when (article) {
            is SwiperEntry.Article -> {
                articleIndex += 1

                if (predicate(article.article)) {
                    return articleIndex
                }
            }
            is SwiperEntry.SlotAd -> break
        }
    }

    return null
}

/**
 * Compares publisherId only, so any entry sharing that publisherId matches.
 */
fun NewsArticleFragmentArticles.articleIndex(article: NewsSectionFeedArticle) = articleIndex { it.publisherId == article.publisherId }

fun NewsArticleFragmentArticles.SwiperEntry.getArticle() = when (this) {
    is SwiperEntry.Article -> this
    is SwiperEntry.SlotAd -> null
}

fun NewsArticleFragmentArticles.SwiperEntry.isSlotAd() = getSlotAd() != null

fun NewsArticleFragmentArticles.SwiperEntry.getSlotAd() = when (this) {
    is SwiperEntry.Article -> null
    is SwiperEntry.SlotAd -> this.slotName
}

/**
 * Gives null for a slot ad; for an article, the overload below returns a non-null result.
 */
suspend fun NewsArticleFragmentArticles.SwiperEntry.articleFeedArticle(): NewsArticleFeedArticle? = this.getArticle()?.articleFeedArticle()

suspend fun NewsArticleFragmentArticles.SwiperEntry.Article.articleFeedArticle(): NewsArticleFeedArticle {
    val newsNetworking = Provider.asyncOptionalSingle { it.newsNetworking }
        .valueOrThrow()
        .require()

    return newsNetworking.articleFeedArticle(article.publisherId)
        .map { it.article }
        .valueOrThrow()
}
