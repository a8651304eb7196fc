/*
 * Picks the ExpressionTreeAtom subtype by which key a JSON object has, checked in the order
 * number, n_u, string, ref. Because of this order, an object with both number and string becomes a
 * Number. Null input, a missing context, a non-object or an object with none of these keys is
 * reported and yields null.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import fi.selbenix.common.appconfig.ErrorReporter;

public final class ExpressionTreeAtomDeserializer implements JsonDeserializer<ExpressionTreeAtom> {
  public ExpressionTreeAtom deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (json == null) {
      ErrorReporter.report("Can\'t parse null");
      return null;
    } else if (context == null) {
      ErrorReporter.report("Context required");
      return null;
    } else if (!json.isJsonObject()) {
      ErrorReporter.report("Expected a JSON object");
      return null;
    } else {
      JsonObject obj = json.getAsJsonObject();
      Object atom;
      if (obj.has("number")) {
        // Number, String and Reference are read from the whole object, keys included; only
        // NumberAndUnit is read from the inner value under n_u.
        atom = context.deserialize(json, ExpressionTreeAtom.Number.class);
        return (ExpressionTreeAtom)atom;
      } else if (obj.has("n_u")) {
        atom = context.deserialize(obj.get("n_u"), ExpressionTreeAtom.NumberAndUnit.class);
        return (ExpressionTreeAtom)atom;
      } else if (obj.has("string")) {
        atom = context.deserialize(json, ExpressionTreeAtom.String.class);
        return (ExpressionTreeAtom)atom;
      } else if (obj.has("ref")) {
        atom = context.deserialize(json, ExpressionTreeAtom.Reference.class);
        return (ExpressionTreeAtom)atom;
      } else {
        ErrorReporter.report("Unsupported ExpressionTreeAtom format");
        return null;
      }
    }
  }
}
