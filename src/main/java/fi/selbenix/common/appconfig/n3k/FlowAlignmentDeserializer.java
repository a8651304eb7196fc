/*
 * Reads FlowAlignment from an object in which a "c" key, whatever its value, selects CENTER. That
 * is the only accepted form, and a null context, a non-object or any other key throws
 * JsonParseException.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class FlowAlignmentDeserializer implements JsonDeserializer<FlowAlignment> {

    @Override
    public FlowAlignment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (context == null) {
            throw new JsonParseException("Context required");
        } else if (!(json instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for FlowAlignment, got " + json);
        } else if (((JsonObject)json).get("c") != null) {
            return FlowAlignment.CENTER;
        } else {
            throw new JsonParseException("Unrecognized FlowAlignment value " + json);
        }
    }
}
