/*
 * Translates a billing client response into a PurchasePreCheckResult, returning FAILED for a null
 * result or for any code without an entry.
 */
package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

enum class PurchasePreCheckResult (val value: Int) {
    OK(BillingClient.BillingResponseCode.OK),
    CANCELED(BillingClient.BillingResponseCode.USER_CANCELED),
    SERVICE_UNAVAILABLE(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE),
    BILLING_UNAVAILABLE(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE),
    ITEM_UNAVAILABLE(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE),
    DEVELOPER_ERROR(BillingClient.BillingResponseCode.DEVELOPER_ERROR),
    ERROR(BillingClient.BillingResponseCode.ERROR),
    ITEM_ALREADY_OWNED(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED),
    ITEM_NOT_OWNED(BillingClient.BillingResponseCode.ITEM_NOT_OWNED),
    /**
     * FAILED is also the fallback, so it is returned both for its own value and for unknown codes.
     */
    FAILED(-100);


    internal companion object {
        /**
         * Lookup from response code to entry, filled once when the companion is initialized.
         */
        private val map = HashMap<Int, PurchasePreCheckResult>()

        init {
            values().forEach { result ->
                map[result.value] = result
            }
        }

        private fun fromInt(value: Int): PurchasePreCheckResult {
            // Example: BillingResponseCode.OK maps to OK, and a code with no entry maps to FAILED.
            return map[value] ?: FAILED
        }

        fun preCheckPurchaseResult(billingResult: BillingResult?): PurchasePreCheckResult {
            if (billingResult == null) {
                return FAILED
            }

            return fromInt(billingResult.responseCode)
        }

    }
}
