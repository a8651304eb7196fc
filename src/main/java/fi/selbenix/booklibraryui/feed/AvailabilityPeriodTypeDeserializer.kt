/*
 * Lets Gson turn a JSON string into a podcast episode availability period type, accepting only
 * free or paid.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.GsonKt
import java.lang.reflect.Type

class AvailabilityPeriodTypeDeserializer : JsonDeserializer<PodcastEpisode.AvailabilityPeriod.Type> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): PodcastEpisode.AvailabilityPeriod.Type? {
        // When the helper gives null, this throws instead of returning null.
        val value = GsonKt.getStringValueOrNull(json)
            ?: throw IllegalArgumentException("Period type must be a string")
        // Case and surrounding spaces are ignored, so " Paid " maps to PAID; any other text
        // throws.
        return when (value.lowercase().trim()) {
            "free" -> PodcastEpisode.AvailabilityPeriod.Type.FREE
            "paid" -> PodcastEpisode.AvailabilityPeriod.Type.PAID
            else -> throw IllegalArgumentException("Unknown period type")
        }
    }
}
