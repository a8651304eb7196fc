/*
 * Converts Guid values to and from JSON strings for Gson. Deserialization never returns null: a
 * null element or a string Guid cannot parse ends in IllegalStateException.
 */
package fi.selbenix.common.appconfig;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fi.selbenix.common.Guid;

import java.lang.reflect.Type;

public final class GuidParser implements JsonDeserializer<Guid>, JsonSerializer<Guid> {

    @Override
    public Guid deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json != null) {
            String guidString = json.getAsString();
            if (guidString != null) {
                // newGuid returning null means the string was not accepted as a Guid, which is
                // reported as "guid not valid".
                Guid guid = Guid.Companion.newGuid(guidString);
                if (guid != null) {
                    return guid;
                }
                throw new IllegalStateException("guid not valid");
            }
        }

        throw new IllegalStateException("could not get guid string");
    }

    @Override
    public JsonElement serialize(Guid src, Type typeOfSrc, JsonSerializationContext context) {
        // A null source produces a null element instead of a JSON string.
        return src != null ? (JsonElement)(new JsonPrimitive(src.toString())) : null;
    }
}
