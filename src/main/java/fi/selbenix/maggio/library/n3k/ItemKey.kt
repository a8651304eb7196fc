/*
 * Identifies a list item for HTML height lookups. It uses the article id when the item has an
 * article, and otherwise its row and column index.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsListIndex

sealed interface ItemKey {

    data class Article(val id: NewsArticleIdentification) : ItemKey

    data class Index(val index: NewsListIndex) : ItemKey

    companion object {

        fun of(
            item: ListPositionedItem,
            index: NewsListIndex
        ): ItemKey {
            val article = item.article
            return if (article != null) {
                Article(article.articleItem.articleId)
            } else {
                Index(index)
            }
        }
    }
}
