/*
 * Holds the subscription status and checkout settings read from a JSON object, where only the
 * status URL base is required and every other field falls back to a default.
 */
package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.extensions.optStringOrNull
import org.json.JSONObject

data class StripeConfig(
    val subscriptionStatusUrlBase: String,
    val checkoutCurrency: String,
    val checkoutSuccessPathComponent: String,
    val checkoutPollTimeoutSeconds: Double
) {
    companion object {
        fun parse(json: JSONObject): StripeConfig? {
            // A missing status URL base rejects the whole config; for example,
            // {"subscription_status_url_base":"x"} parses with currency USD, path component
            // success and a 15.0 second poll timeout.
            val subscriptionStatusUrlBase = json.optStringOrNull("subscription_status_url_base") ?: return null
            return StripeConfig(
                subscriptionStatusUrlBase = subscriptionStatusUrlBase,
                checkoutCurrency = json.optStringOrNull("checkout_currency") ?: "USD",
                checkoutSuccessPathComponent = json.optStringOrNull("checkout_success_path_component") ?: "success",
                checkoutPollTimeoutSeconds = json.optDouble("checkout_poll_timeout_seconds", 15.0)
            )
        }
    }
}
