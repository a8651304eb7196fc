/*
 * Contract for listing and setting shared-state keys and observing their changes.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;

public interface News4000SharedStateStore {
    List<String> getKeys();

    Flow<Unit> getSharedStateChanged();

    void set(String key);
}
