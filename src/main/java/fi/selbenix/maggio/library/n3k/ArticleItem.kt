/*
 * Pairs an article's placement with its display item, rebuilding articleId from the article on
 * every read.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsArticleIdentification

data class ArticleItem(
    val articleInfo: ArticleInfo,
    val displayItem: DisplayItem,
) {
    val articleId: NewsArticleIdentification
        get() = NewsArticleIdentification(articleInfo.article)
}
