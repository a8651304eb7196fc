/*
 * Gives typed access to the views of the m_list_item_news_big_right_image row so that list code
 * can fill a news entry without repeated ID lookups. Both inflate overloads lead to bind, which
 * resolves ten child views under a PercentRelativeLayout root and passes them to the private
 * constructor. An instance therefore exists only after every child has been found. Each field is
 * final and set once, and getRoot returns the same view that bind was given.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;
import fi.selbenix.maggio.library.ui.view.PerfectCenterTextView;

public final class MListItemNewsBigRightImageBinding implements ViewBinding {
  /**
   * Root of the row, kept private and exposed through getRoot so that callers get the concrete
   * PercentRelativeLayout type rather than a plain View.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final TextView mNewsDate;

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
  public final AppCompatTextView mNewsSummary;

  @NonNull
  public final FrameLayout mNewsTextContainer;

  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Private, so bind is the only way to build an instance; that is what lets every field carry a
   * non-null guarantee.
   */
  private MListItemNewsBigRightImageBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull TextView mNewsDate, @NonNull ImageView mNewsImage,
      @NonNull PerfectCenterTextView mNewsKicker, @NonNull FrameLayout mNewsKickerContainer,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull AppCompatTextView mNewsSummary, @NonNull FrameLayout mNewsTextContainer,
      @NonNull BalancedTextView mNewsTitle, @NonNull FrameLayout mNewsTopSpacing) {
    this.rootView = rootView;
    this.mNewsDate = mNewsDate;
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
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsBigRightImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsBigRightImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params, and attaching is
    // always false here; attaching is done by addView below, so attachToParent true needs a
    // non-null parent or addView throws.
    View root = inflater.inflate(R.layout.m_list_item_news_big_right_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional attach, so the returned object refers to the same root that
    // now sits in the parent.
    return bind(root);
  }

  @NonNull
  public static MListItemNewsBigRightImageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // id is reassigned before each lookup, so when a break leaves this block it still holds the ID
    // that failed; if several views are absent, the lookup order decides which one is reported.
    missingId: {
      id = R.id.m_news_date;
      // findChildViewById searches below rootView and skips rootView itself, which is why the root
      // is taken by cast at the end rather than looked up.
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
      AppCompatTextView mNewsSummary = ViewBindings.findChildViewById(rootView, id);
      if (mNewsSummary == null) {
        break missingId;
      }

      id = R.id.m_news_text_container;
      FrameLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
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

      // The cast throws ClassCastException if bind is handed a view whose root is not a
      // PercentRelativeLayout, for example a row inflated from another layout.
      return new MListItemNewsBigRightImageBinding((PercentRelativeLayout) rootView, mNewsDate,
          mNewsImage, mNewsKicker, mNewsKickerContainer, mNewsNoAccessIndicator,
          mNewsNoAccessIndicatorWide, mNewsSummary, mNewsTextContainer, mNewsTitle,
          mNewsTopSpacing);
    }
    // Reached only through a break, with id naming the first child not found; getResourceName
    // gives the package:type/entry form, so a missing kicker produces a message ending in
    // id/m_news_kicker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
