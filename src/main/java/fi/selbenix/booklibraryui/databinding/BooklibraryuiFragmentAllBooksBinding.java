/*
 * Holds the view references of the all-books layout and static factories that either inflate that
 * layout or bind an already inflated view. Each factory returns this binding type. The constructor
 * only stores the references handed in; BooklibraryuiFragmentAllBooksBindingImpl fills and
 * observes them.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiFragmentAllBooksBinding extends ViewDataBinding {
  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  /**
   * May be null: BooklibraryuiFragmentAllBooksBindingImpl sets it only when a view with the
   * segmented-control id is found.
   */
  @Nullable
  public final BooklibraryuiSegmentedControlBinding booklibrarySegmentedControl;

  @NonNull
  public final RecyclerView categoryListView;

  /**
   * _localFieldCount tells the base class how many observable fields will be registered.
   */
  public BooklibraryuiFragmentAllBooksBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      BooklibraryuiSegmentedControlBinding booklibrarySegmentedControl,
      RecyclerView categoryListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibrarySegmentedControl = booklibrarySegmentedControl;
    this.categoryListView = categoryListView;
  }

  @NonNull
  public static BooklibraryuiFragmentAllBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. attachToRoot decides whether the inflated tree is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiFragmentAllBooksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result is attached nowhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentAllBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiFragmentAllBooksBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_all_books, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentAllBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form, with no parent and attachToRoot false.
    return ViewDataBinding.<BooklibraryuiFragmentAllBooksBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_all_books, null, false, component);
  }

  /**
   * The view must be the root of the all-books layout.
   */
  public static BooklibraryuiFragmentAllBooksBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiFragmentAllBooksBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the layout resource id picks the binding type that gets built.
    return (BooklibraryuiFragmentAllBooksBinding)bind(component, view, R.layout.booklibraryui_fragment_all_books);
  }
}
