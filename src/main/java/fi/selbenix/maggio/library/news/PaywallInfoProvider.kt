package fi.selbenix.maggio.library.news

/**
 * Answers the paywall meter overlay's request to spend one free article of the meter on an
 * article.
 */
interface PaywallInfoProvider {
    fun requestMeteredAccessToArticle(article: NewsArticleFeedArticle)
}
