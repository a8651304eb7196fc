/*
 * Turns a JSON object into a TextStyle. A "value" member becomes a TextStyle.Value built from a
 * TextStyleValue, and otherwise an "expr" member becomes a TextStyle.Expression built from an
 * ExpressionTreeNode. Any other input is reported through ErrorReporter and yields null.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import fi.selbenix.common.appconfig.ErrorReporter;

public final class TextStyleDeserializer implements JsonDeserializer<TextStyle> {
    @Override
    public TextStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (context == null) {
            ErrorReporter.report("Context required");
            return null;
        }

        if (!(json instanceof JsonObject)) {
            ErrorReporter.report(ErrorMessages.of("Expected a JSON object for TextStyle, got ", json));
            return null;
        }

        JsonElement valueJson = ((JsonObject) json).get("value");

        // When both members are present, "value" is used and "expr" is never read.
        if (valueJson != null) {
            Object deserialize = context.deserialize(valueJson, TextStyleValue.class);
            // getClass() throws if the nested deserialization returned null, so a null never
            // reaches the cast or the TextStyle.
            deserialize.getClass();
            TextStyleValue textStyle = (TextStyleValue) deserialize;

            return new TextStyle.Value(textStyle);
        }

        JsonElement expressionJson = ((JsonObject) json).get("expr");

        if (expressionJson != null) {
            Object deserialize = context.deserialize(expressionJson, ExpressionTreeNode.class);
            deserialize.getClass();
            ExpressionTreeNode expr = (ExpressionTreeNode) deserialize;

            return new TextStyle.Expression(expr);
        }

        ErrorReporter.report(ErrorMessages.of("Unrecognized TextStyle value ", json));

        return null;
    }
}
