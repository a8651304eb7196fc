package fi.selbenix.maggio.library.news

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The articles that the article view swipes through, with the name of their section and the
 * directory of their feed's content files, when the feed has one.
 */
@Parcelize
data class ArticleSwiperContent(
    val articles: List<NewsSectionFeedArticle>,
    val sectionName: String,
    val contentFilePath: String?,
) : Parcelable {
    companion object {
        fun fromArticles(
            articles: List<NewsSectionFeedArticle>,
            sectionName: String,
            contentFilePath: String? = null,
        ): ArticleSwiperContent = ArticleSwiperContent(articles, sectionName, contentFilePath)
    }
}
