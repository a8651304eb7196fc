/*
 * Gson deserializer that picks a SettingsViewConfiguration2.UiText subtype from the object's
 * "type" field. Four type names are recognised, and each reads its own fields through the
 * deserialization context. The news cache state, static and version types share font, alignment,
 * text color and an optional vertical margin. Account carries two optional account statuses.
 * Static text without a text value is logged and returns null. A missing or unknown type is logged
 * and returns null.
 */
package fi.selbenix.maggio.library.io.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.common.appconfig.FontConfig;
import fi.selbenix.common.Log;

import java.lang.reflect.Type;

public final class SettingsViewConfiguration2UiTextDeserializer
      implements JsonDeserializer<SettingsViewConfiguration2.UiText> {
   public static final int $stable = 0;

   @Override
   public SettingsViewConfiguration2.UiText deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
      // The input must be a JSON object; Gson's getAsJsonObject throws for any other element.
      JsonObject jsonObject = json.getAsJsonObject();
      String uiTextType = null;
      JsonElement typeElement = jsonObject.get("type");
      if (typeElement != null) {
         uiTextType = typeElement.getAsString();
      }

      if (uiTextType != null) {
         switch (uiTextType) {
         case "news_cache_state": {
            // Font, alignment and text color go to the context even when the key is missing, so
            // Gson yields null for them. vertical_margin is checked explicitly before it is
            // deserialized.
            FontConfig font = (FontConfig) context.deserialize(jsonObject.get("font"), FontConfig.class);
            SettingsViewConfiguration2.Alignment alignment = (SettingsViewConfiguration2.Alignment) context.deserialize(
                  jsonObject.get("alignment"), SettingsViewConfiguration2.Alignment.class);
            ColorGroup textColor = (ColorGroup) context.deserialize(jsonObject.get("text_color"), ColorGroup.class);
            JsonElement marginElement = jsonObject.get("vertical_margin");
            SettingsViewConfiguration2.VerticalMargin verticalMargin = marginElement != null
                  ? (SettingsViewConfiguration2.VerticalMargin) context.deserialize(marginElement,
                  SettingsViewConfiguration2.VerticalMargin.class) : null;
            return new SettingsViewConfiguration2.UiText.NewsCacheState(font, alignment, textColor, verticalMargin);
         }
         // Either status may be missing and is then null; the Account is built even when both are
         // absent.
         case "account": {
            JsonElement signedInElement = jsonObject.get("signed_in");
            SettingsViewConfiguration2.AccountStatus signedIn = signedInElement != null
                  ? (SettingsViewConfiguration2.AccountStatus) context.deserialize(signedInElement,
                  SettingsViewConfiguration2.AccountStatus.class) : null;
            JsonElement signedOutElement = jsonObject.get("signed_out");
            SettingsViewConfiguration2.AccountStatus signedOut = signedOutElement != null
                  ? (SettingsViewConfiguration2.AccountStatus) context.deserialize(signedOutElement,
                  SettingsViewConfiguration2.AccountStatus.class) : null;
            return new SettingsViewConfiguration2.UiText.Account(signedIn, signedOut);
         }
         // Static is the only type with a required field: without a non-null "text" it falls
         // through to the warning and returns null. For example, {"type":"static"} gives null.
         case "static": {
            JsonElement textElement = jsonObject.get("text");
            if (textElement != null && !textElement.isJsonNull()) {
               String text = textElement.getAsString();
               if (text != null) {
                  FontConfig font = (FontConfig) context.deserialize(jsonObject.get("font"), FontConfig.class);
                  SettingsViewConfiguration2.Alignment alignment = (SettingsViewConfiguration2.Alignment) context.deserialize(
                        jsonObject.get("alignment"), SettingsViewConfiguration2.Alignment.class);
                  ColorGroup textColor = (ColorGroup) context.deserialize(jsonObject.get("text_color"), ColorGroup.class);
                  JsonElement marginElement = jsonObject.get("vertical_margin");
                  SettingsViewConfiguration2.VerticalMargin verticalMargin = marginElement != null
                        ? (SettingsViewConfiguration2.VerticalMargin) context.deserialize(marginElement,
                        SettingsViewConfiguration2.VerticalMargin.class) : null;
                  return new SettingsViewConfiguration2.UiText.Static(text, font, alignment, textColor, verticalMargin);
               }
            }

            Log.warn("Missing text");
            return null;
         }
         // Same styling fields as news_cache_state; this type carries no text field of its own.
         case "version": {
            FontConfig font = (FontConfig) context.deserialize(jsonObject.get("font"), FontConfig.class);
            SettingsViewConfiguration2.Alignment alignment = (SettingsViewConfiguration2.Alignment) context.deserialize(
                  jsonObject.get("alignment"), SettingsViewConfiguration2.Alignment.class);
            ColorGroup textColor = (ColorGroup) context.deserialize(jsonObject.get("text_color"), ColorGroup.class);
            JsonElement marginElement = jsonObject.get("vertical_margin");
            SettingsViewConfiguration2.VerticalMargin verticalMargin = marginElement != null
                  ? (SettingsViewConfiguration2.VerticalMargin) context.deserialize(marginElement,
                  SettingsViewConfiguration2.VerticalMargin.class) : null;
            return new SettingsViewConfiguration2.UiText.Version(font, alignment, textColor, verticalMargin);
         }
         default:
            break;
         }
      }

      // Reached when "type" is missing or unrecognised; a missing type logs "Unknown UiText type:
      // null". Returning null leaves a null UiText wherever Gson places this value.
      Log.warn("Unknown UiText type: " + uiTextType);
      return null;
   }
}
