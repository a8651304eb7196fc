/*
 * Binds the plain sheet list item layout, a LinearLayout row and its TextView, both kept as public
 * final fields. The static bind and inflate overloads differ only in whether they default the
 * parent, the attach flag or the binding component to null or false. All of them end in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind for R.layout.audiobooks_sheet_list_item.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class AudiobooksSheetListItemBinding extends ViewDataBinding {
    public final LinearLayout sheetListItem;
    public final TextView sheetListItemText;

    public AudiobooksSheetListItemBinding(Object obj, View view, int i, LinearLayout linearLayout, TextView textView) {
        super(obj, view, i);
        this.sheetListItem = linearLayout;
        this.sheetListItemText = textView;
    }

    /**
     * Returns the binding for a view already inflated from audiobooks_sheet_list_item, using no
     * binding component.
     */
    public static AudiobooksSheetListItemBinding bind(View view) {
        return bind(view, null);
    }

    public static AudiobooksSheetListItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    public static AudiobooksSheetListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (AudiobooksSheetListItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.audiobooks_sheet_list_item, viewGroup, z, obj);
    }

    @Deprecated
    public static AudiobooksSheetListItemBinding inflate(LayoutInflater layoutInflater, Object obj) {
        return (AudiobooksSheetListItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.audiobooks_sheet_list_item, null, false, obj);
    }

    /**
     * With z true the inflated row is added to viewGroup before the binding is returned.
     */
    public static AudiobooksSheetListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, null);
    }

    @Deprecated
    public static AudiobooksSheetListItemBinding bind(View view, Object obj) {
        return (AudiobooksSheetListItemBinding) ViewDataBinding.bind(obj, view, R.layout.audiobooks_sheet_list_item);
    }
}
