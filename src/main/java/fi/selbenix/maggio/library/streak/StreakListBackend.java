package fi.selbenix.maggio.library.streak;

import kotlin.coroutines.Continuation;

import kotlinx.serialization.json.JsonObject;

public interface StreakListBackend {
    /**
     * Both methods are Kotlin suspend functions that take the continuation last.
     */
    Object load(StreakList list, Continuation continuation);

    Object put(StreakList list, String head, JsonObject value, Continuation continuation);
}
