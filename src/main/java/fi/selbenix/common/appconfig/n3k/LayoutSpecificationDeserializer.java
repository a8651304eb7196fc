/*
 * Gson deserializer that builds a LayoutSpecification from one JSON object, delegating each field
 * to the deserialization context so that the types nested inside it are parsed by their own
 * adapters. Most failures end in a logged null return rather than an exception: a non-object
 * input, a false "enable" flag, and any exception thrown while reading or converting the fields. A
 * null context is the exception, because it is reported by throwing. Callers therefore cannot tell
 * a disabled specification from a broken one by the result alone.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import fi.selbenix.common.Log;
import fi.selbenix.common.appconfig.ErrorReporter;

import java.lang.reflect.Type;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class LayoutSpecificationDeserializer implements JsonDeserializer<LayoutSpecification> {

    @SuppressWarnings("unchecked")
    @Override
    public LayoutSpecification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A null element quietly yields null here, whereas the padding and alignment deserializers
        // report it as an error.
        if (json == null) return null;
        if (context == null) {
            // report always throws, so this return is never reached. The throw happens outside the
            // try below, so it reaches the caller instead of being logged.
            ErrorReporter.report("Context must not be null");
            return null;
        }

        // A wrong JSON shape is only logged, not thrown, so the whole specification becomes null.
        if (!(json instanceof JsonObject)) {
            Log.error("Expected a JSON object for LayoutSepcification, got " + json);
            return null;
        }

        try {
            JsonObject object = json.getAsJsonObject();
            // If the deserialized value is null, unboxing it throws. The catch below turns that
            // into a null return.
            boolean enable = (Boolean)context.deserialize(object.get("enable"), boolean.class);
            // Disabling short-circuits before any other field is read, so invalid layout data is
            // never checked when enable is false.
            if (!enable) {
                Log.info("LayoutSpecification.enable was false, returning null");
                return null;
            }
            ItemLayout[] articleLayouts =
                    context.deserialize(object.get("articleLayouts"), ItemLayout[].class);
            FragmentLayout[] fragmentLayouts =
                    context.deserialize(object.get("fragmentLayouts"), FragmentLayout[].class);
            ExpressionTreeNode ignoreArticles =
                    context.deserialize(object.get("ignoreArticles"), ExpressionTreeNode.class);
            ItemLayout[] titleLayouts =
                    context.deserialize(object.get("titleLayouts"), ItemLayout[].class);
            ItemLayout[] bannerLayouts =
                    context.deserialize(object.get("bannerLayouts"), ItemLayout[].class);
            LayoutColor[] colors =
                    context.deserialize(object.get("colors"), LayoutColor[].class);
            FontFamily[] fonts =
                    context.deserialize(object.get("fonts"), FontFamily[].class);
            java.util.HashMap<String, TextStyle> textStyles =
                    context.deserialize(object.get("textStyles"), new TypeToken<java.util.HashMap<String, TextStyle>>() { }.getType());
            java.util.HashMap<String, java.util.ArrayList<ConditionalDateFormat>> conditionalDateFormats =
                    context.deserialize(object.get("conditionalDateFormats"), new TypeToken<java.util.HashMap<String, java.util.ArrayList<ConditionalDateFormat>>>() { }.getType());
            ScreenLayout[] screenLayouts =
                    context.deserialize(object.get("screenLayouts"), ScreenLayout[].class);
            ConditionalBindings[] bindings =
                    context.deserialize(object.get("bindings"), ConditionalBindings[].class);
            LayoutModifiers modifiers =
                    context.deserialize(object.get("layoutModifiers"), LayoutModifiers.class);
            java.util.ArrayList<java.util.HashMap<String, Template>> templates =
                    context.deserialize(object.get("templates"), new TypeToken<java.util.ArrayList<java.util.HashMap<java.lang.String,Template>>>() { }.getType());

            // Kotlin's toList and toMap reject a null receiver, so a missing array, textStyles or
            // templates field throws and ends in the catch. In contrast, ignoreArticles,
            // conditionalDateFormats and modifiers are passed through as they are and may be null.
            return new LayoutSpecification(
                enable,
                ArraysKt.toList(articleLayouts),
                ArraysKt.toList(fragmentLayouts),
                ignoreArticles,
                ArraysKt.toList(titleLayouts),
                ArraysKt.toList(bannerLayouts),
                ArraysKt.toList(colors),
                ArraysKt.toList(fonts),
                MapsKt.toMap(textStyles),
                conditionalDateFormats,
                ArraysKt.toList(screenLayouts),
                ArraysKt.toList(bindings),
                modifiers,
                CollectionsKt.toList(templates)
            );
        } catch (Exception e) {
            // Catches any exception raised while reading the fields or building the result,
            // including those thrown by nested adapters. The error is logged and null is returned.
            Log.warn("Caught an error parsing LayoutSpecification");
            Log.warn(e);
            return null;
        }
    }
}
