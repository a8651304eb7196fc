/*
 * Binds the book type segmented control layout, whose root RadioGroup is also the public
 * segmentedControlBookType field. inflate builds the view and hands it to bind, and bind checks it
 * and wraps it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiSegmentedControlBookTypeBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioGroup segmentedControlBookType;

  private BooklibraryuiSegmentedControlBookTypeBinding(@NonNull RadioGroup rootView,
      @NonNull RadioGroup segmentedControlBookType) {
    this.rootView = rootView;
    this.segmentedControlBookType = segmentedControlBookType;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The result is unattached, and any root layout params from the XML are ignored because there
    // is no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but false gives parent-sized layout params without attaching;
    // attaching happens only through addView below.
    View root = inflater.inflate(R.layout.booklibraryui_segmented_control_book_type, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search is made: the root view is the control, and a view of any other type fails this
    // cast.
    RadioGroup segmentedControlBookType = (RadioGroup) rootView;

    return new BooklibraryuiSegmentedControlBookTypeBinding((RadioGroup) rootView,
        segmentedControlBookType);
  }
}
