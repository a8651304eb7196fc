/*
 * Binds the editions_latest_edition_view layout: a cover image, title, description, a download or
 * read button, a loading frame, an optional divider and an included preparing-spinner layout.
 * Every path, including both inflate overloads, goes through bind, which looks up the views in a
 * fixed order and throws on the first required one it cannot find. The included spinner is wrapped
 * in its own MPreparingSpinnerLayoutBinding, so its inner views are reached through
 * issuePreparingSpinner rather than through fields here. Only the divider may be null; every other
 * field is set to a found view.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class EditionsLatestEditionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the layout in use has no view with the divider id; callers must check before
   * touching it.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final FrameLayout issueLoadingProgress;

  /**
   * Nested binding over the included spinner subtree, built from the view found under
   * issue_preparing_spinner.
   */
  @NonNull
  public final MPreparingSpinnerLayoutBinding issuePreparingSpinner;

  @NonNull
  public final ImageView latestEditionCover;

  @NonNull
  public final TextView latestEditionDescription;

  @NonNull
  public final Button latestEditionDownloadReadButton;

  @NonNull
  public final TextView latestEditionTitle;

  private EditionsLatestEditionViewBinding(@NonNull LinearLayout rootView, @Nullable View divider,
      @NonNull FrameLayout issueLoadingProgress,
      @NonNull MPreparingSpinnerLayoutBinding issuePreparingSpinner,
      @NonNull ImageView latestEditionCover, @NonNull TextView latestEditionDescription,
      @NonNull Button latestEditionDownloadReadButton, @NonNull TextView latestEditionTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.issueLoadingProgress = issueLoadingProgress;
    this.issuePreparingSpinner = issuePreparingSpinner;
    this.latestEditionCover = latestEditionCover;
    this.latestEditionDescription = latestEditionDescription;
    this.latestEditionDownloadReadButton = latestEditionDownloadReadButton;
    this.latestEditionTitle = latestEditionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditionsLatestEditionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root receives no LayoutParams from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditionsLatestEditionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's root view; when attaching, addView
    // does it afterwards, and parent still gives the root its LayoutParams.
    View root = inflater.inflate(R.layout.editions_latest_edition_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditionsLatestEditionViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed required lookup breaks out of this block, leaving id set to the id that was not
    // found.
    missingId: {
      // The divider is optional and may be absent from the layout.
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);

      // The divider lookup above never writes id and has no null check, so a missing divider can
      // neither stop binding nor appear in the error message.
      id = R.id.issue_loading_progress;
      FrameLayout issueLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (issueLoadingProgress == null) {
        break missingId;
      }

      id = R.id.issue_preparing_spinner;
      // Held as a plain View first because the included layout is wrapped by its own binding below
      // rather than stored directly.
      View issuePreparingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (issuePreparingSpinner == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested binding always receives a found view;
      // the wrapper is built before the remaining lookups, so any exception it throws comes before
      // theirs.
      MPreparingSpinnerLayoutBinding binding_issuePreparingSpinner = MPreparingSpinnerLayoutBinding.bind(issuePreparingSpinner);

      id = R.id.latest_edition_cover;
      ImageView latestEditionCover = ViewBindings.findChildViewById(rootView, id);
      if (latestEditionCover == null) {
        break missingId;
      }

      id = R.id.latest_edition_description;
      TextView latestEditionDescription = ViewBindings.findChildViewById(rootView, id);
      if (latestEditionDescription == null) {
        break missingId;
      }

      id = R.id.latest_edition_download_read_button;
      Button latestEditionDownloadReadButton = ViewBindings.findChildViewById(rootView, id);
      if (latestEditionDownloadReadButton == null) {
        break missingId;
      }

      id = R.id.latest_edition_title;
      TextView latestEditionTitle = ViewBindings.findChildViewById(rootView, id);
      if (latestEditionTitle == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after all lookups, so a root of another type
      // fails with ClassCastException rather than the missing-view message.
      return new EditionsLatestEditionViewBinding((LinearLayout) rootView, divider,
          issueLoadingProgress, binding_issuePreparingSpinner, latestEditionCover,
          latestEditionDescription, latestEditionDownloadReadButton, latestEditionTitle);
    }
    // getResourceName turns the stored id into a package:id/name string, so the message names the
    // first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
