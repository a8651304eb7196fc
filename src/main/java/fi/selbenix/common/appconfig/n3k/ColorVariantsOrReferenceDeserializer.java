/*
 * Turns a JSON object into either a Value holding ColorVariants (key "value") or a Ref holding a
 * list of reference strings (key "ref"). Malformed input is reported through ErrorReporter and
 * yields null instead of an exception.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.selbenix.common.GsonKt;

import java.lang.reflect.Type;
import java.util.ArrayList;

import fi.selbenix.common.appconfig.ErrorReporter;
import kotlin.collections.CollectionsKt;

public final class ColorVariantsOrReferenceDeserializer implements JsonDeserializer<ColorVariantsOrReference> {
  public ColorVariantsOrReference deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (context == null) {
      ErrorReporter.report("Context required");
      return null;
    } else if (json instanceof JsonObject) {
      JsonObject dictionary = (JsonObject)json;
      JsonElement rawValue = dictionary.get("value");
      // "value" wins when both keys exist. The key still counts when it holds JSON null, because
      // JsonObject.get returns JsonNull rather than null for it.
      if (rawValue != null) {
        ColorVariants variants = context.deserialize(rawValue, ColorVariants.class);
        return new ColorVariantsOrReference.Value(variants);
      } else {
        Iterable refs = GsonKt.arrayWithName(dictionary, "ref");
        if (refs == null) {
          ErrorReporter.report(ErrorMessages.of("Unrecognized ColorVariantsOrReference value ", json));
          return null;
        } else {
          // The initial capacity is the element count when refs is a collection, otherwise 10.
          ArrayList<String> references = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(refs, 10));

          for (JsonElement ref : (Iterable<JsonElement>)refs) {
            String reference = GsonKt.getStringValueOrNull(ref);
            // If getStringValueOrNull gives null for any element, the whole list is rejected: the
            // elements already collected are discarded and null is returned.
            if (reference == null) {
              ErrorReporter.report(ErrorMessages.of("ColorReference values must be strings, was ", ref));
              return null;
            }

            references.add(reference);
          }

          return new ColorVariantsOrReference.Ref(references);
        }
      }
    } else {
      ErrorReporter.report(ErrorMessages.of("Expected a JSON object for ColorVariantsOrReference, got ", json));
      return null;
    }
  }
}
