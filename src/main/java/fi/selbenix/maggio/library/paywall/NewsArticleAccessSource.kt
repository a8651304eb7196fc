/*
 * Lists the reasons an article is readable, as carried by HasAccess.
 */
package fi.selbenix.maggio.library.paywall

sealed class NewsArticleAccessSource {
    object AccessToEverything : NewsArticleAccessSource()
    object Entitlements : NewsArticleAccessSource()
    object Free : NewsArticleAccessSource()
    object Meter : NewsArticleAccessSource()
}
