/*
 * Declares the typed binding for the book list fragment layout, exposing public child bindings for
 * the list view, the action bar and the book type control, along with static factories. Each
 * inflate overload ends in inflateInternal with the booklibraryui_fragment_book_list layout, and
 * bind wraps a view that already exists. The overloads without a component argument pass
 * DataBindingUtil's default component. The binding logic itself lives in a subclass.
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

public abstract class BooklibraryuiFragmentBookListBinding extends ViewDataBinding {
  @NonNull
  public final fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListViewBinding booklibraryBookListView;
  @NonNull
  public final fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;
  @NonNull
  public final fi.selbenix.booklibraryui.databinding.BooklibraryuiSegmentedControlBookTypeBinding fragmentLibraryBookType;

  /**
   * Stores the child bindings that the subclass builds from its mapped view array.
   */
  public BooklibraryuiFragmentBookListBinding(Object _bindingComponent, View _root, int _localFieldCount
    , fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListViewBinding booklibraryBookListView
    , fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar
    , fi.selbenix.booklibraryui.databinding.BooklibraryuiSegmentedControlBookTypeBinding fragmentLibraryBookType
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.fragmentLibraryBookType = fragmentLibraryBookType;
  }

  @NonNull
  public static BooklibraryuiFragmentBookListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
      // Delegates to the deprecated four-argument form, supplying the default component.
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static BooklibraryuiFragmentBookListBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentBookListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      // Passes a null parent with attachToRoot false, so the root view comes back detached and
      // LayoutInflater applies no parent layout params.
      return ViewDataBinding.<BooklibraryuiFragmentBookListBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_book_list, null, false, component);
  }
  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentBookListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return ViewDataBinding.<BooklibraryuiFragmentBookListBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_book_list, root, attachToRoot, component);
  }
  /**
   * Expects a view inflated from the book list layout; the result of ViewDataBinding.bind is cast
   * to this type.
   */
  public static BooklibraryuiFragmentBookListBinding bind(@NonNull View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static BooklibraryuiFragmentBookListBinding bind(@NonNull View view, @Nullable Object component) {
      return (BooklibraryuiFragmentBookListBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_book_list);
  }
}
