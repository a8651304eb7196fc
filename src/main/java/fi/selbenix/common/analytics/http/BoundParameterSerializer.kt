/*
 * The kotlinx.serialization counterpart of the Gson parser reads a consent-type JSON object into a
 * BoundParameterConsent. It returns null when the type differs or a required field is missing.
 * Only decoding is supported.
 */
package fi.selbenix.common.analytics.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object BoundParameterSerializer : KSerializer<BoundParameter?> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("BoundParameter")

    override fun deserialize(decoder: Decoder): BoundParameter? {
        // Requires the JSON format, because decodeJsonElement exists only on JsonDecoder; any
        // other decoder fails with IllegalArgumentException.
        require(decoder is JsonDecoder)
        val jsonElement = decoder.decodeJsonElement()
        val jsonObject = jsonElement.jsonObject
        val type = jsonObject["type"]?.jsonPrimitive?.content
        if (type != "consent") {
            return null
        }
        val parameter = jsonObject["parameter"]?.jsonPrimitive?.content ?: return null
        val value = jsonObject["value"]?.jsonObject ?: return null
        val consentKey = value["consent_key"]?.jsonPrimitive?.content ?: return null
        // Both branch values are passed on as raw JsonElements, so they may be any JSON type.
        val ifConsentGiven = value["if_consent_given"] ?: return null
        val ifConsentNotGiven = value["if_consent_not_given"] ?: return null
        return BoundParameterConsent(parameter, consentKey, ifConsentGiven, ifConsentNotGiven)
    }

    override fun serialize(encoder: Encoder, value: BoundParameter?) {
        // Decode-only: any attempt to encode a BoundParameter fails here.
        throw NotImplementedError()
    }
}
