/*
 * Values go to JSON through toJson and come back through fromJson, and both walk maps and lists
 * recursively. Any other class is written as its toString text, and numbers come back as Long or
 * Double, so a round trip does not always keep a value's class.
 */
package fi.selbenix.common

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Contextual serializer for values typed Any: strings, numbers, booleans, lists and maps (and
 * JSON elements) as plain JSON. Works with JSON encoders and decoders only.
 */
object AnySerializer : KSerializer<Any> {
    /**
     * The descriptor has no elements, because the value is written as one whole JSON element.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("kotlin.Any")

    override fun serialize(encoder: Encoder, value: Any) {
        // A non-JSON encoder is refused with IllegalArgumentException instead of being written
        // some other way.
        val jsonEncoder = encoder as? JsonEncoder ?: throw IllegalArgumentException("JSON only")
        jsonEncoder.encodeJsonElement(toJson(value))
    }

    override fun deserialize(decoder: Decoder): Any {
        val jsonDecoder = decoder as? JsonDecoder ?: throw IllegalArgumentException("JSON only")
        // A top-level JSON null cannot be returned as Any and fails here, while nulls inside maps
        // and lists stay as null entries.
        return fromJson(jsonDecoder.decodeJsonElement()) ?: throw IllegalArgumentException("null is not Any")
    }

    /**
     * Map keys become their toString text, so keys 1 and "1" collide and associate keeps the later
     * entry. Array needs its own branch because it is not an Iterable.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }

    private fun fromJson(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonPrimitive -> when {
            // A quoted string stays a String even if it reads as a number. Unquoted text is tried
            // as boolean, then Long, then Double: an Int 3 written out comes back as Long 3, and
            // 3.5 comes back as Double 3.5.
            element.isString -> element.content
            else -> element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
        }
        is JsonObject -> element.mapValues { fromJson(it.value) }
        is JsonArray -> element.map { fromJson(it) }
    }
}
