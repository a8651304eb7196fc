/*
 * Wraps a layout whose root is a single RadioButton. inflate produces that button and bind only
 * checks it and wraps it; no child views are looked up.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiSegmentedControlRadioButtonBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  private BooklibraryuiSegmentedControlRadioButtonBinding(@NonNull RadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSegmentedControlRadioButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent, so the button is returned unattached and without XML layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlRadioButtonBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout params; the false argument leaves attaching to the
    // branch below.
    View root = inflater.inflate(R.layout.booklibraryui_segmented_control_radio_button, parent, false);
    // This branch needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlRadioButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view of any type other than RadioButton throws ClassCastException.
    return new BooklibraryuiSegmentedControlRadioButtonBinding((RadioButton) rootView);
  }
}
