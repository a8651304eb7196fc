package fi.selbenix.maggio.library.billing.operations

/** Hears how a store purchase was made ready for the distribution server. */
interface DistProcessPurchaseResult {
    /** [purchases] is {"<singles or subscriptions>": [<the purchase's JSON>]}. */
    fun purchaseProcessedForDist(purchases: String)
    fun purchaseProcessingFailed()
    fun purchaseCanceled()
}
