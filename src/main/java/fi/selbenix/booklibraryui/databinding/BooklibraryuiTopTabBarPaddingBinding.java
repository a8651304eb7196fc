/*
 * Wraps a layout that is only a Space view, with no children to look up; inflate creates the view
 * and bind checks it and wraps it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiTopTabBarPaddingBinding implements ViewBinding {
  @NonNull
  private final Space rootView;

  private BooklibraryuiTopTabBarPaddingBinding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiTopTabBarPaddingBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached Space whose XML layout params are ignored for lack of a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiTopTabBarPaddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent sizes the layout params for it without attaching.
    View root = inflater.inflate(R.layout.booklibraryui_top_tab_bar_padding, parent, false);
    // When true, a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiTopTabBarPaddingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the view is not a Space.
    return new BooklibraryuiTopTabBarPaddingBinding((Space) rootView);
  }
}
