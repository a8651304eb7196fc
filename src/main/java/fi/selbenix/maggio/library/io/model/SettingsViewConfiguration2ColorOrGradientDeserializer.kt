/*
 * Reads a background that is either a solid ColorGroup or a themed linear gradient. A "type" tag
 * selects the form, and an untagged object is read whole as a ColorGroup. Gradient parsing
 * descends from the theme split to the gradient and then to its stops and points. Any helper that
 * returns null makes the whole result null.
 */
package fi.selbenix.maggio.library.io.model

import android.graphics.Color

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.getColorString

import java.lang.reflect.Type

internal class SettingsViewConfiguration2ColorOrGradientDeserializer : JsonDeserializer<SettingsViewConfiguration2.ColorOrGradient> {

    override fun deserialize(element: JsonElement, type: Type, context: JsonDeserializationContext): SettingsViewConfiguration2.ColorOrGradient? {
        val jsonObject = element.asJsonObject
        val typeString = jsonObject.get("type")?.asString
        return when {
            typeString == "color" -> {
                val color = jsonObject.get("color")?.let {
                    context.deserialize<ColorGroup>(it, ColorGroup::class.java)
                } ?: return report { "Missing 'color' for tagged color" }

                SettingsViewConfiguration2.ColorOrGradient.Solid(color)
            }

            typeString == "gradient" -> {
                val gradientUntyped = jsonObject.get("gradient")?.takeIf { it.isJsonObject }?.asJsonObject
                    ?: return report { "Missing 'gradient' for tagged gradient" }

                // A null from parseGradientByTheme is passed on directly, because every null it
                // produces comes from a report call further down.
                val gradient = parseGradientByTheme(gradientUntyped) ?: return null
                SettingsViewConfiguration2.ColorOrGradient.Gradient(gradient)
            }

            // Without a tag the object itself is the color, so its fields are deserialized as a
            // ColorGroup.
            typeString == null -> {
                SettingsViewConfiguration2.ColorOrGradient.Solid(context.deserialize(jsonObject, ColorGroup::class.java))
            }

            else -> report { "Unknown color/gradient type: $typeString" }
        }
    }

    private fun parseGradientByTheme(jsonObject: JsonObject): SettingsViewConfiguration2.GradientByTheme? {
        // "single" wins when present and serves both themes; light and dark are consulted only
        // when it is absent.
        jsonObject.get("single")?.let { single ->
            return SettingsViewConfiguration2.GradientByTheme.single(parseLinearGradient(single) ?: return null)
        }

        val light = jsonObject.get("light") ?: return report { "Gradient missing 'single' or 'light'" }
        val dark = jsonObject.get("dark") ?: return report { "Gradient missing 'single' or 'dark'" }
        return SettingsViewConfiguration2.GradientByTheme(parseLinearGradient(light) ?: return null, parseLinearGradient(dark) ?: return null)
    }

    private fun parseLinearGradient(element: JsonElement): SettingsViewConfiguration2.LinearGradient? {
        val gradientObject =
            element.takeIf { it.isJsonObject }?.asJsonObject ?: return report { "Gradient value is not an object" }

        // The gradient's type is optional, but when it is given it must be "linear".
        gradientObject.get("type")?.asString?.let { typeValue ->
            if (typeValue != "linear") {
                return report { "Unsupported gradient type: $typeValue" }
            }
        }

        val stopsArray = gradientObject.getAsJsonArray("stops") ?: return report { "Gradient missing 'stops'" }
        // map is inline, so a return inside the lambda leaves parseLinearGradient itself: one stop
        // missing color or location discards the whole gradient.
        val stops = stopsArray.map { stopElement ->
            val stopObject = stopElement.asJsonObject
            val colorValue = stopObject.get("color")?.asString ?: return report { "Gradient stop missing 'color'" }
            // getColorString converts the raw value first; Color.parseColor throws
            // IllegalArgumentException for strings it cannot parse, so a bad color throws instead
            // of reporting.
            val colorInt = Color.parseColor(getColorString(colorValue))
            val location = stopObject.get("location")?.asFloat ?: return report { "Gradient stop missing 'location'" }
            SettingsViewConfiguration2.GradientStop(colorInt, location)
        }

        // Both points are parsed before either is checked, so when both are missing, each gets its
        // own report.
        val start = parseNormalizedPoint(gradientObject.get("start"))
        val end = parseNormalizedPoint(gradientObject.get("end"))
        return SettingsViewConfiguration2.LinearGradient(start ?: return null, end ?: return null, stops)
    }

    private fun parseNormalizedPoint(element: JsonElement?): SettingsViewConfiguration2.NormalizedPoint? {
        // A missing point (null element) and a non-object point take the same report path.
        val pointObject = element?.takeIf { it.isJsonObject }?.asJsonObject ?: return report { "Gradient point is not an object" }
        val x = pointObject.get("x")?.asFloat ?: return report { "Gradient point missing 'x'" }
        val y = pointObject.get("y")?.asFloat ?: return report { "Gradient point missing 'y'" }
        return SettingsViewConfiguration2.NormalizedPoint(x, y)
    }
}
