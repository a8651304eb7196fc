/*
 * Holds the current window insets for the books UI as a StateFlow, so collectors keep the latest
 * insets for as long as the ViewModel lives. setInsets publishes new insets, and clear resets them
 * to Insets.NONE, which is also the initial value.
 */
package fi.selbenix.booklibraryui;

import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class BooksViewModel extends ViewModel {
    private final MutableStateFlow<Insets> _insets = StateFlowKt.MutableStateFlow(Insets.NONE);
    private final StateFlow<Insets> insets = FlowKt.asStateFlow(this._insets);

    public final void clear() {
        this._insets.setValue(Insets.NONE);
    }

    public final StateFlow<Insets> getInsets() {
        return this.insets;
    }

    public final void setInsets(Insets insets) {
        this._insets.setValue(insets);
    }
}
