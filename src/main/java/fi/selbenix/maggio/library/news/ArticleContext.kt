package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.ui.NavigationSource

/**
 * The article a sign-in, registration or purchase view was opened from, so that the view can
 * build the article's URLs and open it again afterwards.
 */
data class ArticleContext(
    val id: NewsArticleIdentification,
    val source: NavigationSource,
) {
    val publisherId: String get() = id.publisherId
}
