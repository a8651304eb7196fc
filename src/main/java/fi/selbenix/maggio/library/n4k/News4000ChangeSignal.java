/*
 * A payload-free signal built on a SharedFlow with no replay and a one-slot buffer that drops the
 * oldest value. A send while a collector is still busy collapses into one pending signal, and a
 * send with no collector is lost.
 */
package fi.selbenix.maggio.library.n4k;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlin.Unit;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.channels.BufferOverflow;

/**
 * A change signal without payload. Sends that are not yet collected collapse into one.
 */
public final class News4000ChangeSignal {

    private final MutableSharedFlow<Unit> changes;
    private final Flow<Unit> flow;

    public News4000ChangeSignal() {
        // Replay 0, extra buffer 1 and DROP_OLDEST, so tryEmit never has to suspend.
        this.changes = SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST);
        this.flow = FlowKt.asSharedFlow(this.changes);
    }

    public final Flow<Unit> getFlow() {
        return this.flow;
    }

    public final void send() {
        // With DROP_OLDEST, tryEmit always succeeds, so its result is not checked.
        this.changes.tryEmit(Unit.INSTANCE);
    }
}
