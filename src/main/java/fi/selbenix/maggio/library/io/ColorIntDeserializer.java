/*
 * Gson deserializer that turns a color string into an Android color int and accepts values with or
 * without a leading '#'; any failure is logged and yields null.
 */
package fi.selbenix.maggio.library.io;

import android.graphics.Color;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fi.selbenix.common.Log;

import java.lang.reflect.Type;

import kotlin.text.StringsKt;

public final class ColorIntDeserializer implements JsonDeserializer<Integer> {
    public static final int $stable = 0;

    @Override
    public Integer deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            String color = jsonElement.getAsString();
            // For example, "ff0000" becomes "#ff0000" before parseColor reads it.
            if (!StringsKt.startsWith(color, "#", false)) {
                color = "#".concat(color);
            }
            return Integer.valueOf(Color.parseColor(color));
        } catch (Throwable e) {
            Log.warn(e);
            return null;
        }
    }
}
