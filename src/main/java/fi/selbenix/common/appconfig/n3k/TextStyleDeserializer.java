package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import unnamed.i50;
import unnamed.qp5;

public final class TextStyleDeserializer implements JsonDeserializer<TextStyle> {
    @Override
    public TextStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (context == null) {
            i50.a("Context required");
            return null;
        }

        if (!(json instanceof JsonObject)) {
            i50.a(qp5.a("Expected a JSON object for TextStyle, got ", json));
            return null;
        }

        // A "value" key takes precedence, and "expr" is read only when "value" is absent.
        JsonElement valueJson = ((JsonObject) json).get("value");

        if (valueJson != null) {
            Object deserialize = context.deserialize(valueJson, TextStyleValue.class);
            // getClass() throws NullPointerException if the nested deserialization returned null,
            // so a null is never wrapped.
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

        // An object with neither key falls through to here. Every failure path returns null after
        // calling i50.a, so callers must handle null.
        i50.a(qp5.a("Unrecognized TextStyle value ", json));

        return null;
    }
}
