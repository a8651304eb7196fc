package fi.selbenix.maggio.library.paywall

/**
 * Told by NewsPaywall when anything that decides access (entitlements, the meter's period) changed.
 */
interface NewsPaywallStateListener {
    fun newsPaywallDidChangeState(newsPaywall: NewsPaywall)
}
