package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.paywall.PaywallViewPresenter

/**
 * Shows the paywall for an edition whose download failed for want of entitlements.
 */
class EditionsDownloadFailurePaywallPresenter(
    private val paywallViewPresenterProvider: () -> PaywallViewPresenter?,
) {
    /**
     * Returns true when the paywall was shown, so no other error need be.
     */
    fun handleEditionDidFailLoading(edition: Edition, error: DownloadInfoException): Boolean {
        val noEntitlement = error == DownloadInfoException.NoEntitlements ||
            error == DownloadInfoException.EntitlementsExpired ||
            error == DownloadInfoException.InvalidEntitlements
        if (!noEntitlement) return false
        val presenter = paywallViewPresenterProvider() ?: return false
        presenter.showPaywallViewIfNeeded(edition)
        return true
    }
}
