package fi.selbenix.common;

import unnamed.sq5;

public final class JsonSerializationKt {
    /**
     * A key whose lookup returns null counts the same as a missing key.
     */
    public static final boolean has(sq5 jsonObject, String key) {
        return jsonObject.get(key) != null;
    }
}
