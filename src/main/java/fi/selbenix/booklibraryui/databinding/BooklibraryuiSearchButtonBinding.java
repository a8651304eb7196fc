/*
 * Gives typed access to the one image button of the search button layout. It builds an instance
 * either by inflating the booklibraryui_search_button layout or by binding to an existing root
 * view. The simpler overloads pass a null component to the deprecated ones, which alone reach the
 * ViewDataBinding helpers.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class BooklibraryuiSearchButtonBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton booklibraryuiSearchButton;

  /**
   * _localFieldCount is handed to ViewDataBinding as the number of observable objects a subclass
   * may register. The button is stored as given.
   */
  public BooklibraryuiSearchButtonBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton booklibraryuiSearchButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiSearchButton = booklibraryuiSearchButton;
  }

  /**
   * Inflates with no parent, so the button's root is not attached and has no container layout
   * params.
   */
  public static BooklibraryuiSearchButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  public static BooklibraryuiSearchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @Deprecated
  public static BooklibraryuiSearchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiSearchButtonBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_search_button, root, attachToRoot, component);
  }

  @Deprecated
  public static BooklibraryuiSearchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiSearchButtonBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_search_button, null, false, component);
  }

  /**
   * The view must be the root of an inflated booklibraryui_search_button layout. The layout id
   * below is what the binding is matched against.
   */
  public static BooklibraryuiSearchButtonBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static BooklibraryuiSearchButtonBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiSearchButtonBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_search_button);
  }
}
