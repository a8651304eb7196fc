/*
 * Binds the segmented control layout, whose root is itself a RadioGroup, so the root and
 * booklibraryuiBaseSegmentedControl refer to one view. Callers either inflate the layout, which
 * then delegates to bind, or pass an existing view straight to bind.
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

public final class BooklibraryuiSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioGroup booklibraryuiBaseSegmentedControl;

  private BooklibraryuiSegmentedControlBinding(@NonNull RadioGroup rootView,
      @NonNull RadioGroup booklibraryuiBaseSegmentedControl) {
    this.rootView = rootView;
    this.booklibraryuiBaseSegmentedControl = booklibraryuiBaseSegmentedControl;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the layout params the root declares in XML are dropped, and the view comes
    // back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent so its layout params fit that parent, but it stays
    // detached until the flag below is checked.
    View root = inflater.inflate(R.layout.booklibraryui_segmented_control, parent, false);
    // A true flag with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root doubles as the control, so no child lookup happens; a root that is not a RadioGroup
    // throws ClassCastException here.
    RadioGroup booklibraryuiBaseSegmentedControl = (RadioGroup) rootView;

    return new BooklibraryuiSegmentedControlBinding((RadioGroup) rootView,
        booklibraryuiBaseSegmentedControl);
  }
}
