/*
 * Gives typed access to the views of the m_list_item_news_image_top_overlay layout: the
 * LinearLayout root and twelve child views kept in final fields. inflate creates the layout and
 * hands its top view to bind, which finds each required child by resource id, one after another,
 * and builds the binding only when none is missing. If any id is not found, the remaining lookups
 * are skipped and a NullPointerException naming that resource is thrown. This variant carries the
 * same views as the right-overlay binding plus a text container, and its kicker and wide no-access
 * date are PerfectCenterTextView.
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

public final class MListItemNewsImageTopOverlayBinding implements ViewBinding {
  /**
   * Top view of the layout, exposed by getRoot; bind casts it to LinearLayout, so another root
   * class throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsByline;

  @NonNull
  public final TextView mNewsDate;

  /**
   * Typed as PerfectCenterTextView, so the view with this id must be of that class or a subclass,
   * or the implicit cast from the generic lookup fails.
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
   * Found as a descendant by id, so it is a different LinearLayout from rootView.
   */
  @NonNull
  public final LinearLayout mNewsTextContainer;

  /**
   * The view with id m_news_title must be a BalancedTextView for the assignment in bind to
   * succeed.
   */
  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Private; only bind calls it, after confirming that all twelve views exist.
   */
  private MListItemNewsImageTopOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mNewsByline, @NonNull TextView mNewsDate,
      @NonNull PerfectCenterTextView mNewsDateWideNoAccess, @NonNull ImageView mNewsImage,
      @NonNull PerfectCenterTextView mNewsKicker, @NonNull FrameLayout mNewsKickerContainer,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull TextView mNewsSummary, @NonNull LinearLayout mNewsTextContainer,
      @NonNull BalancedTextView mNewsTitle, @NonNull FrameLayout mNewsTopSpacing) {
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
    this.mNewsTextContainer = mNewsTextContainer;
    this.mNewsTitle = mNewsTitle;
    this.mNewsTopSpacing = mNewsTopSpacing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsImageTopOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsImageTopOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root, not parent, while still
    // deriving layout params from parent when one is given.
    View root = inflater.inflate(R.layout.m_list_item_news_image_top_overlay, parent, false);
    // With attachToParent true, parent must not be null, since addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsImageTopOverlayBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below.
    int id;
    // Each lookup first stores its id, so a break leaves id naming the first view that was not
    // found. For example, if the first nine ids resolve and m_news_text_container does not, the
    // message names m_news_text_container and the two later ids are never checked.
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

      id = R.id.m_news_text_container;
      LinearLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTextContainer == null) {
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

      // Reached only when all twelve lookups succeed.
      return new MListItemNewsImageTopOverlayBinding((LinearLayout) rootView, mNewsByline,
          mNewsDate, mNewsDateWideNoAccess, mNewsImage, mNewsKicker, mNewsKickerContainer,
          mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsSummary, mNewsTextContainer,
          mNewsTitle, mNewsTopSpacing);
    }
    // getResourceName turns the failing numeric id into its readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
