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

/**
 * Returns null instead of throwing when the root is not an object or has no "items" array.
 */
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
        JsonObject jsonObject2 = jsonObject;
        // A non-object root is logged and yields null, not a partial config.
        if (jsonObject2 == null) {
            return null;
        }
        try {
            jsonArray = jsonObject2.getAsJsonArray("items");
        } catch (Throwable th2) {
            Log.warn(th2);
            jsonArray = null;
        }
        JsonArray jsonArray2 = jsonArray;
        // An absent "items" key also ends here, as well as a value that could not be read as an
        // array.
        if (jsonArray2 == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        // Non-object items are skipped without logging, as are items whose "type" matches neither
        // "button" nor "text". The rest keep their order. An empty array gives a config with no
        // items.
        for (JsonElement jsonElement : jsonArray2) {
            Object obj = null;
            if (jsonElement instanceof JsonObject) {
                JsonElement jsonElement2 = ((JsonObject) jsonElement).get("type");
                String asString = jsonElement2 != null ? jsonElement2.getAsString() : null;
                if (Intrinsics.areEqual(asString, "button")) {
                    Object deserialize = context.deserialize(jsonElement, SettingsDevelopmentScreenConfig.Item.Button.class);
                    obj = deserialize;
                } else if (Intrinsics.areEqual(asString, "text")) {
                    Object deserialize2 = context.deserialize(jsonElement, SettingsDevelopmentScreenConfig.Item.Text.class);
                    obj = deserialize2;
                }
            }
            SettingsDevelopmentScreenConfig.Item item = (SettingsDevelopmentScreenConfig.Item) obj;
            if (item != null) {
                arrayList.add(item);
            }
        }
        return new SettingsDevelopmentScreenConfig(arrayList);
    }
}
