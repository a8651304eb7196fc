/*
 * Gives typed access to the views of the m_list_item_news_image_right_overlay layout: the
 * LinearLayout root plus eleven child views, each held in a final field. Either inflate overload
 * builds the layout and passes its root to bind. bind looks up every required child by resource id
 * in a fixed order and builds an instance only when all of them are found. The first id that
 * cannot be found ends the search and is reported as a NullPointerException that names that
 * resource. Fields are set once in the private constructor, so an instance keeps the views it was
 * bound to.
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
import fi.selbenix.maggio.library.ui.view.PerfectCenterTextView;

public final class MListItemNewsImageRightOverlayBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot; bind casts it to LinearLayout, so a root
   * of another type throws ClassCastException before any instance exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsByline;

  @NonNull
  public final TextView mNewsDate;

  /**
   * The generic lookup assigns into this custom type, so the view carrying this id must be a
   * PerfectCenterTextView or a subclass, or the implicit cast fails at runtime.
   */
  @NonNull
  public final PerfectCenterTextView mNewsDateWideNoAccess;

  @NonNull
  public final ImageView mNewsImage;

  @NonNull
  public final PerfectCenterTextView mNewsKicker;

  @NonNull
  public final FrameLayout mNewsKickerContainer;

  @NonNull
  public final ImageView mNewsNoAccessIndicator;

  @NonNull
  public final ImageView mNewsNoAccessIndicatorWide;

  @NonNull
  public final TextView mNewsSummary;

  /**
   * Same typing rule as above: the view with id m_news_title must be a BalancedTextView for bind
   * to succeed.
   */
  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument;
   * the constructor itself checks nothing.
   */
  private MListItemNewsImageRightOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mNewsByline, @NonNull TextView mNewsDate,
      @NonNull PerfectCenterTextView mNewsDateWideNoAccess, @NonNull ImageView mNewsImage,
      @NonNull PerfectCenterTextView mNewsKicker, @NonNull FrameLayout mNewsKickerContainer,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull TextView mNewsSummary, @NonNull BalancedTextView mNewsTitle,
      @NonNull FrameLayout mNewsTopSpacing) {
    this.rootView = rootView;
    this.mNewsByline = mNewsByline;
    this.mNewsDate = mNewsDate;
    this.mNewsDateWideNoAccess = mNewsDateWideNoAccess;
    this.mNewsImage = mNewsImage;
    this.mNewsKicker = mNewsKicker;
    this.mNewsKickerContainer = mNewsKickerContainer;
    this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
    this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
    this.mNewsSummary = mNewsSummary;
    this.mNewsTitle = mNewsTitle;
    this.mNewsTopSpacing = mNewsTopSpacing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsImageRightOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsImageRightOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater take layout params from parent while
    // still returning the inflated root rather than parent, so bind receives the layout's own top
    // view.
    View root = inflater.inflate(R.layout.m_list_item_news_image_right_overlay, parent, false);
    // Attaching is done by hand here; when attachToParent is true, parent must be non-null because
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsImageRightOverlayBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that failed. For
    // example, if byline and date are found but m_news_date_wide_no_access is not, the error names
    // that third id and the eight later ids are never tried.
    missingId: {
      id = R.id.m_news_byline;
      TextView mNewsByline = ViewBindings.findChildViewById(rootView, id);
      if (mNewsByline == null) {
        break missingId;
      }

      id = R.id.m_news_date;
      TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDate == null) {
        break missingId;
      }

      id = R.id.m_news_date_wide_no_access;
      PerfectCenterTextView mNewsDateWideNoAccess = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDateWideNoAccess == null) {
        break missingId;
      }

      id = R.id.m_news_image;
      ImageView mNewsImage = ViewBindings.findChildViewById(rootView, id);
      if (mNewsImage == null) {
        break missingId;
      }

      id = R.id.m_news_kicker;
      PerfectCenterTextView mNewsKicker = ViewBindings.findChildViewById(rootView, id);
      if (mNewsKicker == null) {
        break missingId;
      }

      id = R.id.m_news_kicker_container;
      FrameLayout mNewsKickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsKickerContainer == null) {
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

      // Reached only when all eleven lookups returned a view.
      return new MListItemNewsImageRightOverlayBinding((LinearLayout) rootView, mNewsByline,
          mNewsDate, mNewsDateWideNoAccess, mNewsImage, mNewsKicker, mNewsKickerContainer,
          mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsSummary, mNewsTitle,
          mNewsTopSpacing);
    }
    // getResourceName turns the numeric id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
