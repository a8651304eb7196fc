/*
 * Binds the action bar title layout, which has no views kept as fields, so the binding offers only
 * its inherited root view. The static overloads follow the same pattern as the other bindings:
 * each short form fills in null or false and ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.booklibraryui_action_bar_title.
 * BooklibraryuiActionBarPlaylistBinding holds one of these for its title part.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiActionBarTitleBinding extends ViewDataBinding {
    /**
     * With no view fields, the constructor only forwards the binding component, the root view and
     * the observed-field count.
     */
    public BooklibraryuiActionBarTitleBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }

    public static BooklibraryuiActionBarTitleBinding bind(View view) {
        return bind(view, null);
    }

    public static BooklibraryuiActionBarTitleBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    public static BooklibraryuiActionBarTitleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (BooklibraryuiActionBarTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.booklibraryui_action_bar_title, viewGroup, z, obj);
    }

    @Deprecated
    public static BooklibraryuiActionBarTitleBinding inflate(LayoutInflater layoutInflater, Object obj) {
        return (BooklibraryuiActionBarTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.booklibraryui_action_bar_title, null, false, obj);
    }

    public static BooklibraryuiActionBarTitleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, null);
    }

    @Deprecated
    public static BooklibraryuiActionBarTitleBinding bind(View view, Object obj) {
        return (BooklibraryuiActionBarTitleBinding) ViewDataBinding.bind(obj, view, R.layout.booklibraryui_action_bar_title);
    }
}
