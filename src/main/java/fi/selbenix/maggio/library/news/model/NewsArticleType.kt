package fi.selbenix.maggio.library.news.model

/**
 * The feed's article "type" value, upper-cased.
 */
enum class NewsArticleType {
    NORMAL,
    FEATURE,
}
