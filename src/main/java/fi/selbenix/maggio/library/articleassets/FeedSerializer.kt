/*
 * Reads and writes a feed as a JSON object holding one array of article assets. It requires a JSON
 * decoder or encoder, and each asset goes through its own serializer from the same Json instance.
 * Writing always uses the hyphenated key.
 */
package fi.selbenix.maggio.library.articleassets

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

internal object FeedSerializer : KSerializer<Feed> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Feed")

    override fun deserialize(decoder: Decoder): Feed {
        require(decoder is JsonDecoder)
        return decoder.decodeJsonElement().let {
            require(it is JsonObject)
            // The hyphenated key wins when both keys are present. If neither key is present, or
            // the value is not an array, require throws IllegalArgumentException.
            val assetsArray = it["app-assets"] ?: it["app_assets"]
            require(assetsArray is JsonArray)
            Feed(assetsArray.map { asset -> decoder.json.decodeFromJsonElement<ArticleAsset>(asset) })
        }
    }

    override fun serialize(encoder: Encoder, value: Feed) {
        require(encoder is JsonEncoder)
        val assetsArray: List<JsonElement> = value.assets.map { encoder.json.encodeToJsonElement(it) }
        val assetsObject = mapOf("app-assets" to JsonArray(assetsArray))
        encoder.encodeJsonElement(JsonObject(assetsObject))
    }
}
