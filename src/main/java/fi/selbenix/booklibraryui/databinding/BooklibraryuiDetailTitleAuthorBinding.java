/*
 * Gives typed access to the detail header's author TextView and editable title field, along with
 * factories for the `booklibraryui_detail_title_author` layout. The overloads without a component
 * fill in DataBindingUtil's default and delegate. The component variants let `ViewDataBinding`
 * inflate or look up the layout and construct the concrete binding, which passes both views into
 * the constructor.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiDetailTitleAuthorBinding extends ViewDataBinding {
  @NonNull
  public final TextView bookDetailsAuthor;

  @NonNull
  public final EditText bookDetailsTitle;

  /**
   * The title is an EditText, so callers can read typed input from it, while the author is a plain
   * TextView.
   */
  public BooklibraryuiDetailTitleAuthorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView bookDetailsAuthor, EditText bookDetailsTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookDetailsAuthor = bookDetailsAuthor;
    this.bookDetailsTitle = bookDetailsTitle;
  }

  @NonNull
  public static BooklibraryuiDetailTitleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component before delegating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiDetailTitleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A false `attachToRoot` keeps the view out of `root`, which still provides layout parameters.
    return ViewDataBinding.<BooklibraryuiDetailTitleAuthorBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_title_author, root, attachToRoot, component);
  }

  @NonNull
  public static BooklibraryuiDetailTitleAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiDetailTitleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null, so the view is returned detached and the caller attaches it.
    return ViewDataBinding.<BooklibraryuiDetailTitleAuthorBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_title_author, null, false, component);
  }

  public static BooklibraryuiDetailTitleAuthorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static BooklibraryuiDetailTitleAuthorBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast succeeds only for a view that is the root of the title-author layout.
    return (BooklibraryuiDetailTitleAuthorBinding)bind(component, view, R.layout.booklibraryui_detail_title_author);
  }
}
