package fi.selbenix.maggio.library.entitlements

import com.google.gson.Gson
import fi.selbenix.maggio.library.billing.InAppBillingPurchase

/**
 * Value type for the in-app billing purchase descriptions. Represents a list of single purchases
 * and another list for subscriptions.
 */
data class InAppPurchaseDescriptions(
    val singles: List<InAppBillingPurchase>,
    val subscriptions: List<InAppBillingPurchase>
) {

    fun isEmpty(): Boolean = singles.isEmpty() && subscriptions.isEmpty()

    /**
     * Field names act as JSON keys, so renaming them breaks round-trips through fromJson.
     */
    fun jsonRepresentation(): String = Gson().toJson(this)

    companion object {

        // Expects the shape written by jsonRepresentation.
        fun fromJson(json: String): InAppPurchaseDescriptions =
            Gson().fromJson(json, InAppPurchaseDescriptions::class.java)
    }
}
