/*
 * Reads typed values out of kotlinx.serialization JSON without failing on a wrong shape: a missing
 * key or an element of another kind gives null or an empty list. The JsonObject extensions look a
 * key up and hand the element to jsonNumber or jsonString.
 */
package fi.selbenix.editions.reader.reflow

import kotlin.math.abs
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

fun jsonNumber(jsonElement: JsonElement?): Double? {
    val jsonPrimitive = jsonElement as? JsonPrimitive
    // Quoted strings, JSON null and true/false are turned away, so only unquoted number literals
    // go on to parsing.
    if (jsonPrimitive == null || jsonPrimitive.isString || jsonPrimitive is JsonNull || jsonPrimitive.booleanOrNull != null) {
        return null
    }
    val value = jsonPrimitive.content.toDoubleOrNull()
    // A literal such as 1e400 parses to Infinity, whose absolute value exceeds Double.MAX_VALUE,
    // so it yields null.
    return if (value == null || abs(value) > Double.MAX_VALUE) null else value
}

/** Yields content only for a string primitive. Every other element maps to null. */
fun jsonString(jsonElement: JsonElement?): String? =
    (jsonElement as? JsonPrimitive)?.takeIf { it.isString }?.content

fun JsonObject.number(key: String): Double? = jsonNumber(get(key))

/**
 * A missing key or a non-array value gives an empty list; entries that are not objects are
 * dropped.
 */
fun JsonObject.objects(key: String): List<JsonObject> =
    ((get(key) as? JsonArray) ?: emptyList<JsonElement>()).filterIsInstance<JsonObject>()

fun JsonObject.string(key: String): String? = jsonString(get(key))

fun JsonObject.strings(key: String): List<String> =
    ((get(key) as? JsonArray) ?: emptyList<JsonElement>()).mapNotNull { jsonString(it) }
