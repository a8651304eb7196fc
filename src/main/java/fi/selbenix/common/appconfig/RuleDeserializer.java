/*
 * Builds a tree of RemoteReporting rules from a JSON array of objects. Each object yields an
 * action, a matcher and, from an optional "filter_rules" array, child rules decoded by the same
 * method recursively. An unknown action throws IllegalArgumentException, and elements of the wrong
 * JSON type throw from Gson's accessors.
 */
package fi.selbenix.common.appconfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

final class RuleDeserializer implements JsonDeserializer<List<? extends RemoteReporting.Rule>> {
    @Override
    public List<RemoteReporting.Rule> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return filterRules(json);
    }

    private final List<RemoteReporting.Rule> filterRules(JsonElement json) {
        JsonArray jsonArray = json.getAsJsonArray();
        // The size lookup only sets the list's starting capacity; a non-object element makes
        // getAsJsonObject throw.
        List<JsonObject> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(jsonArray, 10));
        for (JsonElement element : jsonArray) {
            items.add(element.getAsJsonObject());
        }

        List<RemoteReporting.Rule> rules = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (JsonObject item : items) {
            RemoteReporting.Action action = action(item);
            RemoteReporting.Matcher matcher = matcher(item);
            List<RemoteReporting.Rule> childRules;
            // A "filter_rules" value that is not an array is ignored and gives no children rather
            // than an error.
            if (item.has("filter_rules") && item.get("filter_rules").isJsonArray()) {
                childRules = this.filterRules(item.get("filter_rules").getAsJsonArray());
            } else {
                childRules = CollectionsKt.emptyList();
            }

            rules.add(new RemoteReporting.Rule(action, matcher, childRules));
        }

        return rules;
    }

    private final RemoteReporting.Action action(JsonObject item) {
        // Lower-casing with Locale.ROOT makes the match case-insensitive, so "Enable" and "ENABLE"
        // both work; a missing "action" key makes get return null and throws NullPointerException.
        String action = item.get("action").getAsString().toLowerCase(Locale.ROOT);
        if (action.equals("enable")) {
            return RemoteReporting.Action.Enable.INSTANCE;
        }
        if (action.equals("disable")) {
            return RemoteReporting.Action.Disable.INSTANCE;
        }
        throw new IllegalArgumentException("Unknown action: " + item.get("action"));
    }

    /**
     * Keys are tried in a fixed priority: "all" set to true, then "context_key" (narrowed to a
     * key/value match when "context_value" is present), then "message_has_prefix". Example:
     * {"all": false, "context_key": "k"} gives ContextKey("k") because "all" is false.
     */
    private final RemoteReporting.Matcher matcher(JsonObject item) {
        if (item.has("all") && item.get("all").getAsBoolean()) {
            return RemoteReporting.Matcher.All.INSTANCE;
        }
        if (item.has("context_key")) {
            String contextKey = item.get("context_key").getAsString();
            if (item.has("context_value")) {
                return new RemoteReporting.Matcher.ContextKeyValue(Objects.requireNonNull(contextKey),
                        Objects.requireNonNull(item.get("context_value").getAsString()));
            }
            return new RemoteReporting.Matcher.ContextKey(Objects.requireNonNull(contextKey));
        }
        if (item.has("message_has_prefix")) {
            return new RemoteReporting.Matcher.MessagePrefix(Objects.requireNonNull(item.get("message_has_prefix").getAsString()));
        }
        // An object with none of the matcher keys gets None rather than an error.
        return RemoteReporting.Matcher.None.INSTANCE;
    }
}
