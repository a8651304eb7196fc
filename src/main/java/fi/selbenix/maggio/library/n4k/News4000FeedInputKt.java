package fi.selbenix.maggio.library.n4k;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

public final class News4000FeedInputKt {
    /* A copy of the object's entries with the given keys replaced or added. */
    static final Map<String, JsonElement> plus(JsonObject object, Map<String, ? extends JsonElement> keysToPatch) {
        // Existing keys keep their position. New keys go at the end, following LinkedHashMap
        // insertion order.
        LinkedHashMap<String, JsonElement> result = new LinkedHashMap<>(object);

        result.putAll(keysToPatch);

        return result;
    }
}
