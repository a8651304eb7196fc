/*
 * Gson deserializer for ParsedPadding, which chooses between two variants by the keys present. A
 * nested "value" object yields a numeric Value built from "v" and "u". An "expression" element
 * yields an Expression wrapping a parsed tree. Every invalid input is reported through
 * ErrorReporter, which throws, so none of the null returns is ever reached.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.selbenix.common.GsonKt;
import fi.selbenix.common.appconfig.ErrorReporter;

import java.lang.reflect.Type;
import java.util.Objects;

public final class ParsedPaddingDeserializer implements JsonDeserializer<ParsedPadding> {

    @Override
    public ParsedPadding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null) {
            ErrorReporter.report("Can't parse null");
            return null;
        }

        if (context == null) {
            ErrorReporter.report("Context required");
            return null;
        }

        if (!(json instanceof JsonObject)) {
            ErrorReporter.report(ErrorMessages.of("Expected a JSON object for ParsedPadding, got ", json));
            return null;
        }

        JsonObject object = (JsonObject)json;
        // The "value" form is checked first, so an object carrying both "value" and "expression"
        // becomes a Value.
        JsonObject inner = GsonKt.objectWithName(object, "value");
        if (inner != null) {
            // A missing "v" deserializes to null, and the cast to a primitive double then throws.
            double v = (double)context.deserialize(inner.get("v"), double.class);
            SizeUnit u = (SizeUnit)context.deserialize(inner.get("u"), SizeUnit.class);
            return new ParsedPadding.Value(v, u);
        }

        JsonElement expression = object.get("expression");
        if (expression != null) {
            ExpressionTreeNode result = (ExpressionTreeNode)context.deserialize(expression, ExpressionTreeNode.class);
            // Rejects an expression element that the context deserializes to null, rather than
            // storing null in the padding.
            return new ParsedPadding.Expression(Objects.requireNonNull(result));
        }

        ErrorReporter.report(ErrorMessages.of("Unrecognized ParsedPadding type ", json));
        return null;
    }
}
