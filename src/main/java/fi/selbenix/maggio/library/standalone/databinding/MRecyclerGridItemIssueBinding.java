/*
 * Gives typed access to an issue tile in a grid: a FrameLayout root with image, name, info area,
 * loading and progress views, a selection overlay and an included spinner layout. bind takes the
 * root as the card wrapper and looks up seven children by id. The spinner is found as a plain view
 * and then wrapped by MPreparingSpinnerLayoutBinding.bind. The holder is built only when every
 * lookup succeeds; otherwise a NullPointerException names the first id not found.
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

public final class MRecyclerGridItemIssueBinding implements ViewBinding {
  /**
   * Same object as mCardViewWrapper, since bind passes the root for both.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not looked up by id: bind assigns the root view itself here.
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
   * Nested binding for the included spinner rather than a raw view; its getRoot() gives the
   * FrameLayout.
   */
  @NonNull
  public final MPreparingSpinnerLayoutBinding mPreparingSpinner;

  /**
   * Holds the ContentLoadingProgressBar; mIssueLoadingProgress above is a separate FrameLayout.
   */
  @NonNull
  public final ContentLoadingProgressBar mProgress;

  @NonNull
  public final TextView mProgressText;

  @NonNull
  public final LinearLayout mSelectedIssueOverlay;

  private MRecyclerGridItemIssueBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout mCardViewWrapper, @NonNull ImageView mImage,
      @NonNull RelativeLayout mInfoArea, @NonNull FrameLayout mIssueLoadingProgress,
      @NonNull TextView mName, @NonNull MPreparingSpinnerLayoutBinding mPreparingSpinner,
      @NonNull ContentLoadingProgressBar mProgress, @NonNull TextView mProgressText,
      @NonNull LinearLayout mSelectedIssueOverlay) {
    this.rootView = rootView;
    this.mCardViewWrapper = mCardViewWrapper;
    this.mImage = mImage;
    this.mInfoArea = mInfoArea;
    this.mIssueLoadingProgress = mIssueLoadingProgress;
    this.mName = mName;
    this.mPreparingSpinner = mPreparingSpinner;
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
  public static MRecyclerGridItemIssueBinding inflate(@NonNull LayoutInflater inflater) {
    // Tile is created detached, for example for a caller that attaches it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MRecyclerGridItemIssueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only supplies layout params. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.m_recycler_grid_item_issue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MRecyclerGridItemIssueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // No lookup and no null check: this cast is the first step and cannot break out of the
      // block, but it throws ClassCastException if the root is not a FrameLayout.
      FrameLayout mCardViewWrapper = (FrameLayout) rootView;

      // From here on, id is set before each lookup, so a break leaves it naming the first missing
      // view. The lookups run in the order below.
      id = R.id.m_image;
      ImageView mImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mImage == null) {
        break missingId;
      }

      id = R.id.m_info_area;
      RelativeLayout mInfoArea = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (mInfoArea == null) {
        break missingId;
      }

      id = R.id.m_issue_loading_progress;
      FrameLayout mIssueLoadingProgress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mIssueLoadingProgress == null) {
        break missingId;
      }

      id = R.id.m_name;
      TextView mName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mName == null) {
        break missingId;
      }

      id = R.id.m_preparing_spinner;
      // Looked up as a plain View, because its type is decided by the nested binding.
      View mPreparingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (mPreparingSpinner == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so a missing spinner is still reported by
      // id below. A wrong root type in the included layout surfaces as ClassCastException from
      // here, before the remaining lookups run.
      MPreparingSpinnerLayoutBinding binding_mPreparingSpinner = MPreparingSpinnerLayoutBinding.bind(mPreparingSpinner);

      id = R.id.m_progress;
      ContentLoadingProgressBar mProgress = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (mProgress == null) {
        break missingId;
      }

      id = R.id.m_progress_text;
      TextView mProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mProgressText == null) {
        break missingId;
      }

      id = R.id.m_selected_issue_overlay;
      LinearLayout mSelectedIssueOverlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mSelectedIssueOverlay == null) {
        break missingId;
      }

      // rootView reaches the constructor twice: once as the root and once as mCardViewWrapper.
      return new MRecyclerGridItemIssueBinding((FrameLayout) rootView, mCardViewWrapper, mImage,
          mInfoArea, mIssueLoadingProgress, mName, binding_mPreparingSpinner, mProgress,
          mProgressText, mSelectedIssueOverlay);
    }
    // Example: if m_image through m_name are found but m_preparing_spinner is not, id holds
    // R.id.m_preparing_spinner, and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
