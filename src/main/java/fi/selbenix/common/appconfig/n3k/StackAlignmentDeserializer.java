/*
 * Gson deserializer that maps a JSON object to a StackAlignment by which key it contains. Only the
 * presence of a key matters; its value is never read. Invalid input is reported through
 * ErrorReporter, which throws.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.selbenix.common.appconfig.ErrorReporter;

import java.lang.reflect.Type;

public final class StackAlignmentDeserializer implements JsonDeserializer<StackAlignment> {
    @Override
    public StackAlignment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (context == null) {
            ErrorReporter.report("Context required");
            return null;
        }

        // A null element also fails this test, so null input is reported here rather than quietly
        // returned.
        if (!(json instanceof JsonObject)) {
            ErrorReporter.report(ErrorMessages.of("Expected a JSON object for StackAlignment, got ", json));
            return null;
        }

        JsonObject object = (JsonObject)json;
        // Keys are tested in a fixed order, so the first match wins. For example, {"b":1,"t":1}
        // gives TOP.
        if (object.get("t") != null) {
            return StackAlignment.TOP;
        } else if (object.get("m") != null) {
            return StackAlignment.MIDDLE;
        } else if (object.get("b") != null) {
            return StackAlignment.BOTTOM;
        } else if (object.get("fb") != null) {
            return StackAlignment.FIRST_BASELINE;
        } else if (object.get("lb") != null) {
            return StackAlignment.LAST_BASELINE;
        }

        ErrorReporter.report(ErrorMessages.of("Unrecognized StackAlignment value ", json));
        return null;
    }
}
