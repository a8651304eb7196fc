/*
 * Turns JSON into Metadata by reading the object's kind field, then decoding the same element with
 * either PodcastEpisode or BookMetadata.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.common.Log
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject

object MetadataSerializer : KSerializer<Metadata> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Metadata") {
        element("kind", String.serializer().descriptor)
    }

    override fun deserialize(decoder: Decoder): Metadata {
        // Raw element access needs a JsonDecoder, so any other format fails here with
        // IllegalArgumentException.
        require(decoder is JsonDecoder)
        val element = decoder.decodeJsonElement()
        val type = try {
            // toString keeps a JSON string's quotes, so they are stripped; a kind of
            // "Podcast_Episode" reads as podcast_episode.
            element.jsonObject["kind"]?.toString()?.lowercase()?.replace("\"", "")
        } catch (throwable: Throwable) {
            Log.warn(throwable)
            null
        }
        // Any other kind, a missing kind, or a non-object element (logged above) falls back to
        // BookMetadata.
        return if (type == "podcast_episode") {
            decoder.json.decodeFromJsonElement(PodcastEpisode.serializer(), element)
        } else {
            decoder.json.decodeFromJsonElement(BookMetadata.serializer(), element)
        }
    }

    override fun serialize(encoder: Encoder, value: Metadata) {
        throw NotImplementedError()
    }
}
