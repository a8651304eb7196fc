package fi.selbenix.common.analytics.http

import com.google.gson.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** An analytics parameter whose value the config binds to a rule. */
sealed interface BoundParameter

/** [parameter] takes [ifConsentGiven] or [ifConsentNotGiven] as the privacy consent [consentKey] stands. */
data class BoundParameterConsent(
    val parameter: String,
    val consentKey: String,
    val ifConsentGiven: JsonElement,
    val ifConsentNotGiven: JsonElement,
) : BoundParameter {
    companion object {
        /** Reads the same fields as BoundParameterSerializer; a missing one gives null. */
        fun fromConfig(config: JsonObject): BoundParameterConsent? {
            val parameter = config.get("parameter")?.asString ?: return null
            val value = config.get("value")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            val consentKey = value.get("consent_key")?.asString ?: return null
            val ifConsentGiven = value.get("if_consent_given") ?: return null
            val ifConsentNotGiven = value.get("if_consent_not_given") ?: return null
            return BoundParameterConsent(
                parameter,
                consentKey,
                Json.parseToJsonElement(ifConsentGiven.toString()),
                Json.parseToJsonElement(ifConsentNotGiven.toString()),
            )
        }
    }
}
