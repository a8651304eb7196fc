/*
 * Binds the big sheet list item layout, a LinearLayout row holding one TextView, both kept as
 * public final fields. Callers get an instance from inflate or bind. Each short overload fills in
 * null for the parent or binding component, or false for the attach flag. Every call ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind, and the result is cast to this type.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class AudiobooksSheetListItemBigBinding extends ViewDataBinding {
    public final LinearLayout sheetListItem;
    public final TextView sheetListItemText;

    /**
     * i is the count of observed fields passed on to ViewDataBinding; the two views are stored as
     * handed in.
     */
    public AudiobooksSheetListItemBigBinding(Object obj, View view, int i, LinearLayout linearLayout, TextView textView) {
        super(obj, view, i);
        this.sheetListItem = linearLayout;
        this.sheetListItemText = textView;
    }

    public static AudiobooksSheetListItemBigBinding bind(View view) {
        return bind(view, null);
    }

    public static AudiobooksSheetListItemBigBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    public static AudiobooksSheetListItemBigBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (AudiobooksSheetListItemBigBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.audiobooks_sheet_list_item_big, viewGroup, z, obj);
    }

    @Deprecated
    public static AudiobooksSheetListItemBigBinding inflate(LayoutInflater layoutInflater, Object obj) {
        return (AudiobooksSheetListItemBigBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.audiobooks_sheet_list_item_big, null, false, obj);
    }

    /**
     * With z true the inflated row is attached to viewGroup; the binding is returned either way.
     */
    public static AudiobooksSheetListItemBigBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, null);
    }

    @Deprecated
    public static AudiobooksSheetListItemBigBinding bind(View view, Object obj) {
        return (AudiobooksSheetListItemBigBinding) ViewDataBinding.bind(obj, view, R.layout.audiobooks_sheet_list_item_big);
    }
}
