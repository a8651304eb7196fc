/*
 * Decodes one step of a reference chain in an expression tree. The input object has one of the
 * keys "name", "index" or "call", tried in that order, whose value is an array [payload, optional
 * flag, next specifier]. The third element, when present, is decoded recursively through the
 * context, so a chain such as a name followed by an index and a call becomes nested specifiers.
 * Wrong shapes throw JsonParseException, and arrays shorter than two elements fail on get.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.collections.ArraysKt;

public final class ExpressionTreeReferenceSpecifierDeserializer implements JsonDeserializer<ExpressionTreeReferenceSpecifier> {

    @Override
    public ExpressionTreeReferenceSpecifier deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonArray jsonArray;
        if (json == null) {
            throw new JsonParseException("Can't parse null");
        } else if (context == null) {
            throw new JsonParseException("Context required");
        } else if (!json.isJsonObject()) {
            throw new JsonParseException("Expected a JSON object");
        } else {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("name")) {
                JsonElement value = jsonObject.get("name");
                if (!value.isJsonArray()) {
                    throw new JsonParseException("Expected a JSON array");
                } else {
                    jsonArray = value.getAsJsonArray();
                    // The payload is a plain string. Example: {"name": ["foo", true]} gives
                    // Name("foo", null, true), since the array has no third element.
                    String name = jsonArray.get(0).getAsString();
                    boolean optional = jsonArray.get(1).getAsBoolean();
                    return new ExpressionTreeReferenceSpecifier.Name(Objects.requireNonNull(name), optionalSpecifier(context, 2, jsonArray), optional);
                }
            } else if (jsonObject.has("index")) {
                JsonElement value = jsonObject.get("index");
                if (!value.isJsonArray()) {
                    throw new JsonParseException("Expected a JSON array");
                } else {
                    jsonArray = value.getAsJsonArray();
                    // The index is itself a full ExpressionTreeNode, decoded through the context
                    // with whatever adapter is registered for that type.
                    ExpressionTreeNode index = (ExpressionTreeNode)context.deserialize(jsonArray.get(0), ExpressionTreeNode.class);
                    boolean optional = jsonArray.get(1).getAsBoolean();
                    return new ExpressionTreeReferenceSpecifier.Index(Objects.requireNonNull(index), optionalSpecifier(context, 2, jsonArray), optional);
                }
            } else if (jsonObject.has("call")) {
                JsonElement value = jsonObject.get("call");
                if (!value.isJsonArray()) {
                    throw new JsonParseException("Expected a JSON array");
                } else {
                    jsonArray = value.getAsJsonArray();
                    // Arguments are read as an ExpressionTreeNode array, then copied into an
                    // ArrayList for the Call.
                    ExpressionTreeNode[] arguments = (ExpressionTreeNode[])context.deserialize(jsonArray.get(0), ExpressionTreeNode[].class);
                    ArrayList<ExpressionTreeNode> argumentList = new ArrayList<>(ArraysKt.toList(arguments));
                    boolean optional = jsonArray.get(1).getAsBoolean();
                    return new ExpressionTreeReferenceSpecifier.Call(argumentList, optionalSpecifier(context, 2, jsonArray), optional);
                }
            } else {
                throw new JsonParseException("Unrecognized ExpressionTreeReferenceSpecifier type");
            }
        }
    }

    /**
     * Returns null when the array has no element at index, which ends the chain. Example: a
     * two-element array with index 2 gives null; a three-element array decodes element 2, which
     * may hold its own third element, so recursion stops at the first two-element array.
     */
    private static final ExpressionTreeReferenceSpecifier optionalSpecifier(JsonDeserializationContext context, int index, JsonArray jsonArray) {
        if (jsonArray.size() > index) {
            JsonElement element = jsonArray.get(index);
            return (ExpressionTreeReferenceSpecifier)context.deserialize(element, ExpressionTreeReferenceSpecifier.class);
        } else {
            return null;
        }
    }
}
