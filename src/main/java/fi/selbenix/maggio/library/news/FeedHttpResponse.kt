/*
 * Holds a feed response's HTTP status code and body text.
 */
package fi.selbenix.maggio.library.news

data class FeedHttpResponse(val status: Int, val body: String)
