package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.net.URL

/** A URL from its JSON string; a malformed one fails the parse. */
class UrlParser : JsonDeserializer<URL> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): URL =
        URL(json.asString)
}
