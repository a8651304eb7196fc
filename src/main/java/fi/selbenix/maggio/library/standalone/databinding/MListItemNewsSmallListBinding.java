/*
 * Gives typed access to the views of the m_list_item_news_small_list layout: six children found by
 * id, plus the LinearLayout root. The inflate overloads build the layout and pass it to bind,
 * which checks each child in order and throws a NullPointerException naming the first one missing.
 * The root is stored twice, as rootView and as mNewsVisualBackground, so both fields refer to one
 * object.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;

public final class MListItemNewsSmallListBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the bound view to LinearLayout, so any other root class throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsDate;

  @NonNull
  public final TextView mNewsKicker;

  @NonNull
  public final ImageView mNewsNoAccessIndicator;

  @NonNull
  public final ImageView mNewsNoAccessIndicatorWide;

  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Refers to the same object as rootView, so changes made through either field show on the other.
   */
  @NonNull
  public final LinearLayout mNewsVisualBackground;

  /**
   * Private; bind is the only caller and passes the root cast to LinearLayout as both rootView and
   * mNewsVisualBackground.
   */
  private MListItemNewsSmallListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mNewsDate, @NonNull TextView mNewsKicker,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull BalancedTextView mNewsTitle, @NonNull FrameLayout mNewsTopSpacing,
      @NonNull LinearLayout mNewsVisualBackground) {
    this.rootView = rootView;
    this.mNewsDate = mNewsDate;
    this.mNewsKicker = mNewsKicker;
    this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
    this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
    this.mNewsTitle = mNewsTitle;
    this.mNewsTopSpacing = mNewsTopSpacing;
    this.mNewsVisualBackground = mNewsVisualBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsSmallListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsSmallListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only to obtain layout params; with attach false the inflater returns the
    // inflated root, which bind needs.
    View root = inflater.inflate(R.layout.m_list_item_news_small_list, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsSmallListBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below.
    int id;
    // Only six ids are looked up; a break leaves id holding the one that failed. For example, if
    // m_news_title is absent, the error names it and m_news_top_spacing is never tried.
    missingId: {
      id = R.id.m_news_date;
      TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDate == null) {
        break missingId;
      }

      id = R.id.m_news_kicker;
      TextView mNewsKicker = ViewBindings.findChildViewById(rootView, id);
      if (mNewsKicker == null) {
        break missingId;
      }

      id = R.id.m_news_no_access_indicator;
      ImageView mNewsNoAccessIndicator = ViewBindings.findChildViewById(rootView, id);
      if (mNewsNoAccessIndicator == null) {
        break missingId;
      }

      id = R.id.m_news_no_access_indicator_wide;
      ImageView mNewsNoAccessIndicatorWide = ViewBindings.findChildViewById(rootView, id);
      if (mNewsNoAccessIndicatorWide == null) {
        break missingId;
      }

      id = R.id.m_news_title;
      BalancedTextView mNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTitle == null) {
        break missingId;
      }

      id = R.id.m_news_top_spacing;
      FrameLayout mNewsTopSpacing = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTopSpacing == null) {
        break missingId;
      }

      // The root view doubles as the visual background.
      LinearLayout mNewsVisualBackground = (LinearLayout) rootView;

      // Reached only when all six lookups succeed; rootView is cast a second time here, so a root
      // that is not a LinearLayout has already failed at the background cast above.
      return new MListItemNewsSmallListBinding((LinearLayout) rootView, mNewsDate, mNewsKicker,
          mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsTitle, mNewsTopSpacing,
          mNewsVisualBackground);
    }
    // Converts the failing id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
