/*
 * Gson deserializer that turns a JSON array into a list of SettingsViewConfiguration2.Button by
 * handing each element to the context. LIST_TYPE gives the parameterized List type to register it
 * under.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SettingsViewConfiguration2ButtonListDeserializer : JsonDeserializer<List<SettingsViewConfiguration2.Button>> {
    companion object {
        @JvmField
        val LIST_TYPE: Type =
            TypeToken.getParameterized(
                List::class.java,
                SettingsViewConfiguration2.Button::class.java,
            ).type
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): List<SettingsViewConfiguration2.Button> {
        // asJsonArray throws if the element is not an array; elements that deserialize to null,
        // such as JSON nulls, are dropped.
        return json.asJsonArray.mapNotNull { jsonElement ->
            context.deserialize<SettingsViewConfiguration2.Button>(
                jsonElement,
                SettingsViewConfiguration2.Button::class.java,
            )
        }
    }
}
