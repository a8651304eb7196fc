/*
 * Turns a JSON object into the expected SdkConfig subclass, first unwrapping it from
 * nestedConfigKey when the top-level object has that key.
 */
package fi.selbenix.common.appconfig

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.analytics.http.BoundParameter
import fi.selbenix.common.analytics.http.BoundParameterParser
import java.lang.reflect.Type

class SdkConfigDeserializer(
        private val expectedClass: Class<out SdkConfig>,
        private val nestedConfigKey: String? = null
) : JsonDeserializer<SdkConfig> {

    /**
     * This separate Gson holds only the bound-parameter parser and not this deserializer, so
     * parsing expectedClass here does not call back into deserialize.
     */
    private val gson = GsonProvider.INSTANCE.defaultGson.newBuilder()
            .apply { registerTypeAdapter(BoundParameter::class.java, BoundParameterParser()) }
            .create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SdkConfig {
        val jsonObject = json.asJsonObject
        // With key "sdk", {"sdk":{...}} yields the inner object, while {"a":1} is parsed as it is.
        val config = if (jsonObject.has(nestedConfigKey)) {
            jsonObject.get(nestedConfigKey)
        } else {
            jsonObject
        }.asJsonObject
        return gson.fromJson(config, expectedClass)
    }

}
