/*
 * Gives typed access to the library fragment layout. It holds four nested bindings for included
 * layouts: a book list view, a custom action bar, a loading spinner overlay and a loading error
 * overlay. It also holds seven plain views: a ConstraintLayout, three Buttons, a FrameLayout, a
 * LinearLayout and a TextView. As with the other fragment bindings, every inflate and bind
 * overload falls through to the data binding library with this one layout resource. The
 * constructor only stores references that the concrete subclass has already resolved.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BooklibraryuiFragmentLibraryBinding extends ViewDataBinding {
  /**
   * The book list, the action bar and the two loading overlays are bindings of their own, so their
   * views are reached through these objects rather than directly.
   */
  @NonNull
  public final BooklibraryuiBookListViewBinding booklibraryBookListView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  /**
   * The ConstraintLayout and the two Buttons after it are plain view references; no binding
   * expression on them appears in this class.
   */
  @NonNull
  public final ConstraintLayout booklibraryuiEditModeButtonContainer;

  @NonNull
  public final Button booklibraryuiEditModeDeleteButton;

  @NonNull
  public final Button booklibraryuiEditModeSelectAllButton;

  /**
   * These four views are held as plain references, like the edit-mode ones above.
   */
  @NonNull
  public final FrameLayout booklibraryuiLibraryContent;

  @NonNull
  public final Button booklibraryuiLibraryEmptyButton;

  @NonNull
  public final LinearLayout booklibraryuiLibraryEmptyContainer;

  @NonNull
  public final TextView booklibraryuiLibraryEmptyDescription;

  /**
   * The two overlay bindings share their types with the overlays in the composition layout.
   */
  @NonNull
  public final BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiLibraryLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError;

  /**
   * Passes the binding component, the root and the observable field count to the base class, then
   * stores all eleven references in the declared order.
   */
  public BooklibraryuiFragmentLibraryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BooklibraryuiBookListViewBinding booklibraryBookListView,
      BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      ConstraintLayout booklibraryuiEditModeButtonContainer,
      Button booklibraryuiEditModeDeleteButton, Button booklibraryuiEditModeSelectAllButton,
      FrameLayout booklibraryuiLibraryContent, Button booklibraryuiLibraryEmptyButton,
      LinearLayout booklibraryuiLibraryEmptyContainer,
      TextView booklibraryuiLibraryEmptyDescription,
      BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiLibraryLoading,
      BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiEditModeButtonContainer = booklibraryuiEditModeButtonContainer;
    this.booklibraryuiEditModeDeleteButton = booklibraryuiEditModeDeleteButton;
    this.booklibraryuiEditModeSelectAllButton = booklibraryuiEditModeSelectAllButton;
    this.booklibraryuiLibraryContent = booklibraryuiLibraryContent;
    this.booklibraryuiLibraryEmptyButton = booklibraryuiLibraryEmptyButton;
    this.booklibraryuiLibraryEmptyContainer = booklibraryuiLibraryEmptyContainer;
    this.booklibraryuiLibraryEmptyDescription = booklibraryuiLibraryEmptyDescription;
    this.booklibraryuiLibraryLoading = booklibraryuiLibraryLoading;
    this.booklibraryuiLibraryLoadingError = booklibraryuiLibraryLoadingError;
  }

  /**
   * Inflates without a parent and with the default binding component.
   */
  @NonNull
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the result is already added to root when it is returned.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiFragmentLibraryBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_library, root, attachToRoot, component);
  }

  /**
   * Inflates detached, so the caller must add the returned root view itself.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiFragmentLibraryBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_library, null, false, component);
  }

  /**
   * Expects a view inflated from the library layout, since the lookup is keyed by that layout
   * resource.
   */
  public static BooklibraryuiFragmentLibraryBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the base library's result to this type; the component argument is passed through as
   * given.
   */
  @Deprecated
  public static BooklibraryuiFragmentLibraryBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiFragmentLibraryBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_library);
  }
}
