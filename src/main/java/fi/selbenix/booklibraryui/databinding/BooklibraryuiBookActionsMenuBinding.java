/*
 * Wraps the book actions menu layout with view binding and keeps only its LinearLayout root, since
 * no child views are referenced. inflate inflates the layout detached, adds the view to the parent
 * by hand when asked, and passes the view to bind, which rejects a null view and casts it to
 * LinearLayout.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiBookActionsMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BooklibraryuiBookActionsMenuBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiBookActionsMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiBookActionsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout's own root, and attachToParent true then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.booklibraryui_book_actions_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiBookActionsMenuBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BooklibraryuiBookActionsMenuBinding((LinearLayout) rootView);
  }
}
