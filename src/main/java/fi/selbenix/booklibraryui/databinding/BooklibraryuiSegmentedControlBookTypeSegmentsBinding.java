/*
 * Declares the binding for the book type segments layout and holds its two radio buttons,
 * all-books and all-books-filtered. Every inflate or bind overload ends in
 * ViewDataBinding.inflateInternal or bind with this layout id, and casts the instance the data
 * binding library returns to this type. Overloads without a component fill in
 * DataBindingUtil.getDefaultComponent().
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiSegmentedControlBookTypeSegmentsBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton segmentedControlButtonAllBooks;

  @NonNull
  public final RadioButton segmentedControlButtonAllBooksFiltered;

  /**
   * Subclasses pass the component, the root, the number of observable fields they track, and both
   * buttons already found in the inflated tree.
   */
  public BooklibraryuiSegmentedControlBookTypeSegmentsBinding(Object _bindingComponent,
      View _root, int _localFieldCount, RadioButton segmentedControlButtonAllBooks,
      RadioButton segmentedControlButtonAllBooksFiltered) {
    super(_bindingComponent, _root, _localFieldCount);
    this.segmentedControlButtonAllBooks = segmentedControlButtonAllBooks;
    this.segmentedControlButtonAllBooksFiltered = segmentedControlButtonAllBooksFiltered;
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // root only supplies layout params unless attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The layout id selects which binding class the library builds, so it must name this same
    // layout.
    return ViewDataBinding.<BooklibraryuiSegmentedControlBookTypeSegmentsBinding>inflateInternal(inflater, R.layout.booklibraryui_segmented_control_book_type_segments, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root's XML layout params are dropped and the view is returned
    // unattached.
    return ViewDataBinding.<BooklibraryuiSegmentedControlBookTypeSegmentsBinding>inflateInternal(inflater, R.layout.booklibraryui_segmented_control_book_type_segments, null, false, component);
  }

  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Relies on the view having been inflated from this layout, because the layout id decides
    // which binding class is built before the cast.
    return (BooklibraryuiSegmentedControlBookTypeSegmentsBinding)bind(component, view, R.layout.booklibraryui_segmented_control_book_type_segments);
  }
}
