/*
 * Abstract binding for one row of the media filter picker, giving final, non-null references to
 * seven views of the row layout. Instances are obtained through the static factories. The inflate
 * overloads without a component fill in DataBindingUtil's default component and delegate to the
 * deprecated overloads, which inflate R.layout.booklibraryui_media_filter_picker_item. The bind
 * overloads wrap a view tree already inflated from that layout. A subclass supplies the views to
 * the constructor in the order of its parameters.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Typed access to one row of the media filter picker: its icon, title, count, arrow and the
 * dividers above and below it.
 */
public abstract class BooklibraryuiMediaFilterPickerItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView booklibraryuiFilterItem;

  @NonNull
  public final TextView booklibraryuiFilterItemCount;

  @NonNull
  public final LinearLayout booklibraryuiFilterItemDivider;

  @NonNull
  public final ImageView booklibraryuiFilterItemIcon;

  @NonNull
  public final LinearLayout booklibraryuiFilterItemTopDivider;

  @NonNull
  public final FrameLayout booklibraryuiMediaFilterPickerItem;

  @NonNull
  public final ImageView filterItemArrow;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiMediaFilterPickerItemBinding(Object _bindingComponent, View _root, int _localFieldCount
      , TextView booklibraryuiFilterItem
      , TextView booklibraryuiFilterItemCount
      , LinearLayout booklibraryuiFilterItemDivider
      , ImageView booklibraryuiFilterItemIcon
      , LinearLayout booklibraryuiFilterItemTopDivider
      , FrameLayout booklibraryuiMediaFilterPickerItem
      , ImageView filterItemArrow) {
    // The views are stored exactly as passed, so the argument order must match the parameter list.
    // Two TextViews, two LinearLayouts and two ImageViews share types, so a swapped pair still
    // compiles and silently binds the wrong view.
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiFilterItem = booklibraryuiFilterItem;
    this.booklibraryuiFilterItemCount = booklibraryuiFilterItemCount;
    this.booklibraryuiFilterItemDivider = booklibraryuiFilterItemDivider;
    this.booklibraryuiFilterItemIcon = booklibraryuiFilterItemIcon;
    this.booklibraryuiFilterItemTopDivider = booklibraryuiFilterItemTopDivider;
    this.booklibraryuiMediaFilterPickerItem = booklibraryuiMediaFilterPickerItem;
    this.filterItemArrow = filterItemArrow;
  }

  @NonNull
  public static BooklibraryuiMediaFilterPickerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the inflated row is added to root; with false, root only lends its
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiMediaFilterPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row's root gets no layout parameters until it is added somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiMediaFilterPickerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every inflate form reaches inflateInternal with this layout id; the component argument may
    // be null.
    return ViewDataBinding.<BooklibraryuiMediaFilterPickerItemBinding>inflateInternal(inflater, R.layout.booklibraryui_media_filter_picker_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiMediaFilterPickerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiMediaFilterPickerItemBinding>inflateInternal(inflater, R.layout.booklibraryui_media_filter_picker_item, null, false, component);
  }

  /**
   * The view must be the root of booklibraryui_media_filter_picker_item, because the result is cast to this type.
   */
  public static BooklibraryuiMediaFilterPickerItemBinding bind(@NonNull View view) {
    // Uses the default component, like the inflate forms that take none.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiMediaFilterPickerItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind takes the component first and the view second, the reverse of this method's
    // order.
    return (BooklibraryuiMediaFilterPickerItemBinding)bind(component, view, R.layout.booklibraryui_media_filter_picker_item);
  }
}
