/*
 * Broadcasts a "feeds updated" signal through a shared flow with no replay and a one-slot buffer
 * that drops the oldest value. Because of this, tryEmit in feedsUpdated never suspends and always
 * succeeds. Collectors that subscribe later miss earlier signals, and rapid signals can collapse
 * for a slow collector.
 */
package fi.selbenix.maggio.library;

import kotlin.Unit;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class NewsFeedsUpdatedNotifier {

    private final MutableSharedFlow<Unit> updateFlow;
    private final SharedFlow<Unit> newsFeedsUpdated;

    public NewsFeedsUpdatedNotifier() {
        updateFlow = SharedFlowKt.MutableSharedFlow(
                0, 1, BufferOverflow.DROP_OLDEST
        );
        newsFeedsUpdated = FlowKt.asSharedFlow(updateFlow);
    }

    public final void feedsUpdated() {
        updateFlow.tryEmit(Unit.INSTANCE);
    }

    public final SharedFlow<Unit> getNewsFeedsUpdated() {
        return newsFeedsUpdated;
    }
}
