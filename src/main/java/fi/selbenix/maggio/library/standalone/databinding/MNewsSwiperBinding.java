/*
 * Binds the m_news_swiper layout: a FrameLayout root containing an app bar and several containers,
 * for article content, the articles swiper, an overlay, the top bar and a link-loading indicator.
 * inflate builds the tree and calls bind. bind checks six required ids in order and returns a
 * binding only when all are found. Otherwise it throws NullPointerException with the first missing
 * id's resource name.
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

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;

public final class MNewsSwiperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RelativeLayout articleContentContainer;

  /**
   * The field name matches the camelCase id loadContentFromLinkIndicator, unlike the snake_case
   * ids of the other views.
   */
  @NonNull
  public final FrameLayout loadContentFromLinkIndicator;

  @NonNull
  public final FrameLayout mArticlesSwiperviewContainer;

  @NonNull
  public final FrameLayout mOverlayContainer;

  @NonNull
  public final FrameLayout mTopBarContainer;

  private MNewsSwiperBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull RelativeLayout articleContentContainer,
      @NonNull FrameLayout loadContentFromLinkIndicator,
      @NonNull FrameLayout mArticlesSwiperviewContainer, @NonNull FrameLayout mOverlayContainer,
      @NonNull FrameLayout mTopBarContainer) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.articleContentContainer = articleContentContainer;
    this.loadContentFromLinkIndicator = loadContentFromLinkIndicator;
    this.mArticlesSwiperviewContainer = mArticlesSwiperviewContainer;
    this.mOverlayContainer = mOverlayContainer;
    this.mTopBarContainer = mTopBarContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MNewsSwiperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MNewsSwiperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses the parent only for layout params. The addView below does the attaching,
    // and only when attachToParent is true with a non-null parent.
    View root = inflater.inflate(R.layout.m_news_swiper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MNewsSwiperBinding bind(@NonNull View rootView) {
    // Each missing required view breaks out with its id.
    int id;
    // Check order: appbar, article_content_container, loadContentFromLinkIndicator,
    // m_articles_swiperview_container, m_overlay_container, m_top_bar_container.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.article_content_container;
      // The only RelativeLayout among these children; the other containers are FrameLayouts. A
      // type mismatch in the layout fails with ClassCastException rather than the missing-view
      // message.
      RelativeLayout articleContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (articleContentContainer == null) {
        break missingId;
      }

      id = R.id.loadContentFromLinkIndicator;
      FrameLayout loadContentFromLinkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadContentFromLinkIndicator == null) {
        break missingId;
      }

      id = R.id.m_articles_swiperview_container;
      FrameLayout mArticlesSwiperviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mArticlesSwiperviewContainer == null) {
        break missingId;
      }

      id = R.id.m_overlay_container;
      FrameLayout mOverlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (mOverlayContainer == null) {
        break missingId;
      }

      id = R.id.m_top_bar_container;
      FrameLayout mTopBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (mTopBarContainer == null) {
        break missingId;
      }

      // The root cast runs only after every lookup has passed, so a wrong root type shows up only
      // once all six ids are present.
      return new MNewsSwiperBinding((FrameLayout) rootView, appbar, articleContentContainer,
          loadContentFromLinkIndicator, mArticlesSwiperviewContainer, mOverlayContainer,
          mTopBarContainer);
    }
    // For example, if the first three views exist but m_articles_swiperview_container does not, id
    // holds that id and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
