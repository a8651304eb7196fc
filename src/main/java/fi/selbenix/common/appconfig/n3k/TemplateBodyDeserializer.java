/*
 * Reads a template body from a JSON object, making a TextStyle body when a textStyle key is
 * present and otherwise an Expression body from an expression key. The expression value is handed
 * to the context as ExpressionTreeNode, so it is read by whatever adapter the context uses for
 * that type. Anything else is reported via ErrorReporter and returns null.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import fi.selbenix.common.appconfig.ErrorReporter;

public final class TemplateBodyDeserializer implements JsonDeserializer<TemplateBody> {
  public TemplateBody deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (context == null) {
      ErrorReporter.report("Context required");
      return null;
    } else if (json instanceof JsonObject) {
      JsonObject dictionary = (JsonObject)json;
      JsonElement rawValue = dictionary.get("textStyle");
      Object body;
      // textStyle is tested first, so an object with both keys becomes a TextStyle body and its
      // expression is ignored.
      if (rawValue != null) {
        body = context.deserialize(rawValue, TextStyleTemplate.class);
        return new TemplateBody.TextStyle((TextStyleTemplate)body);
      } else {
        rawValue = dictionary.get("expression");
        if (rawValue != null) {
          body = context.deserialize(rawValue, ExpressionTreeNode.class);
          return new TemplateBody.Expression((ExpressionTreeNode)body);
        } else {
          ErrorReporter.report(ErrorMessages.of("Unrecognized TemplateBody type ", json));
          return null;
        }
      }
    } else {
      ErrorReporter.report(ErrorMessages.of("Expected a JSON object for TemplateBody, got ", json));
      return null;
    }
  }
}
