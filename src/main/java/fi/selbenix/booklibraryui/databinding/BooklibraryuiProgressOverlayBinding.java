/*
 * Gives typed access to the single text view of the progress overlay layout. It builds an instance
 * either by inflating the booklibraryui_progress_overlay layout or by binding to an existing root
 * view. The simpler overloads pass a null component down to the deprecated ones, which alone call
 * the ViewDataBinding helpers.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class BooklibraryuiProgressOverlayBinding extends ViewDataBinding {
  @NonNull
  public final TextView booklibraryuiProgressOverlayText;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable objects a subclass may
   * register. The text view is stored exactly as passed in.
   */
  public BooklibraryuiProgressOverlayBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView booklibraryuiProgressOverlayText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiProgressOverlayText = booklibraryuiProgressOverlayText;
  }

  /**
   * Inflates with no parent and no attachment, so the overlay's root has no container layout
   * params yet.
   */
  public static BooklibraryuiProgressOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  public static BooklibraryuiProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @Deprecated
  public static BooklibraryuiProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiProgressOverlayBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_progress_overlay, root, attachToRoot, component);
  }

  @Deprecated
  public static BooklibraryuiProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiProgressOverlayBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_progress_overlay, null, false, component);
  }

  /**
   * The view must be the root of an inflated booklibraryui_progress_overlay layout. The layout id
   * below is what the binding is matched against.
   */
  public static BooklibraryuiProgressOverlayBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static BooklibraryuiProgressOverlayBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiProgressOverlayBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_progress_overlay);
  }
}
