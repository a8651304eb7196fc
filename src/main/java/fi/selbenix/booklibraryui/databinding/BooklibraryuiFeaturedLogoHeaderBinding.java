/*
 * Wraps the root FrameLayout of the featured logo header layout in a binding with no child view
 * fields. The `inflate` overloads create the view, and `bind` wraps an existing root.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiFeaturedLogoHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private BooklibraryuiFeaturedLogoHeaderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so that `parent` only provides layout parameters; the view is then
    // added explicitly when `attachToParent` is true.
    View root = inflater.inflate(R.layout.booklibraryui_featured_logo_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding bind(@NonNull View rootView) {
    // A null view is rejected up front with a message naming the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a FrameLayout; any other root type throws ClassCastException here.
    return new BooklibraryuiFeaturedLogoHeaderBinding((FrameLayout) rootView);
  }
}
