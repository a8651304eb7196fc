/*
 * Gson deserializer that turns a JSON object into a BoundParameterConsent when its type is
 * consent, and returns null otherwise.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class BoundParameterParser : JsonDeserializer<BoundParameter> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): BoundParameter? {
        val jsonObject = json?.asJsonObject
        // If type is absent, get returns null and asString throws; non-object input throws in
        // asJsonObject.
        return if (jsonObject != null && jsonObject.get("type").asString == "consent") {
            BoundParameterConsent.fromConfig(jsonObject)
        } else {
            null
        }
    }
}
