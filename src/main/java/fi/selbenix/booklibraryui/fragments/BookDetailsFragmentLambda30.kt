/*
 * Sends a single argument to one of five handlers chosen by classId: metadata updates for the
 * fragment, attaching an audiobook player listener, app content for a composition view model, a
 * purchases-fetch error, and entitlement updates for a purchase flow presenter. The type of the
 * captured value depends on classId, and each branch casts both values, so a mismatch throws.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerControllerCallback
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModelProvider
import fi.selbenix.maggio.library.billing.BillingServiceConnector
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.entitlements.EntitlementsUpdate
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter

class BookDetailsFragmentLambda30(
    @JvmField val captured: Any?,
    // Selects which of the merged callbacks this instance runs.
    @JvmField val classId: Int,
) : (Any?) -> Any? {
    /**
     * Ids 0 to 3 are matched exactly; 4 and any other value, negative ones included, reach the
     * entitlements branch.
     */
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> BookDetailsFragment.onMetadata(
                captured as BookDetailsFragment,
                p1 as Metadata,
            )
            1 -> AudiobookPlayerControllerCallback.onListener(
                captured as AudiobookPlayer,
                p1 as AudiobookPlayer.Listener,
            )
            // In this branch both the captured list and the argument may be null.
            2 -> CompositionViewModelProvider.onAppContent(
                captured as List<*>?,
                p1 as AppContentProvider?,
            )
            // The captured purchases result may be null, but the Throwable argument may not.
            3 -> BillingServiceConnector.onPurchasesError(
                captured as FetchAllPurchasesResult?,
                p1 as Throwable,
            )
            else -> PurchaseFlowViewPresenter.onEntitlements(
                captured as PurchaseFlowViewPresenter,
                p1 as EntitlementsUpdate,
            )
        }
}
