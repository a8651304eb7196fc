/*
 * Gives typed access to the filter fragment layout: a custom action bar, held as a nested binding,
 * and a RecyclerView. Both the inflate and the bind overloads fall through to the data binding
 * library with the same layout resource. The static methods return the concrete subclass for that
 * layout, and the constructor only stores the references that subclass resolves.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BooklibraryuiFragmentFilterBinding extends ViewDataBinding {
  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final RecyclerView booklibraryuiFilterList;

  /**
   * Hands the binding component, the root and the observable field count to the base class, then
   * keeps the two resolved references.
   */
  public BooklibraryuiFragmentFilterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      RecyclerView booklibraryuiFilterList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiFilterList = booklibraryuiFilterList;
  }

  /**
   * Inflates without a parent and with the default binding component.
   */
  @NonNull
  public static BooklibraryuiFragmentFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiFragmentFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated root is added to the given parent before being
    // returned.
    return ViewDataBinding.<BooklibraryuiFragmentFilterBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_filter, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, so the caller must add the returned root view itself.
    return ViewDataBinding.<BooklibraryuiFragmentFilterBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_filter, null, false, component);
  }

  /**
   * Expects a view inflated from the filter layout, since the lookup is keyed by that layout
   * resource.
   */
  public static BooklibraryuiFragmentFilterBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiFragmentFilterBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiFragmentFilterBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_filter);
  }
}
