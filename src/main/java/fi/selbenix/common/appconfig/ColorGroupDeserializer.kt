/*
 * Gson deserializer that builds a ColorGroup from several JSON shapes: a bare color string, an
 * object tagged with type "color" or "gradient", an untagged object holding "color", or an
 * untagged dark/light object. Every color string goes through Color.parseColor, so a string it
 * cannot read fails with its IllegalArgumentException. A gradient is reduced to its first stop's
 * color, and a gradient with no usable stop becomes ColorGroup.transparent.
 */
package fi.selbenix.common.appconfig

import android.graphics.Color

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import fi.selbenix.common.Log

import java.lang.reflect.Type

public class ColorGroupDeserializer : JsonDeserializer<ColorGroup> {

    /**
     * Returns the color of the first entry in the element's stops array, or null when the element
     * is not an object, the array is missing or empty, the first stop is not an object, or that
     * stop has no color.
     */
    private fun firstStopColor(element: JsonElement): Int? {
        if (!element.isJsonObject) return null
        val stops = element.asJsonObject.getAsJsonArray("stops") ?: return null
        val firstStop = stops.firstOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val colorStr = firstStop.get("color")?.asString ?: return null
        return Color.parseColor(colorStr.getColorString())
    }

    private fun parseColorOrPair(element: JsonElement): ColorGroup {
        if (element.isJsonPrimitive) {
            val colorInt = Color.parseColor(element.asString.getColorString())
            return ColorGroup(colorInt)
        }
        return parseColorPair(element.asJsonObject)
    }

    private fun parseColorPair(obj: JsonObject): ColorGroup {
        val darkColor = Color.parseColor(getColorString("dark", obj))
        val lightColor = Color.parseColor(getColorString("light", obj))
        return ColorGroup(darkColor, lightColor)
    }

    /**
     * Once single is present, its result is returned even when null, so dark and light are never
     * read. The dark/light path needs both to resolve; if either is null the caller falls back to
     * transparent.
     */
    private fun parseGradientFallback(element: JsonElement?): ColorGroup? {
        val obj = element?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        obj.get("single")?.let { singleEl ->
            val colorInt = firstStopColor(singleEl) ?: return null
            return ColorGroup(colorInt)
        }
        val darkColor = obj.get("dark")?.let { firstStopColor(it) }
        val lightColor = obj.get("light")?.let { firstStopColor(it) }
        return if (darkColor != null && lightColor != null) ColorGroup(darkColor, lightColor) else null
    }

    @Throws(Exception::class)
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): ColorGroup? {
        if (element == null) throw Exception("Null json")

        if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
            val colorInt = Color.parseColor(element.asString.getColorString())
            return ColorGroup(colorInt)
        }

        // Numbers and booleans are rejected here; arrays and JSON null fail at asJsonObject below
        // with Gson's IllegalStateException.
        if (element.isJsonPrimitive) {
            throw Exception("Color format not supported json")
        }

        val obj = element.asJsonObject
        val type = obj["type"]?.asString

        // The tag is checked before the bare color key, and an unknown tag falls through to the
        // untagged branches.
        when {
            type == "color" -> {
                val colorElement = obj["color"] ?: throw Exception("Missing 'color' for tagged color")
                return parseColorOrPair(colorElement)
            }
            type == "gradient" -> {
                Log.warn { "Gradient colors are not yet supported; falling back to the first stop's color" }
                val gradientElement = obj["gradient"]
                val fallback = parseGradientFallback(gradientElement)
                return fallback ?: ColorGroup.transparent
            }
            obj.has("color") -> {
                val colorElement = obj["color"]
                return parseColorOrPair(colorElement)
            }
            else -> {
                return parseColorPair(obj)
            }
        }
    }
}
