/*
 * Describes one feed article's place in its group, the feed and its column, and serves those
 * values by name through get for expression evaluation.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsSectionFeedArticle

data class ArticleInfo(
    val article: NewsSectionFeedArticle,
    val groupIndex: Int,
    val groupSize: Int,
    val indexInFeed: Int,
    val indexInGroup: Int,
    val isFirstInGroup: Boolean,
    val isLastInGroup: Boolean,
    val grouping: ArticleGrouping,
    val columnIndex: Int,
) : EvaluationNamespace {
    /**
     * Grouping is read through these flags, since get has no key for it and returns null for any
     * unknown name.
     */
    val isInsideCarousel get() = grouping == ArticleGrouping.INSIDE_CAROUSEL

    val isInsideCollection get() = grouping == ArticleGrouping.INSIDE_COLLECTION

    val isInsideSmallGroup get() = grouping == ArticleGrouping.INSIDE_SMALL_GROUP

    override fun get(name: String): Any? {
        // The article itself is handed out wrapped in EvaluationNamespaceArticleWrapper rather
        // than raw.
        return when (name) {
            "article" -> EvaluationNamespaceArticleWrapper(article)
            "groupIndex" -> groupIndex
            "groupSize" -> groupSize
            "indexInFeed" -> indexInFeed
            "indexInGroup" -> indexInGroup
            "isFirstInGroup" -> isFirstInGroup
            "isLastInGroup" -> isLastInGroup
            "columnIndex" -> columnIndex
            else -> null
        }
    }
}
