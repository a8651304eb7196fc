/*
 * Records shared-state keys in memory, in the order they were first set, and signals on the change
 * flow only when a key is new. Keys are never removed here, so the set only grows.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlin.collections.CollectionsKt;

public final class News4000InMemorySharedStateStore implements News4000SharedStateStore {
    private final News4000ChangeSignal changed;
    private final Set<String> setKeys = new LinkedHashSet();
    private final Flow<Unit> sharedStateChanged;

    public News4000InMemorySharedStateStore() {
        News4000ChangeSignal news4000ChangeSignal = new News4000ChangeSignal();
        this.changed = news4000ChangeSignal;
        this.sharedStateChanged = news4000ChangeSignal.getFlow();
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000SharedStateStore
    public List<String> getKeys() {
        // Returns a list copy, so later sets do not change a list already handed out.
        return CollectionsKt.toList(this.setKeys);
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000SharedStateStore
    public Flow<Unit> getSharedStateChanged() {
        return this.sharedStateChanged;
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000SharedStateStore
    public void set(String key) {
        // add returns false for a key already present, so setting it again sends no signal.
        if (this.setKeys.add(key)) {
            this.changed.send();
        }
    }
}
