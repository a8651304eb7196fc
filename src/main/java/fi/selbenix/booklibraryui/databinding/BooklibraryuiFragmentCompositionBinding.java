/*
 * Gives typed access to the views of the composition fragment layout. The custom action bar, the
 * loading spinner overlay and the loading error overlay are each held as their own nested binding,
 * next to a RecyclerView. Callers either inflate the layout through one of the inflate overloads
 * or attach to a view that is already inflated through bind. Every overload ends in the data
 * binding library's inflateInternal or bind with the same layout resource, so the concrete
 * subclass registered for that layout is what comes back.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BooklibraryuiFragmentCompositionBinding extends ViewDataBinding {
  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiCompositionLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiCompositionLoadingError;

  @NonNull
  public final RecyclerView booklibraryuiCompositionView;

  /**
   * Only stores the four references once the base class has recorded the binding component, the
   * root view and the number of observable local fields. The concrete subclass finds the
   * references in the inflated hierarchy and passes them in, so none of them is null here.
   */
  public BooklibraryuiFragmentCompositionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiCompositionLoading,
      BooklibraryuiLoadingErrorOverlayBinding booklibraryuiCompositionLoadingError,
      RecyclerView booklibraryuiCompositionView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiCompositionLoading = booklibraryuiCompositionLoading;
    this.booklibraryuiCompositionLoadingError = booklibraryuiCompositionLoadingError;
    this.booklibraryuiCompositionView = booklibraryuiCompositionView;
  }

  /**
   * Inflates without a parent and with the default binding component, by passing on to the
   * two-argument overload.
   */
  @NonNull
  public static BooklibraryuiFragmentCompositionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses the default binding component and keeps the caller's choice of parent and attachment.
   */
  @NonNull
  public static BooklibraryuiFragmentCompositionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with a null root the top view's
   * layout parameters are not resolved against any parent.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentCompositionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiFragmentCompositionBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_composition, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with null as the parent and false for attachToRoot, so the caller must add
   * the returned root view itself.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentCompositionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiFragmentCompositionBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_composition, null, false, component);
  }

  /**
   * Works only on a view inflated from this fragment layout, because the lookup is keyed by that
   * layout resource.
   */
  public static BooklibraryuiFragmentCompositionBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiFragmentCompositionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiFragmentCompositionBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_composition);
  }
}
