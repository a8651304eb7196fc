package fi.selbenix.booklibraryui.feed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Gson counterpart of RecommendationsSerializer: the request body arrives as one string and is kept as it is.
 */
class RecommendationsDeserializer : JsonDeserializer<RecommendationsRequests> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): RecommendationsRequests =
        RecommendationsRequests(json.asString)
}
