/*
 * Gives typed access to the views of the m_list_item_news_image_top layout: a LinearLayout root
 * and eleven child views held in final fields. The inflate overloads create the layout and
 * delegate to bind, which resolves each child by id in declaration order and constructs the
 * binding only if every lookup succeeds. A failed lookup skips construction and throws a
 * NullPointerException naming the missing resource. Unlike the overlay variants, this layout has
 * no byline or kicker container, and its kicker is a plain TextView.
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

public final class MListItemNewsImageTopBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to LinearLayout, so binding a root of another
   * class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsDate;

  @NonNull
  public final ImageView mNewsImage;

  @NonNull
  public final TextView mNewsKicker;

  @NonNull
  public final ImageView mNewsNoAccessIndicator;

  @NonNull
  public final ImageView mNewsNoAccessIndicatorWide;

  @NonNull
  public final TextView mNewsSummary;

  /**
   * Looked up by id as a child, so this container is a separate view from rootView even though
   * both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout mNewsTextContainer;

  @NonNull
  public final TextView mNewsTextStatusLabel;

  /**
   * The view with id m_news_title must be a BalancedTextView or a subclass, or the assignment from
   * the generic lookup throws ClassCastException.
   */
  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  @NonNull
  public final FrameLayout mNewsVisualBackground;

  /**
   * Private; bind is the only caller and guarantees that every argument is non-null.
   */
  private MListItemNewsImageTopBinding(@NonNull LinearLayout rootView, @NonNull TextView mNewsDate,
      @NonNull ImageView mNewsImage, @NonNull TextView mNewsKicker,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull TextView mNewsSummary, @NonNull LinearLayout mNewsTextContainer,
      @NonNull TextView mNewsTextStatusLabel, @NonNull BalancedTextView mNewsTitle,
      @NonNull FrameLayout mNewsTopSpacing, @NonNull FrameLayout mNewsVisualBackground) {
    this.rootView = rootView;
    this.mNewsDate = mNewsDate;
    this.mNewsImage = mNewsImage;
    this.mNewsKicker = mNewsKicker;
    this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
    this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
    this.mNewsSummary = mNewsSummary;
    this.mNewsTextContainer = mNewsTextContainer;
    this.mNewsTextStatusLabel = mNewsTextStatusLabel;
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
  public static MListItemNewsImageTopBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the returned root is detached and has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsImageTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false gives the root layout params from parent but
    // returns the root itself, which bind needs.
    View root = inflater.inflate(R.layout.m_list_item_news_image_top, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsImageTopBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below.
    int id;
    // Because id is set before each lookup, the code after this block can report exactly which
    // view was absent. For example, a layout lacking only m_news_text_status_label breaks out at
    // the eighth lookup with id still holding that value.
    missingId: {
      id = R.id.m_news_date;
      TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDate == null) {
        break missingId;
      }

      id = R.id.m_news_image;
      ImageView mNewsImage = ViewBindings.findChildViewById(rootView, id);
      if (mNewsImage == null) {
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

      id = R.id.m_news_summary;
      TextView mNewsSummary = ViewBindings.findChildViewById(rootView, id);
      if (mNewsSummary == null) {
        break missingId;
      }

      id = R.id.m_news_text_container;
      LinearLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTextContainer == null) {
        break missingId;
      }

      id = R.id.m_news_text_status_label;
      TextView mNewsTextStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTextStatusLabel == null) {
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

      id = R.id.m_news_visual_background;
      FrameLayout mNewsVisualBackground = ViewBindings.findChildViewById(rootView, id);
      if (mNewsVisualBackground == null) {
        break missingId;
      }

      // Reached only after all eleven lookups have returned non-null views; the root cast is the
      // last point at which bind can fail.
      return new MListItemNewsImageTopBinding((LinearLayout) rootView, mNewsDate, mNewsImage,
          mNewsKicker, mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsSummary,
          mNewsTextContainer, mNewsTextStatusLabel, mNewsTitle, mNewsTopSpacing,
          mNewsVisualBackground);
    }
    // Converts the numeric id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
