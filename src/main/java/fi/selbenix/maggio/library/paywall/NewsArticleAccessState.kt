/*
 * Models the outcome of checking a news article. It is either access with its source, a premium or
 * metered paywall state, refusal, or a result not yet determined.
 */
package fi.selbenix.maggio.library.paywall

sealed class NewsArticleAccessState {
    data class HasAccess(val source: NewsArticleAccessSource) : NewsArticleAccessState()
    object NeedsPremiumAccessWithPaywallOverlay : NewsArticleAccessState()
    object NeedsPremiumAccess : NewsArticleAccessState()

    object CanBeAccessedViaMeteredPaywall : NewsArticleAccessState()
    object MeteredPaywallFull : NewsArticleAccessState()
    object MeteredPaywallNeedsEntitlements : NewsArticleAccessState()

    object NoAccess : NewsArticleAccessState()

    object Unknown : NewsArticleAccessState()
}
