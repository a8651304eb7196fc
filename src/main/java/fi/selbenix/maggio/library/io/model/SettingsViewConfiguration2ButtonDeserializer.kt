/*
 * Turns one JSON button object into a SettingsViewConfiguration2.Button, choosing the subtype from
 * its "type" string. Four known types are built in dedicated branches that each return. Any other
 * type, or a missing one, falls through to a generic path that yields a Simple button, a Custom
 * button carrying leftover fields, or a report. A required field that is absent ends parsing
 * through report.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.ButtonDisplayConfig

import java.lang.reflect.Type

internal class SettingsViewConfiguration2ButtonDeserializer : JsonDeserializer<SettingsViewConfiguration2.Button> {
    override fun deserialize(element: JsonElement, type: Type, context: JsonDeserializationContext): SettingsViewConfiguration2.Button? {
        val jsonObject = element.asJsonObject
        // userState is read once, before branching, so the branches below can share it.
        val userState = SettingsViewConfiguration2Kt.userState(jsonObject, context)
        // Only a string "type" reaches the when; an unmatched value leaves the let without
        // returning, and control continues at the generic path below.
        jsonObject.get("type")?.asString?.let { typeValue ->
            when (typeValue) {
                "login" -> {
                    // Login needs both signed_in and signed_out configs, and either one missing
                    // returns through report before the button is built.
                    val signedInConfig = jsonObject.get("signed_in")?.let {
                        context.deserialize<ButtonDisplayConfig>(it, ButtonDisplayConfig::class.java)
                    } ?: return report { "Missing field signed_in" }

                    val signedOutConfig = jsonObject.get("signed_out")?.let {
                        context.deserialize<ButtonDisplayConfig>(it, ButtonDisplayConfig::class.java)
                    } ?: return report { "Missing field signed_out" }

                    return SettingsViewConfiguration2.Button.Login(signedInConfig, signedOutConfig)
                }

                "delete_account" -> {
                    val displayConfig: ButtonDisplayConfig =
                        context.deserialize(jsonObject.get("display_config"), ButtonDisplayConfig::class.java)

                    val urlTemplate = jsonObject.get("url_template")?.asString
                        ?: return report { "Missing URL template" }

                    return SettingsViewConfiguration2.Button.DeleteAccount(displayConfig, urlTemplate, userState)
                }

                "external_url" -> {
                    val displayConfig: ButtonDisplayConfig =
                        context.deserialize(jsonObject.get("display_config"), ButtonDisplayConfig::class.java)

                    val url = jsonObject.get("url")?.asString ?: return report { "Missing url" }

                    return SettingsViewConfiguration2.Button.ExternalUrl(displayConfig, url, userState)
                }

                "html_asset" -> {
                    val displayConfig: ButtonDisplayConfig =
                        context.deserialize(jsonObject.get("display_config"), ButtonDisplayConfig::class.java)

                    val asset = jsonObject.get("asset")?.asString ?: return report { "Missing asset" }

                    return SettingsViewConfiguration2.Button.HtmlAsset(displayConfig, asset, userState)
                }
            }
        }

        // Reached only for types the when did not handle; display_config is deserialized before
        // the type is checked, so this happens even when type is missing.
        val typeString = jsonObject.get("type")?.asString
        val displayConfig: ButtonDisplayConfig =
            context.deserialize(jsonObject.get("display_config"), ButtonDisplayConfig::class.java)
        val simpleType = SettingsViewConfiguration2Kt.simpleButtonTypeOrNull(typeString)
        // Simple is tried first, so a type that simpleButtonTypeOrNull recognizes never becomes
        // Custom.
        if (simpleType != null) {
            return SettingsViewConfiguration2.Button.Simple(simpleType, displayConfig, userState)
        } else if (typeString != null) {
            // Every other top-level entry becomes extra data, and entries whose value
            // jsonElementToString maps to null are dropped; for
            // {"type":"x","display_config":{},"k":...}, the map holds k only if its value
            // converts.
            val extraData = jsonObject.entrySet().filter {
                !(it.key == "type" || it.key == "display_config" || it.key == "user_state")
            }.mapNotNull { (key, value) ->
                SettingsViewConfiguration2Kt.jsonElementToString(value)?.let { stringValue -> key to stringValue }
            }.toMap()

            return SettingsViewConfiguration2.Button.Custom(displayConfig, typeString, extraData, userState)
        }

        // Reached only when simpleType is null and the type is absent or not a string.
        return report { "Missing type" }
    }
}
