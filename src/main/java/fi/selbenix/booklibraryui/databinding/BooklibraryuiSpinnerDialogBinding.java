/*
 * Declares the binding for the spinner dialog layout and exposes its title TextView. Each inflate
 * or bind overload resolves to ViewDataBinding.inflateInternal or bind with this layout id, and
 * casts the instance the data binding library creates to this type. Overloads that take no
 * component use DataBindingUtil.getDefaultComponent().
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiSpinnerDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView booklibraryuiModalSpinnerTitle;

  /**
   * Subclasses supply the component, the root, their count of observed fields, and the title view
   * they already found.
   */
  public BooklibraryuiSpinnerDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView booklibraryuiModalSpinnerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiModalSpinnerTitle = booklibraryuiModalSpinnerTitle;
  }

  @NonNull
  public static BooklibraryuiSpinnerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only shapes the layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiSpinnerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is inflated with no parent and is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiSpinnerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which binding the library creates, so it must stay this dialog's
    // layout.
    return ViewDataBinding.<BooklibraryuiSpinnerDialogBinding>inflateInternal(inflater, R.layout.booklibraryui_spinner_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiSpinnerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false means the root's XML layout params are not applied.
    return ViewDataBinding.<BooklibraryuiSpinnerDialogBinding>inflateInternal(inflater, R.layout.booklibraryui_spinner_dialog, null, false, component);
  }

  public static BooklibraryuiSpinnerDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiSpinnerDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view should come from this layout, since the id passed here chooses the binding type
    // that is cast.
    return (BooklibraryuiSpinnerDialogBinding)bind(component, view, R.layout.booklibraryui_spinner_dialog);
  }
}
