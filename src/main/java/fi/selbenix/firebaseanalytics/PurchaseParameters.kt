/*
 * Holds purchase field templates, rendered against attributes before logging.
 */
package fi.selbenix.firebaseanalytics

data class PurchaseParameters(
    val transactionId: String,
    val currency: String,
    val value: String,
    val priceId: String,
)
