/*
 * Keeps a state flow of bottom content insets equal to an app bar's total scroll range plus an
 * extra bottom amount. trackAppBar registers a layout listener on the app bar so the range is
 * re-read after every layout of it, and setExtraBottom changes the extra part. Each of these
 * recomputes the published value through update. onDestroyView detaches the listener and drops the
 * app bar reference.
 */
package fi.selbenix.maggio.library.books;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import androidx.core.graphics.Insets;

public final class BooksContentInsetsTracker {
    public static final int $stable = 8;
    private AppBarLayout appBar;
    private int appBarScrollRange;
    private int extraBottom;
    /**
     * Backing flow that starts at Insets.NONE; after construction only update writes it.
     */
    private final MutableStateFlow insets;
    private final View.OnLayoutChangeListener layoutChangeListener;
    private final StateFlow contentInsets;

    public BooksContentInsetsTracker() {
        MutableStateFlow mutableStateFlow = StateFlowKt.MutableStateFlow(Insets.NONE);
        this.insets = mutableStateFlow;
        this.layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                AppBarLayout appBarLayout = view instanceof AppBarLayout ? (AppBarLayout) view : null;
                // Reads the range from the view that was just laid out; a view that is not an
                // AppBarLayout counts as zero.
                BooksContentInsetsTracker.this.appBarScrollRange = appBarLayout != null ? appBarLayout.getTotalScrollRange() : 0;
                BooksContentInsetsTracker.this.update();
            }
        };
        this.contentInsets = FlowKt.asStateFlow(mutableStateFlow);
    }
    public final StateFlow getContentInsets() {
        return this.contentInsets;
    }

    public final void onDestroyView() {
        AppBarLayout appBarLayout = this.appBar;
        if (appBarLayout != null) {
            appBarLayout.removeOnLayoutChangeListener(this.layoutChangeListener);
        }
        this.appBar = null;
    }

    public final void setExtraBottom(int bottom) {
        this.extraBottom = bottom;
        update();
    }

    public final void trackAppBar(AppBarLayout appBar) {
        this.appBar = appBar;
        // A null app bar resets the range to zero, leaving only the extra bottom.
        this.appBarScrollRange = appBar != null ? appBar.getTotalScrollRange() : 0;
        if (appBar != null) {
            appBar.addOnLayoutChangeListener(this.layoutChangeListener);
        }
        update();
    }

    private final void update() {
        MutableStateFlow stateFlow = this.insets;
        Insets insets;
        int scrollRange = this.appBarScrollRange;
        int extraBottom = this.extraBottom;
        // Only the bottom edge is set: a scroll range of 56 and an extra bottom of 24 give
        // Insets(0, 0, 0, 80). StateFlow drops values equal to the current one, so an unchanged
        // sum emits nothing.
        insets = Insets.of(0, 0, 0, scrollRange + extraBottom);
        stateFlow.setValue(insets);
    }
}
