/*
 * Keeps named byte-array states in a concurrent map and announces the key of each change on a
 * shared flow. set announces a key only when the stored bytes actually differ from the previous
 * value. remove announces the key even if it was absent.
 */
package fi.selbenix.common.sharedstate;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class SharedStateStorage {

    private final ConcurrentHashMap<String, byte[]> states = new ConcurrentHashMap<>();

    /**
     * No replay, a buffer of ten keys, and the oldest key is dropped on overflow. tryEmit
     * therefore never suspends or fails, but slow collectors can miss keys.
     */
    private final MutableSharedFlow _statesChanged = SharedFlowKt.MutableSharedFlow(0, 10, BufferOverflow.DROP_OLDEST);

    private final SharedFlow statesChanged = FlowKt.asSharedFlow(_statesChanged);

    public final byte[] get(String key) {
        return this.states.get(key);
    }

    public final String[] getKeys() {
        Set<String> keys = ((AbstractMap<String, byte[]>) this.states).keySet();
        return keys.toArray(new String[0]);
    }

    public final SharedFlow<String> getStatesChanged() {
        return this.statesChanged;
    }

    public final void remove(String key) {
        this.states.remove(key);
        this._statesChanged.tryEmit(key);
    }

    public final void set(String key, byte[] value) {
        byte[] previous = this.states.put(key, value);
        if (previous != null) {
            // The comparison is by content, not reference, so storing an equal copy emits nothing;
            // the first store for a key always emits.
            if (Arrays.equals(previous, value)) {
                return;
            }
        }
        this._statesChanged.tryEmit(key);
    }
}
