/*
 * Remote storage of streak lists: load fetches one list's items and put writes a JSON value under
 * a head string; both are compiled suspend functions.
 */
package fi.selbenix.maggio.library.streak;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.serialization.json.JsonObject;

public interface StreakListBackend {
    Object load(StreakList list, Continuation<? super StreakBackendResult<? extends List<StreakRemoteItem>>> continuation);

    Object put(StreakList list, String head, JsonObject value, Continuation<? super StreakBackendResult<Unit>> continuation);
}
