/*
 * Maps Editions library error IDs to the HTML asset shown for them, built from a JSON config whose
 * keys are snake-case error IDs and whose values name a screen. parse logs and rejects the whole
 * config if any entry is unknown. fromException turns a thrown DownloadInfoException into the same
 * IDs that key the map.
 */
package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.Log
import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import org.json.JSONObject

data class EditionsErrorAssetMapping(val mapping: Map<ErrorId, AssetPackHtmlFile>) {
    /**
     * These are the only ones that the Editions library can throw.
     */
    sealed class ErrorId {
        data object NoToken : ErrorId() {
            override fun toString() = "NoToken"
        }
        data object NoEntitlements : ErrorId() {
            override fun toString() = "NoEntitlements"
        }
        data object InvalidEntitlements : ErrorId() {
            override fun toString() = "InvalidEntitlements"
        }
        data object EntitlementsExpired : ErrorId() {
            override fun toString() = "EntitlementsExpired"
        }
        data object InternalError : ErrorId() {
            override fun toString() = "InternalError"
        }

        companion object {
            fun fromException(ex: DownloadInfoException): ErrorId? =
                when (ex) {
                    DownloadInfoException.NoToken -> NoToken
                    DownloadInfoException.NoEntitlements -> NoEntitlements
                    DownloadInfoException.EntitlementsExpired -> EntitlementsExpired
                    DownloadInfoException.InvalidEntitlements -> InvalidEntitlements
                    // Network and Unknown both become InternalError, so a single internal_error
                    // entry in the config covers both failures.
                    DownloadInfoException.Network, DownloadInfoException.Unknown -> InternalError
            }

            /**
             * Only the snake-case keys used in the JSON config are accepted, and any other string
             * gives null.
             */
            fun fromString(s: String): ErrorId? =
                when (s) {
                    "no_token" -> NoToken
                    "no_entitlements" -> NoEntitlements
                    "invalid_entitlements" -> InvalidEntitlements
                    "entitlements_expired" -> EntitlementsExpired
                    "internal_error" -> InternalError
                    else -> null
                }
        }
    }

    companion object {
        /**
         * Ensures that all values in the configuration are known.
         */
        fun parse(json: JSONObject): EditionsErrorAssetMapping? {
            // Keeps only entries whose value is a string. For example,
            // {"no_token":"paywall","x":1} yields one entry and drops "x" without logging.
            val unverified = json.keys().asSequence().mapNotNull { key ->
                json.opt(key)?.let { it as? String }?.let { key to it }
            }.toMap()
            // Empty here means the config had no string-valued entries at all.
            if (unverified.isEmpty()) {
                Log.error { "Got a mapping config but it contains invalid data: $json" }
                return null
            }
            val mapping = unverified.mapValues { (_, value) ->
                when (value) {
                    "sign-in" -> AssetPackHtmlFile.SignInScreen
                    "register" -> AssetPackHtmlFile.Register
                    "paywall" -> AssetPackHtmlFile.PaywallScreen
                    else -> {
                        Log.error { "Unsupported mapping: $value" }
                        // This return leaves parse itself because mapValues is inline, so one
                        // unsupported value discards the whole mapping.
                        return null
                    }
                }
            }.mapKeys { (key, _) ->
                ErrorId.fromString(key) ?: run {
                    // An unknown key also rejects everything. For example,
                    // {"no_token":"paywall","timeout":"sign-in"} returns null.
                    Log.error { "Unknown error ID: $key" }
                    return null
                }
            }

            // Values are checked before keys, so a config with both a bad value and a bad key logs
            // only the value error.
            return EditionsErrorAssetMapping(mapping)
        }
    }
}
