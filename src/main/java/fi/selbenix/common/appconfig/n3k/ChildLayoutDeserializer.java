/*
 * Maps a ChildLayout JSON object to an enum constant by which key it contains: "lv" gives
 * LINEAR_VERTICAL and "fh" gives FLOW_HORIZONTAL, whatever the value. A null context, a
 * non-object, or an object with neither key throws JsonParseException.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class ChildLayoutDeserializer implements JsonDeserializer<ChildLayout> {

    @Override
    public ChildLayout deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (context == null) {
            throw new JsonParseException("Context required");
        } else if (!(json instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for ChildLayout, got " + json);
        } else if (((JsonObject)json).get("lv") != null) {
            return ChildLayout.LINEAR_VERTICAL;
        } else if (((JsonObject)json).get("fh") != null) {
            return ChildLayout.FLOW_HORIZONTAL;
        } else {
            throw new JsonParseException("Unrecognized ChildLayout value " + json);
        }
    }
}
