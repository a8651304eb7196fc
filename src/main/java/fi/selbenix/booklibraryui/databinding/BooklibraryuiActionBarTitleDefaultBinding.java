/*
 * Binds the default action bar title layout through Android data binding and exposes its back
 * button and the nested title binding as public fields. Callers get an instance in one of two
 * ways: they inflate the layout with an inflate overload, or they wrap an already inflated view
 * with bind. Both routes end in the ViewDataBinding helpers keyed on
 * R.layout.booklibraryui_action_bar_title_default, which supply the concrete subclass.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiActionBarTitleDefaultBinding extends ViewDataBinding {

  @NonNull public final ImageButton backButton;

  /**
   * Binding for the title layout included inside this one, so the title's own views are reached
   * through it rather than directly.
   */
  @NonNull public final BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle;

  public BooklibraryuiActionBarTitleDefaultBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton backButton,
      BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.booklibraryuiActionBarTitle = booklibraryuiActionBarTitle;
  }

  /**
   * Inflates with no parent and no binding component by resolving to the two-argument overload
   * that takes a null component.
   */
  @NonNull
  public static BooklibraryuiActionBarTitleDefaultBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleDefaultBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  /**
   * Every inflate path ends here or in the overload below, where the layout id fixes which XML is
   * inflated.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiActionBarTitleDefaultBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiActionBarTitleDefaultBinding>inflateInternal(inflater, R.layout.booklibraryui_action_bar_title_default, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiActionBarTitleDefaultBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiActionBarTitleDefaultBinding>inflateInternal(inflater, R.layout.booklibraryui_action_bar_title_default, null, false, component);
  }

  public static BooklibraryuiActionBarTitleDefaultBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  /**
   * The cast relies on the view having been inflated from the default action bar title layout,
   * whose id is passed so the library builds the matching binding.
   */
  @Deprecated
  public static BooklibraryuiActionBarTitleDefaultBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiActionBarTitleDefaultBinding)bind(component, view, R.layout.booklibraryui_action_bar_title_default);
  }
}
