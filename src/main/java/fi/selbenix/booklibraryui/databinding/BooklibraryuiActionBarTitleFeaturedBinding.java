/*
 * Wraps the featured action bar title layout with view binding and keeps direct references to a
 * nested title view and an image view under a LinearLayout root. inflate always inflates without
 * attaching, adds the view to the parent itself if asked, and then hands the view to bind. bind
 * resolves each child by id and, if one is absent, fails with the resource name of the missing
 * view.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiActionBarTitleFeaturedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle;

  @NonNull
  public final ImageView imageView;

  private BooklibraryuiActionBarTitleFeaturedBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.booklibraryuiActionBarTitle = booklibraryuiActionBarTitle;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiActionBarTitleFeaturedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleFeaturedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent, so
    // bind receives the LinearLayout; attaching is then done by hand, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_action_bar_title_featured, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleFeaturedBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names whichever view was missing
    // first.
    int id;
    // A missing view breaks out of this labeled block to the exception below; reaching the return
    // means both views were found.
    missingId: {
      id = R.id.booklibraryui_action_bar_title;
      View booklibraryuiActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiActionBarTitle == null) {
        break missingId;
      }
      // The included title is wrapped in its own binding, which performs its own child lookups.
      BooklibraryuiActionBarTitleBinding binding_booklibraryuiActionBarTitle = BooklibraryuiActionBarTitleBinding.bind(booklibraryuiActionBarTitle);

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast assumes the layout's top-level element is a LinearLayout.
      return new BooklibraryuiActionBarTitleFeaturedBinding((LinearLayout) rootView,
          binding_booklibraryuiActionBarTitle, imageView);
    }
    // Example: if the title is found but the image view is absent, id still equals R.id.imageView,
    // so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
