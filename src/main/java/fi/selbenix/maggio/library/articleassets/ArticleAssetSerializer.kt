/*
 * Converts ArticleAsset to and from a JSON object with local_name and remote_url string fields,
 * and works only with JSON encoders and decoders, failing otherwise. Reading strips an app-assets/
 * or /app-assets/ prefix from the local name, so both forms yield a name relative to that
 * directory.
 */
package fi.selbenix.maggio.library.articleassets

import java.net.URL
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

public object ArticleAssetSerializer : KSerializer<ArticleAsset> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ArticleAsset")

    override fun serialize(encoder: Encoder, value: ArticleAsset) {
        require(encoder is JsonEncoder)

        val map = mutableMapOf<String, JsonElement>()

        map["local_name"] = JsonPrimitive(value.localName)
        map["remote_url"] = JsonPrimitive(value.remoteUrl.toString())

        encoder.encodeJsonElement(JsonObject(map))
    }

    override fun deserialize(decoder: Decoder): ArticleAsset {
        require(decoder is JsonDecoder)

        val jsonObject = decoder.decodeJsonElement()
        // A non-object element makes require throw IllegalArgumentException.
        require(jsonObject is JsonObject)

        // Strip a leading app-assets directory from the local name
        val localName = jsonObject["local_name"]?.jsonPrimitive?.content
                ?.let {
                    when {
                        // E.g. "/app-assets/img/a.png" matches only the second branch, giving
                        // "img/a.png".
                        it.startsWith("app-assets/") ->  it.drop("app-assets/".length)
                        it.startsWith("/app-assets/") -> it.drop("/app-assets/".length)
                        else -> it
                    }
                }
        // URL(it) throws MalformedURLException for text without a known protocol.
        val remoteUrl = jsonObject["remote_url"]?.jsonPrimitive?.content?.let { URL(it) }
        // A missing local_name or remote_url makes !! throw NullPointerException.
        return ArticleAsset(
                localName = localName!!,
                remoteUrl = remoteUrl!!
        )
    }
}
