/*
 * Declares one operation that shows a paywall for an edition when needed, with optional query
 * parameters and a completion callback.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.RequestCompletable

interface PaywallViewPresenter {
    fun showPaywallViewIfNeeded(
        edition: Edition?,
        queryParameters: Map<String, String> = emptyMap(),
        completable: RequestCompletable? = null,
    )
}
