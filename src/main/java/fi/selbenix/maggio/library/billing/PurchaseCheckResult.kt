package fi.selbenix.maggio.library.billing

/**
 * A new purchase, or an update to a subscription identified by its purchase token.
 */
sealed class PurchaseCheckResult {
    /**
     * A new purchase of the product.
     */
    class Purchase(val product: InAppBillingProduct) : PurchaseCheckResult()

    /**
     * An update of the subscription identified by the purchase token.
     */
    class SubscriptionUpdate(val product: InAppBillingProduct, val purchaseToken: String) : PurchaseCheckResult()

}
