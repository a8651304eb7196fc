/*
 * Binds m_toolbar_with_scroll_indicator, a RelativeLayout root holding two FrameLayout containers
 * and two plain Views, and exposes the root a second time as mTopScrollBar. inflate builds the
 * tree and calls bind. bind looks up four children by ID in a fixed order, takes mTopScrollBar
 * from the root itself, and throws naming the first missing ID. Every field is therefore non-null
 * in any constructed instance.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MToolbarWithScrollIndicatorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout mExtraContentContainer;

  /**
   * Declared as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View mScrollIndicator;

  @NonNull
  public final View mScrollIndicatorBackground;

  /**
   * The same object that getRoot returns; bind never looks it up by ID.
   */
  @NonNull
  public final RelativeLayout mTopScrollBar;

  @NonNull
  public final FrameLayout mTopScrollBarContent;

  private MToolbarWithScrollIndicatorBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout mExtraContentContainer, @NonNull View mScrollIndicator,
      @NonNull View mScrollIndicatorBackground, @NonNull RelativeLayout mTopScrollBar,
      @NonNull FrameLayout mTopScrollBarContent) {
    this.rootView = rootView;
    this.mExtraContentContainer = mExtraContentContainer;
    this.mScrollIndicator = mScrollIndicator;
    this.mScrollIndicatorBackground = mScrollIndicatorBackground;
    this.mTopScrollBar = mTopScrollBar;
    this.mTopScrollBarContent = mTopScrollBarContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MToolbarWithScrollIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MToolbarWithScrollIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached because attaching at this point would return the parent instead of the new
    // RelativeLayout root. addView does the attaching when it was requested.
    View root = inflater.inflate(R.layout.m_toolbar_with_scroll_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MToolbarWithScrollIndicatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.m_extra_content_container;
      FrameLayout mExtraContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mExtraContentContainer == null) {
        break missingId;
      }

      id = R.id.m_scroll_indicator;
      View mScrollIndicator = ViewBindings.findChildViewById(rootView, id);
      if (mScrollIndicator == null) {
        break missingId;
      }

      id = R.id.m_scroll_indicator_background;
      View mScrollIndicatorBackground = ViewBindings.findChildViewById(rootView, id);
      if (mScrollIndicatorBackground == null) {
        break missingId;
      }

      // Takes the root in place of an ID lookup. If the root is not a RelativeLayout this throws
      // ClassCastException after the first three lookups have succeeded, not a missing-ID error.
      RelativeLayout viewScrollBar = (RelativeLayout) rootView;

      // The final lookup. If only this view is absent, the message names m_top_scroll_bar_content.
      id = R.id.m_top_scroll_bar_content;
      FrameLayout mTopScrollBarContent = ViewBindings.findChildViewById(rootView, id);
      if (mTopScrollBarContent == null) {
        break missingId;
      }

      return new MToolbarWithScrollIndicatorBinding((RelativeLayout) rootView,
          mExtraContentContainer, mScrollIndicator, mScrollIndicatorBackground, viewScrollBar,
          mTopScrollBarContent);
    }
    // Reached only through a break, with id holding the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
