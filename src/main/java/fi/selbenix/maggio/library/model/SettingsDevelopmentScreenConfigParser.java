/*
 * Gson deserializer that builds a SettingsDevelopmentScreenConfig from an object holding an
 * "items" array. Each element's "type" field selects the Button or Text item class, and the
 * context deserializes the element into that class. Malformed input degrades rather than fails: a
 * non-object root, or a missing or non-array "items", is logged where an exception occurs and
 * yields null.
 */
package fi.selbenix.maggio.library.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.selbenix.common.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsDevelopmentScreenConfigParser implements JsonDeserializer<SettingsDevelopmentScreenConfig> {
    public static final int $stable = 0;

    @Override
    public SettingsDevelopmentScreenConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonArray jsonArray;
        JsonObject jsonObject = null;
        try {
            jsonObject = json.getAsJsonObject();
        } catch (Throwable th) {
            Log.warn(th);
        }
        if (jsonObject == null) {
            return null;
        }
        try {
            // getAsJsonArray returns null when "items" is absent and throws when it is present but
            // not an array; both cases lead to a null result.
            jsonArray = jsonObject.getAsJsonArray("items");
        } catch (Throwable th) {
            Log.warn(th);
            jsonArray = null;
        }
        if (jsonArray == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        for (JsonElement jsonElement : jsonArray) {
            Object obj = null;
            // Non-object elements and unknown or missing types leave obj null, so they are skipped
            // without failing the whole list.
            if (jsonElement instanceof JsonObject) {
                JsonElement typeElement = ((JsonObject) jsonElement).get("type");
                String type = typeElement != null ? typeElement.getAsString() : null;
                if (Intrinsics.areEqual(type, "button")) {
                    obj = context.deserialize(jsonElement, SettingsDevelopmentScreenConfig.Item.Button.class);
                } else if (Intrinsics.areEqual(type, "text")) {
                    obj = context.deserialize(jsonElement, SettingsDevelopmentScreenConfig.Item.Text.class);
                }
            }
            SettingsDevelopmentScreenConfig.Item item = (SettingsDevelopmentScreenConfig.Item) obj;
            if (item != null) {
                items.add(item);
            }
        }
        return new SettingsDevelopmentScreenConfig(items);
    }
}
