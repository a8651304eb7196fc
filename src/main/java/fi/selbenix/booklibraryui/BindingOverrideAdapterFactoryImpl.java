/*
 * Supplies the book list item binding adapter, preferring an optional delegate factory and falling
 * back to the built-in adapter. The delegate is consulted on every call, and the fallback inflates
 * a fresh layout each time.
 */
package fi.selbenix.booklibraryui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter;
import fi.selbenix.booklibraryui.binding.adapters.DefaultBookListItemBindingOverrideAdapter;

public final class BindingOverrideAdapterFactoryImpl implements BindingOverrideAdapterFactory {
    /**
     * May be null, in which case every call uses the default adapter.
     */
    @Nullable
    private final BindingOverrideAdapterFactory bindingOverrideAdapterFactory;

    public BindingOverrideAdapterFactoryImpl(@Nullable BindingOverrideAdapterFactory bindingOverrideAdapterFactory) {
        this.bindingOverrideAdapterFactory = bindingOverrideAdapterFactory;
    }

    @NonNull
    @Override
    public BookListItemBindingOverrideAdapter bookListItemBinding(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        if (this.bindingOverrideAdapterFactory != null) {
            BookListItemBindingOverrideAdapter overrideAdapter = this.bindingOverrideAdapterFactory.bookListItemBinding(layoutInflater, parent);
            // A delegate may decline by returning null, which also leads to the default adapter.
            if (overrideAdapter != null) {
                return overrideAdapter;
            }
        }
        // Inflates a new item view from the given inflater and parent on each call; nothing is
        // cached here.
        return new DefaultBookListItemBindingOverrideAdapter(layoutInflater, parent);
    }
}
