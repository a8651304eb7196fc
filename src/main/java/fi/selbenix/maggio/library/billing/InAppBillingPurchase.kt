package fi.selbenix.maggio.library.billing

/**
 * Only packageName, productId and purchaseToken are required. The other fields default to false,
 * null or a purchase state of 0.
 */
data class InAppBillingPurchase(
        val autoRenewing: Boolean = false,
        /**
         * The in app billing Order ID.
         */
        val orderId: String? = null,
        /**
         * The package name of the parent app the product was purchased in.
         */
        val packageName: String,
        /**
         * The in app billing product ID.
         */
        val productId: String,
        /**
         * The time the product was purchased.
         */
        val purchaseTime: Long? = null,
        /**
         * The purchase state of the order.
         */
        val purchaseState: Int? = 0,
        /**
         * A developer specified string that contains supplemental information about an order.
         */
        val developerPayload: String? = null,
        /**
         * The token of the purchase.
         */
        val purchaseToken: String
)
