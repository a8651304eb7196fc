/*
 * Typed view holder for the category list item layout, keeping final references to its divider,
 * top divider, icon, label text and arrow views. Its static factories inflate
 * booklibraryui_category_list_item or wrap a view already inflated from it. All of them go through
 * ViewDataBinding, which returns the concrete binding tied to that layout. The deprecated
 * overloads differ only in taking an explicit binding component instead of the default one.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Abstract because the binding logic belongs to a concrete subclass; this type fixes only the view
 * fields and the factory entry points.
 */
public abstract class BooklibraryuiCategoryListItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout booklibraryuiCategoryListItemDivider;

  @NonNull
  public final ImageView booklibraryuiCategoryListItemIcon;

  @NonNull
  public final LinearLayout booklibraryuiCategoryListItemTopDivider;

  @NonNull
  public final TextView categoryListItem;

  @NonNull
  public final ImageView categoryListItemArrow;

  /**
   * Views are stored unchanged; the local field count goes to ViewDataBinding, which uses it to
   * track the observables a subclass listens to.
   */
  public BooklibraryuiCategoryListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout booklibraryuiCategoryListItemDivider,
      ImageView booklibraryuiCategoryListItemIcon, LinearLayout booklibraryuiCategoryListItemTopDivider,
      TextView categoryListItem, ImageView categoryListItemArrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiCategoryListItemDivider = booklibraryuiCategoryListItemDivider;
    this.booklibraryuiCategoryListItemIcon = booklibraryuiCategoryListItemIcon;
    this.booklibraryuiCategoryListItemTopDivider = booklibraryuiCategoryListItemTopDivider;
    this.categoryListItem = categoryListItem;
    this.categoryListItemArrow = categoryListItemArrow;
  }

  @NonNull
  public static BooklibraryuiCategoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; attachToRoot decides whether the new view
    // is added to root or root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiCategoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must add the returned root to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiCategoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed layout and returns the binding the library creates for it
    // with the given component.
    return ViewDataBinding.<BooklibraryuiCategoryListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_category_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiCategoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiCategoryListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_category_list_item, null, false, component);
  }

  public static BooklibraryuiCategoryListItemBinding bind(@NonNull View view) {
    // Wraps an already inflated view of this layout using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiCategoryListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a general ViewDataBinding, so the result is cast; a binding of
    // another type would throw ClassCastException.
    return (BooklibraryuiCategoryListItemBinding)bind(component, view, R.layout.booklibraryui_category_list_item);
  }
}
