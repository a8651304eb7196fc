/*
 * Tracks whether content is READY, WAITING or FAILED and publishes each change in two ways: to
 * registered callbacks and to a StateFlow. Both start at WAITING. Each of the three on... methods
 * sets the state and then notifies, callbacks first and the flow second.
 */
package fi.selbenix.booklibraryui;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ContentState {
    private State state = State.WAITING;
    /**
     * The LinkedHashSet keeps callbacks in registration order and ignores a second add of the same
     * instance.
     */
    private final Set<Function1<? super State, Unit>> listeners = new LinkedHashSet<>();
    private final MutableStateFlow<State> mutableContentStateFlow = StateFlowKt.MutableStateFlow(State.WAITING);
    /**
     * This read-only view is what getContentStateFlow hands out, so outside code cannot set the
     * state.
     */
    private final StateFlow<State> contentStateFlow = FlowKt.asStateFlow(this.mutableContentStateFlow);

    public enum State {
        READY,
        WAITING,
        FAILED;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    private final void notifyListeners() {
        // Iterates over a copy, so a callback that adds or removes listeners while being notified
        // does not disturb the loop; iterating the LinkedHashSet directly would throw
        // ConcurrentModificationException.
        Iterator it = CollectionsKt.toSet(this.listeners).iterator();
        while (it.hasNext()) {
            ((Function1) it.next()).invoke(this.state);
        }
        // Callbacks run on every call, even when the state is unchanged, but the StateFlow ignores
        // a value equal to its current one, so collectors see only real changes.
        this.mutableContentStateFlow.setValue(this.state);
    }

    public final void addListener(Function1<? super State, Unit> listener) {
        this.listeners.add(listener);
    }

    public final StateFlow<State> getContentStateFlow() {
        return this.contentStateFlow;
    }

    public final State getState() {
        return this.state;
    }

    public final void onContentFetchFailed$booklibraryui() {
        this.state = State.FAILED;
        notifyListeners();
    }

    public final void onContentReady$booklibraryui() {
        this.state = State.READY;
        notifyListeners();
    }

    public final void onContentWaitingForUpdate$booklibraryui() {
        this.state = State.WAITING;
        notifyListeners();
    }

    public final void removeListener(Function1<? super State, Unit> listener) {
        this.listeners.remove(listener);
    }
}
