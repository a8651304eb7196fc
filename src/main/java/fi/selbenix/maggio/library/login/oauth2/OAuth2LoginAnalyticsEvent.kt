/*
 * Reads an analytics login event out of the JWT payload of an id token. fromIdToken decodes the
 * payload and hands it to fromIdTokenPayload, which expects the named claim to be a JSON object
 * with a non-empty string "event_name". A token whose payload cannot be read, or a payload without
 * the claim, gives null without calling reportInvalidClaim. A claim of the wrong shape also gives
 * null, but it is logged and reported.
 */
package fi.selbenix.maggio.library.login.oauth2

import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.entitlements.Jwt
import org.json.JSONObject

data class OAuth2LoginAnalyticsEvent(val name: String, val parameters: Map<String, String>) {
    companion object {
        fun fromIdToken(idToken: String, claimName: String): OAuth2LoginAnalyticsEvent? {
            val claims = Jwt.payload(idToken) ?: return null
            return fromIdTokenPayload(claims, claimName)
        }

        private fun fromIdTokenPayload(
            claims: JSONObject, claimName: String
        ): OAuth2LoginAnalyticsEvent? {
            if (claims.has(claimName).not()) return null // A missing claim is not reported.

            // optJSONObject gives null for a string, array or other non-object value, so a claim
            // like "login": "x" is reported as invalid.
            val event = claims.optJSONObject(claimName) ?: run {
                reportInvalidClaim("The claim is not an object", claimName)
                return null
            }

            val name = (event.opt(EVENT_NAME_KEY) as? String)
                ?.takeIf { it.isNotEmpty() }
                ?: run {
                    reportInvalidClaim("The claim has no 'event_name'", claimName)
                    return null
                }

            // Non-string values such as numbers or nested objects are dropped, not converted. Then
            // event_name is removed so only the extra parameters remain. For example, {event_name:
            // "signup", plan: "pro", age: 3} gives the name signup and the parameters {plan=pro}.
            val parameters = mutableMapOf<String, String>()
            for (key in event.keys()) {
                // Filter out anything that isn't a string parameter.
                val value = event.opt(key) as? String ?: continue
                parameters[key] = value
            }
            val eventParameters = parameters.toMutableMap().apply { remove(EVENT_NAME_KEY) }.toMap()

            return OAuth2LoginAnalyticsEvent(name, eventParameters)
        }

        private fun reportInvalidClaim(reason: String, claim: String) {
            Log.warn { "OAuth2 login analytics: $reason: $claim" }
            RichieErrorReporting.sendErrorReport(
                "Invalid OAuth2 login analytics claim",
                "Claim", mapOf("claim" to claim, "reason" to reason)
            )
        }

        private const val EVENT_NAME_KEY = "event_name"
    }
}
