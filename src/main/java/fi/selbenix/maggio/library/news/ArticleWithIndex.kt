/*
 * Pairs a news feed article with an integer index as one value.
 */
package fi.selbenix.maggio.library.news

data class ArticleWithIndex(
    val article: NewsArticleFeedArticle,
    val index: Int,
)
