/*
 * This records an analytics event for an opened share sheet.
 */
package fi.selbenix.maggio.library.event

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.analytics.libraryEventWithArticleParameters

/**
 * The share sheet opened for the article.
 */
fun onShareSheetOpen(article: NewsArticleFeedArticle) {
    // The event also carries the article's parameters.
    LibraryAnalytics.write(singleEvent = libraryEventWithArticleParameters(Event.create("Article: share sheet opened"), article))
}
