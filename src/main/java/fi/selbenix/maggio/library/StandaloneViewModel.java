/*
 * Keeps the latest window insets in a state flow that starts at Insets.NONE. setInsets publishes a
 * new value, clear resets it to NONE, and getInsets exposes a read-only view for observers.
 * Because it is a StateFlow, setting a value equal to the current one does not notify collectors.
 */
package fi.selbenix.maggio.library;

import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class StandaloneViewModel extends ViewModel {
    public static final int $stable = 8;
    private final MutableStateFlow<Insets> _insets = StateFlowKt.MutableStateFlow(Insets.NONE);
    private final StateFlow<Insets> insets;

    public StandaloneViewModel() {
        insets = FlowKt.asStateFlow(_insets);
    }

    public final StateFlow<Insets> getInsets() {
        return insets;
    }

    public final void setInsets(Insets insets) {
        _insets.setValue(insets);
    }

    public final void clear() {
        _insets.setValue(Insets.NONE);
    }
}
