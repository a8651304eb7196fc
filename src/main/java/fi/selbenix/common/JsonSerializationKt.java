/*
 * Tests key presence in a kotlinx JsonObject; a key holding JsonNull still counts as present.
 */
package fi.selbenix.common;

import kotlinx.serialization.json.JsonObject;

public final class JsonSerializationKt {
    public static final boolean has(JsonObject jsonObject, String key) {
        return jsonObject.get(key) != null;
    }
}
