/*
 * Groups news items under one section title for display as a list.
 */
package fi.selbenix.maggio.library.news

internal data class NewsItemSection(
    val title: String,
    val articles: List<NewsItem>,
)
