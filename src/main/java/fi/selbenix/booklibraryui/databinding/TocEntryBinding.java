/*
 * Data-binding class for the toc_entry layout that exposes its two TextViews, for a
 * table-of-contents entry's title and page number. Bindings are made either by inflating that
 * layout or by binding a view that is already inflated. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.toc_entry, and both bind overloads end in
 * ViewDataBinding.bind with the same layout id.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class TocEntryBinding extends ViewDataBinding {

    @NonNull
    public final TextView tocEntryPageNumberLabel;

    @NonNull
    public final TextView tocEntryTitleLabel;

    /**
     * Hands the root view and local field count to ViewDataBinding before storing the two label
     * views, which are final and set only here.
     */
    public TocEntryBinding(
        Object _bindingComponent,
        View _root,
        int _localFieldCount,
        TextView tocEntryPageNumberLabel,
        TextView tocEntryTitleLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tocEntryPageNumberLabel = tocEntryPageNumberLabel;
        this.tocEntryTitleLabel = tocEntryTitleLabel;
    }

    @NonNull
    public static TocEntryBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    public static TocEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null);
    }

    @NonNull
    @Deprecated
    public static TocEntryBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot,
        @Nullable Object component
    ) {
        return ViewDataBinding.<TocEntryBinding>inflateInternal(
            inflater,
            fi.selbenix.booklibraryui.R.layout.toc_entry,
            root,
            attachToRoot,
            component
        );
    }

    @NonNull
    @Deprecated
    public static TocEntryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<TocEntryBinding>inflateInternal(
            inflater,
            fi.selbenix.booklibraryui.R.layout.toc_entry,
            null,
            false,
            component
        );
    }

    /**
     * Binds with a null component, looking the view up under R.layout.toc_entry and casting the
     * result to this class.
     */
    public static TocEntryBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static TocEntryBinding bind(@NonNull View view, @Nullable Object component) {
        return (TocEntryBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.toc_entry);
    }
}
