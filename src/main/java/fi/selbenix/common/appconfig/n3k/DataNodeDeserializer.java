/*
 * Builds a DataNode from a JSON object whose only recognized shape is {"fallbackImage": ...}. The
 * value under that key is deserialized as a FallbackImageNode and wrapped in
 * DataNode.FallbackImage. A missing context, a non-object or an object without that key is
 * reported via ErrorReporter and returns null.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import fi.selbenix.common.appconfig.ErrorReporter;

public final class DataNodeDeserializer implements JsonDeserializer<DataNode> {
  public DataNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (context == null) {
      ErrorReporter.report("Context required");
      return null;
    } else if (json instanceof JsonObject) {
      JsonObject dictionary = (JsonObject)json;
      JsonElement rawValue = dictionary.get("fallbackImage");
      // Other keys in the object are ignored once fallbackImage is present.
      if (rawValue != null) {
        FallbackImageNode node = context.deserialize(rawValue, FallbackImageNode.class);
        return new DataNode.FallbackImage(node);
      } else {
        ErrorReporter.report(ErrorMessages.of("Unrecognized DataNode type ", json));
        return null;
      }
    } else {
      ErrorReporter.report(ErrorMessages.of("Expected a JSON object for DataNode, got ", json));
      return null;
    }
  }
}
