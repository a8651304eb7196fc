/*
 * Binds the m_recycler_grid_springboard_item_issue layout, a FrameLayout root holding image, text,
 * progress and overlay views, so code handling one grid item can reach them through fields.
 * inflate builds the tree and hands it to bind. bind first takes the root itself as
 * mCardViewWrapper, then looks up seven children in a fixed order. At the first missing child it
 * throws, naming that ID, so only a full set of successful lookups reaches the private
 * constructor.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MRecyclerGridSpringboardItemIssueBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as the root returned by getRoot, not a separate child. bind assigns it
   * straight from rootView without an ID lookup.
   */
  @NonNull
  public final FrameLayout mCardViewWrapper;

  @NonNull
  public final ImageView mImage;

  @NonNull
  public final RelativeLayout mInfoArea;

  @NonNull
  public final FrameLayout mIssueLoadingProgress;

  @NonNull
  public final TextView mName;

  /**
   * An androidx.core ContentLoadingProgressBar, found under m_progress like the other children.
   */
  @NonNull
  public final ContentLoadingProgressBar mProgress;

  @NonNull
  public final TextView mProgressText;

  @NonNull
  public final LinearLayout mSelectedIssueOverlay;

  private MRecyclerGridSpringboardItemIssueBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout mCardViewWrapper, @NonNull ImageView mImage,
      @NonNull RelativeLayout mInfoArea, @NonNull FrameLayout mIssueLoadingProgress,
      @NonNull TextView mName, @NonNull ContentLoadingProgressBar mProgress,
      @NonNull TextView mProgressText, @NonNull LinearLayout mSelectedIssueOverlay) {
    this.rootView = rootView;
    this.mCardViewWrapper = mCardViewWrapper;
    this.mImage = mImage;
    this.mInfoArea = mInfoArea;
    this.mIssueLoadingProgress = mIssueLoadingProgress;
    this.mName = mName;
    this.mProgress = mProgress;
    this.mProgressText = mProgressText;
    this.mSelectedIssueOverlay = mSelectedIssueOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MRecyclerGridSpringboardItemIssueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MRecyclerGridSpringboardItemIssueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the inflated FrameLayout, not the parent, is what comes back and goes
    // to bind. The parent, when attaching was requested, receives it through addView.
    View root = inflater.inflate(R.layout.m_recycler_grid_springboard_item_issue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MRecyclerGridSpringboardItemIssueBinding bind(@NonNull View rootView) {
    // Assigned before the labeled block, so the root can never cause a missing-ID error. A root
    // that is not a FrameLayout throws ClassCastException here, before any lookup.
    FrameLayout mCardViewWrapper = (FrameLayout) rootView;

    int id;
    // Each lookup leaves its ID in id. If m_image is present but m_info_area is absent, the break
    // happens with id equal to R.id.m_info_area and the remaining five views are never searched.
    missingId: {
      id = R.id.m_image;
      ImageView mImage = ViewBindings.findChildViewById(rootView, id);
      if (mImage == null) {
        break missingId;
      }

      id = R.id.m_info_area;
      RelativeLayout mInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (mInfoArea == null) {
        break missingId;
      }

      id = R.id.m_issue_loading_progress;
      FrameLayout mIssueLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (mIssueLoadingProgress == null) {
        break missingId;
      }

      id = R.id.m_name;
      TextView mName = ViewBindings.findChildViewById(rootView, id);
      if (mName == null) {
        break missingId;
      }

      id = R.id.m_progress;
      ContentLoadingProgressBar mProgress = ViewBindings.findChildViewById(rootView, id);
      if (mProgress == null) {
        break missingId;
      }

      id = R.id.m_progress_text;
      TextView mProgressText = ViewBindings.findChildViewById(rootView, id);
      if (mProgressText == null) {
        break missingId;
      }

      id = R.id.m_selected_issue_overlay;
      LinearLayout mSelectedIssueOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mSelectedIssueOverlay == null) {
        break missingId;
      }

      // rootView fills two slots, once as the root and once as mCardViewWrapper, so both fields
      // refer to one view.
      return new MRecyclerGridSpringboardItemIssueBinding((FrameLayout) rootView, mCardViewWrapper,
          mImage, mInfoArea, mIssueLoadingProgress, mName, mProgress, mProgressText,
          mSelectedIssueOverlay);
    }
    // Reached only after a break. The message carries the full resource name of the ID that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
