/*
 * Gson helpers that fetch a named member of a JsonObject as an array or an object, or read a
 * string out of an element. Most of them return null on a missing member or a wrong type, while
 * tryObjectWithName throws JsonParseException instead.
 */
package fi.selbenix.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import kotlin.jvm.internal.Intrinsics;

public final class GsonKt {
    private static final <T> T valueWithName(JsonObject jsonObject, String name) {
        jsonObject.get(name);
        Intrinsics.needClassReification();
        throw null;
    }

    /**
     * Returns null both when the member is absent and when it holds another JSON type; a JSON null
     * literal is a JsonNull, not a JsonArray, so it gives null too.
     */
    public static final JsonArray arrayWithName(JsonObject jsonObject, String name) {
        JsonElement jsonElement = jsonObject.get(name);
        if (jsonElement instanceof JsonArray) {
            return (JsonArray) jsonElement;
        }
        return null;
    }

    public static final JsonObject objectWithName(JsonObject jsonObject, String name) {
        JsonElement jsonElement = jsonObject.get(name);
        if (jsonElement instanceof JsonObject) {
            return (JsonObject) jsonElement;
        }
        return null;
    }

    /**
     * Checks for presence first, so a missing member and a member of the wrong type raise
     * different messages; a JSON null value takes the wrong-type path.
     */
    public static final JsonObject tryObjectWithName(JsonObject jsonObject, String name) {
        if (jsonObject.has(name)) {
            JsonElement jsonElement = jsonObject.get(name);
            JsonObject objectValue = jsonElement instanceof JsonObject ? (JsonObject) jsonElement : null;
            if (objectValue != null) {
                return objectValue;
            }
            throw new JsonParseException("Expected value with name " + name + " in " + jsonObject + " to be an object");
        }
        throw new JsonParseException("Expected to find array with name " + name + " in " + jsonObject);
    }

    /**
     * Input that is not a primitive, such as an object, an array, JsonNull or a null reference,
     * yields null.
     */
    public static final String getStringValueOrNull(JsonElement jsonElement) {
        JsonPrimitive jsonPrimitive = jsonElement instanceof JsonPrimitive ? (JsonPrimitive) jsonElement : null;
        if (jsonPrimitive != null) {
            return getStringValueOrNull(jsonPrimitive);
        }
        return null;
    }

    public static final String getStringValueOrNull(JsonPrimitive jsonPrimitive) {
        // Numbers and booleans are primitives too but give null here, so 42 gives null while "42"
        // gives "42".
        if (jsonPrimitive.isString()) {
            return jsonPrimitive.getAsString();
        }
        return null;
    }
}
