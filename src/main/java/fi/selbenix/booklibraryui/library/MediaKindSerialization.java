/*
 * Stores MediaKind in JSON for Gson as the constant's ordinal number. serialize writes the
 * ordinal, and deserialize uses the stored number as an index into MediaKind.values().
 */
package fi.selbenix.booklibraryui.library;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fi.selbenix.booklibraryui.feed.MediaKind;

import java.lang.reflect.Type;

public final class MediaKindSerialization implements JsonDeserializer<MediaKind>,
        JsonSerializer<MediaKind> {
    @Override
    public JsonElement serialize(MediaKind src, Type typeOfSrc, JsonSerializationContext context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(src,
                "src");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(typeOfSrc,
                "typeOfSrc");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context,
                "context");
        // Ordinals follow declaration order, so reordering or inserting constants changes what
        // stored numbers mean.
        Number number = (Number)(src.ordinal());
        return (JsonElement)(new JsonPrimitive(number));
    }

    @Override
    public MediaKind deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonPrimitive primitive;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json,
                "json");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(typeOfT,
                "typeOfT");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context,
                "context");
        // Non-numeric input, such as a string or an object, falls back to BOOK; a number outside
        // the range of values() makes the array index throw.
        return json instanceof JsonPrimitive
                && (primitive = (JsonPrimitive)json).isNumber()
                ? MediaKind.values()[primitive.getAsInt()] : MediaKind.BOOK;
    }
}
