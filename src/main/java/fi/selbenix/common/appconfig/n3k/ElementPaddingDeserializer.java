/*
 * Decodes ElementPadding from an object tagged by one of three keys: "single" holds one padding,
 * "directional" holds "v" and "h", and "all" holds "t", "r", "b" and "l". Each inner padding goes
 * back through the context as ParsedPadding, so whatever adapter is registered for it applies.
 * Tags are tried in the order single, directional, all, and the first present wins.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fi.selbenix.common.GsonKt;

import java.lang.reflect.Type;
import java.util.Objects;

public final class ElementPaddingDeserializer implements JsonDeserializer<ElementPadding> {

    @Override
    public ElementPadding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null) {
            throw new JsonParseException("Can't parse null");
        } else if (context == null) {
            throw new JsonParseException("Context required");
        } else if (!(json instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for ElementPadding, got " + json);
        } else {
            JsonObject jsonObject = (JsonObject)json;
            JsonObject single;
            JsonObject directional;
            JsonObject all;
            // A null result for a tag moves on to the next form; when none match,
            // JsonParseException names the input.
            if ((single = GsonKt.objectWithName(jsonObject, "single")) != null) {
                ParsedPadding padding = (ParsedPadding)context.deserialize(single, ParsedPadding.class);
                return new ElementPadding.Single(Objects.requireNonNull(padding));
            } else if ((directional = GsonKt.objectWithName(jsonObject, "directional")) != null) {
                JsonObject vertical = GsonKt.tryObjectWithName(directional, "v");
                JsonObject horizontal = GsonKt.tryObjectWithName(directional, "h");
                // If a side deserializes to null, requireNonNull below throws NullPointerException
                // rather than JsonParseException.
                ParsedPadding verticalPadding = (ParsedPadding)context.deserialize(vertical, ParsedPadding.class);
                ParsedPadding horizontalPadding = (ParsedPadding)context.deserialize(horizontal, ParsedPadding.class);
                return new ElementPadding.Directional(Objects.requireNonNull(verticalPadding), Objects.requireNonNull(horizontalPadding));
            } else if ((all = GsonKt.objectWithName(jsonObject, "all")) != null) {
                // Sides are read top, right, bottom, left, and passed to AllSides in that same
                // order.
                ParsedPadding top = (ParsedPadding)context.deserialize(GsonKt.tryObjectWithName(all, "t"), ParsedPadding.class);
                ParsedPadding right = (ParsedPadding)context.deserialize(GsonKt.tryObjectWithName(all, "r"), ParsedPadding.class);
                ParsedPadding bottom = (ParsedPadding)context.deserialize(GsonKt.tryObjectWithName(all, "b"), ParsedPadding.class);
                ParsedPadding left = (ParsedPadding)context.deserialize(GsonKt.tryObjectWithName(all, "l"), ParsedPadding.class);
                return new ElementPadding.AllSides(Objects.requireNonNull(top), Objects.requireNonNull(right), Objects.requireNonNull(bottom), Objects.requireNonNull(left));
            } else {
                throw new JsonParseException("Unrecognized ElementPadding type " + json);
            }
        }
    }
}
