/*
 * Reads an expression tree node. An object with the key "atom" becomes an Atom. An object with the
 * key "operation" becomes a binary Operation whose two operands are read recursively through the
 * context as ExpressionTreeNode. Top-level shape errors are reported via ErrorReporter and return
 * null, while a malformed operation body throws JsonParseException.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Objects;

import fi.selbenix.common.appconfig.ErrorReporter;

public final class ExpressionTreeNodeDeserializer implements JsonDeserializer<ExpressionTreeNode> {
  public ExpressionTreeNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (context == null) {
      ErrorReporter.report("Context required");
      return null;
    } else if (json instanceof JsonObject) {
      JsonObject dictionary = (JsonObject)json;
      if (dictionary.has("atom")) {
        // The whole object, not the value under atom, is passed to the Atom type. Since atom is
        // checked before operation, an object with both keys becomes an Atom.
        Object atom = context.deserialize(json, ExpressionTreeNode.Atom.class);
        return (ExpressionTreeNode)atom;
      } else {
        if (dictionary.has("operation")) {
          JsonElement operation = dictionary.get("operation");
          if (operation.isJsonObject()) {
            JsonObject obj = operation.getAsJsonObject();
            // An accepted shape is {"operation": {"operator": "ADDITION", "operands": [{"atom":
            // ...}, {"atom": ...}]}}.
            if (obj.has("operator") && obj.has("operands")) {
              ExpressionOperator operator = context.deserialize(obj.get("operator"), ExpressionOperator.class);
              JsonElement operands = obj.get("operands");
              if (!operands.isJsonArray()) {
                ErrorReporter.report(ErrorMessages.of("Expected an array of operands, got ", operands));
                return null;
              } else {
                JsonArray array = operands.getAsJsonArray();
                // Operands beyond the first two are ignored, so [x, y, z] uses x and y; a single
                // operand throws.
                if (array.size() < 2) {
                  throw new JsonParseException("Expected two operands, got " + array);
                } else {
                  ExpressionTreeNode lhs = context.deserialize(array.get(0), ExpressionTreeNode.class);
                  ExpressionTreeNode rhs = context.deserialize(array.get(1), ExpressionTreeNode.class);
                  // requireNonNull throws NullPointerException when the operator or either operand
                  // deserializes to null, for example a nested node that was reported and returned
                  // null.
                  return new ExpressionTreeNode.Operation(Objects.requireNonNull(operator), Objects.requireNonNull(lhs), Objects.requireNonNull(rhs));
                }
              }
            } else {
              throw new JsonParseException("Expected operator and operands for operation " + obj);
            }
          } else {
            ErrorReporter.report("Expected a JSON object for operation");
            return null;
          }
        } else {
          ErrorReporter.report("Unrecognized ExpressionTreeNode type");
          return null;
        }
      }
    } else {
      String message = ErrorMessages.of("Expected a JSON object for ExpressionTreeNode, got ", json);
      ErrorReporter.report(message);
      return null;
    }
  }
}
