package fi.selbenix.maggio.library.streak;

import kotlin.coroutines.Continuation;

import unnamed.StreakListValue;

public interface StreakListBackend {
    /**
     * Both methods are Kotlin suspend functions that take the continuation last.
     */
    Object load(StreakList list, Continuation continuation);

    Object put(StreakList list, String head, StreakListValue value, Continuation continuation);
}
