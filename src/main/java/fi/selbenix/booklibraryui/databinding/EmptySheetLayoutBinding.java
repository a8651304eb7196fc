/*
 * Declares the binding for the empty sheet layout, which exposes no child views. Every inflate and
 * bind overload ends in ViewDataBinding with this layout id, and casts the instance that comes
 * back; EmptySheetLayoutBindingImpl is one subclass of this type. Overloads without a component
 * use DataBindingUtil.getDefaultComponent().
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class EmptySheetLayoutBinding extends ViewDataBinding {
  /**
   * The field count is the number of observed objects the subclass tracks;
   * EmptySheetLayoutBindingImpl passes 1.
   */
  public EmptySheetLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static EmptySheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Unless attachToRoot is true, root only sets the layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static EmptySheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmptySheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects the binding built, so it must stay the empty sheet layout.
    return ViewDataBinding.<EmptySheetLayoutBinding>inflateInternal(inflater, R.layout.empty_sheet_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static EmptySheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the root is returned detached without its XML layout params.
    return ViewDataBinding.<EmptySheetLayoutBinding>inflateInternal(inflater, R.layout.empty_sheet_layout, null, false, component);
  }

  public static EmptySheetLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EmptySheetLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to come from this layout, because this id decides the binding type
    // before the cast.
    return (EmptySheetLayoutBinding)bind(component, view, R.layout.empty_sheet_layout);
  }
}
