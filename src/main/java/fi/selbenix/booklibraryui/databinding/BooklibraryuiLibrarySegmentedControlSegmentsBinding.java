/*
 * Gives typed access to a layout that can inflate to several top-level views. The binding holds no
 * view fields, and its Impl takes an array of roots and uses the first as the binding's root. The
 * inflate and bind methods pass DataBindingUtil's default component to deprecated overloads, which
 * fix the layout id.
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

/**
 * Typed access to the segments of the library's segmented control, a merge layout whose root
 * views are the segments themselves.
 */
public abstract class BooklibraryuiLibrarySegmentedControlSegmentsBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiLibrarySegmentedControlSegmentsBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    // The Impl passes 0, as it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlSegmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Callers always choose root and attachToRoot here; only the component is filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiLibrarySegmentedControlSegmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiLibrarySegmentedControlSegmentsBinding>inflateInternal(inflater, R.layout.booklibraryui_library_segmented_control_segments, root, attachToRoot, component);
  }

  public static BooklibraryuiLibrarySegmentedControlSegmentsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiLibrarySegmentedControlSegmentsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast narrows the general binding returned for this layout id to this class.
    return (BooklibraryuiLibrarySegmentedControlSegmentsBinding)bind(component, view, R.layout.booklibraryui_library_segmented_control_segments);
  }
}
