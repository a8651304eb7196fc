package fi.selbenix.maggio.library.n4k;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.sp5;
import unnamed.sq5;

public final class News4000FeedInputKt {
    /* A copy of the object's entries with the given keys replaced or added. */
    static final Map<String, sp5> plus(sq5 object, Map<String, ? extends sp5> keysToPatch) {
        // Existing keys keep their position. New keys go at the end, following LinkedHashMap
        // insertion order.
        LinkedHashMap<String, sp5> result = new LinkedHashMap<>(object);

        result.putAll(keysToPatch);

        return result;
    }
}
