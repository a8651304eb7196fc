/*
 * Routes its argument by classId, either as book positions for the captured metadata or as a
 * Throwable for the captured purchase flow presenter.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter

class BookDetailsFragmentLambda33(
    @JvmField val captured: Any?,
    // Selects which of the merged callbacks this instance runs.
    @JvmField val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            // classId 0 expects captured Metadata and a BookPositions argument; every other id
            // treats the pair as a presenter and an error.
            0 -> BookDetailsFragment.onBookPositionsChanged(captured as Metadata, p1 as BookPositions)
            else -> PurchaseFlowViewPresenter.onThrowable(captured as PurchaseFlowViewPresenter, p1 as Throwable)
        }
}
