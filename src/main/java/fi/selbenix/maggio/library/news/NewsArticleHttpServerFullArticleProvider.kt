package fi.selbenix.maggio.library.news

/**
 * Gives the local article server the full article, with its content, for an article of a feed.
 */
interface NewsArticleHttpServerFullArticleProvider {
    fun getFullArticle(article: NewsArticle): NewsArticle
}
