package fi.selbenix.maggio.library.n4k;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlin.jvm.internal.Intrinsics;

/**
 * In-memory store of the selected alternative per container. Entries keep insertion order, and the
 * change flow is read once so every getter call returns the same instance.
 */
public final class News4000InMemoryAlternativesStore implements News4000AlternativesStore {
    private final News4000ChangeSignal changed;
    private final Flow<Unit> selectionChanged;
    private final Map<String, String> selections = new LinkedHashMap();

    public News4000InMemoryAlternativesStore() {
        News4000ChangeSignal news4000ChangeSignal = new News4000ChangeSignal();
        this.changed = news4000ChangeSignal;
        this.selectionChanged = news4000ChangeSignal.getFlow();
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000AlternativesStore
    public Flow<Unit> getSelectionChanged() {
        return this.selectionChanged;
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000AlternativesStore
    public void removeAll() {
        this.selections.clear();
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000AlternativesStore
    public void select(String container, String target) {
        // put returns the previous target, or null if there was none. The signal fires only when
        // areEqual rejects the old and new pair, so re-selecting the same target stays quiet.
        if (!Intrinsics.areEqual(this.selections.put(container, target), target)) {
            this.changed.send();
        }
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000AlternativesStore
    public String selection(String container) {
        return this.selections.get(container);
    }
}
