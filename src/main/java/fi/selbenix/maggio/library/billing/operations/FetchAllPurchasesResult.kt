package fi.selbenix.maggio.library.billing.operations

import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions

/** Hears how fetching the user's store purchases (one-time products and subscriptions) ended. */
interface FetchAllPurchasesResult {
    fun fetchFailed()
    fun fetchedSuccessfully(inAppPurchaseDescriptions: InAppPurchaseDescriptions)
}
