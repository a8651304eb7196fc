/*
 * Wraps an inflated progress overlay binding, keeping its root view and text view in final fields
 * that the getters return unchanged.
 */
package fi.selbenix.booklibraryui.binding.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding;

public final class DefaultProgressOverlayBindingOverrideAdapter implements ProgressOverlayBindingOverrideAdapter {

    @NonNull
    private final View root;

    @NonNull
    private final TextView booklibraryuiProgressOverlayText;

    /**
     * Takes a binding that is already inflated and does no inflation itself; the binding object
     * itself is not kept.
     */
    public DefaultProgressOverlayBindingOverrideAdapter(@NonNull BooklibraryuiProgressOverlayBinding binding) {
        this.root = binding.getRoot();
        this.booklibraryuiProgressOverlayText = binding.booklibraryuiProgressOverlayText;
    }

    @NonNull
    @Override
    public TextView getBooklibraryuiProgressOverlayText() {
        return booklibraryuiProgressOverlayText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
