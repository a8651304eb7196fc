/*
 * Holds a news feed together with a JSON string, compared by value.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.maggio.library.news.NewsFeed

data class LocalNewsFeed(
    val feed: NewsFeed,
    val json: String
)
