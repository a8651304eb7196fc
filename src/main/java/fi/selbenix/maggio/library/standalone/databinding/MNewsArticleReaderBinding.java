/*
 * Binds the m_news_article_reader layout, exposing four FrameLayout containers and a nested tab
 * bar binding as non-null fields under a RelativeLayout root. inflate creates the tree, adding it
 * to a parent only when asked, and delegates to bind. bind looks up the five children in a fixed
 * order and stops at the first missing one, throwing a NullPointerException that carries that
 * view's resource name. Only when all five are found is the private constructor called, so every
 * field of a live instance is set.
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

public final class MNewsArticleReaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout loadContentFromLinkIndicator;

  @NonNull
  public final FrameLayout mArticleContainer;

  @NonNull
  public final FrameLayout mOverlayContainer;

  @NonNull
  public final FrameLayout mPaymeterContainer;

  /**
   * Holds a wrapper rather than the raw view: bind passes the view found under m_tabbar_content to
   * MButtonsTabbarContentBinding.bind and stores the result.
   */
  @NonNull
  public final MButtonsTabbarContentBinding mTabbarContent;

  private MNewsArticleReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout loadContentFromLinkIndicator, @NonNull FrameLayout mArticleContainer,
      @NonNull FrameLayout mOverlayContainer, @NonNull FrameLayout mPaymeterContainer,
      @NonNull MButtonsTabbarContentBinding mTabbarContent) {
    this.rootView = rootView;
    this.loadContentFromLinkIndicator = loadContentFromLinkIndicator;
    this.mArticleContainer = mArticleContainer;
    this.mOverlayContainer = mOverlayContainer;
    this.mPaymeterContainer = mPaymeterContainer;
    this.mTabbarContent = mTabbarContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MNewsArticleReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MNewsArticleReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, because LayoutInflater returns the parent rather than the new
    // view when attaching. That way bind always gets the inflated RelativeLayout, and the parent,
    // if given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.m_news_article_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MNewsArticleReaderBinding bind(@NonNull View rootView) {
    // Lookup order decides which ID is reported. If both m_overlay_container and
    // m_paymeter_container are absent, the message names m_overlay_container, because the break
    // happens there first and later IDs are never searched.
    int id;
    missingId: {
      id = R.id.loadContentFromLinkIndicator;
      FrameLayout loadContentFromLinkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadContentFromLinkIndicator == null) {
        break missingId;
      }

      id = R.id.m_article_container;
      FrameLayout mArticleContainer = ViewBindings.findChildViewById(rootView, id);
      if (mArticleContainer == null) {
        break missingId;
      }

      id = R.id.m_overlay_container;
      FrameLayout mOverlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (mOverlayContainer == null) {
        break missingId;
      }

      id = R.id.m_paymeter_container;
      FrameLayout mPaymeterContainer = ViewBindings.findChildViewById(rootView, id);
      if (mPaymeterContainer == null) {
        break missingId;
      }

      id = R.id.m_tabbar_content;
      // Looked up as a plain View because its typed wrapper comes from the nested bind call that
      // follows.
      View mTabbarContent = ViewBindings.findChildViewById(rootView, id);
      if (mTabbarContent == null) {
        break missingId;
      }
      MButtonsTabbarContentBinding binding_mTabbarContent = MButtonsTabbarContentBinding.bind(mTabbarContent);

      // The cast fails with ClassCastException when the root is not a RelativeLayout.
      return new MNewsArticleReaderBinding((RelativeLayout) rootView, loadContentFromLinkIndicator,
          mArticleContainer, mOverlayContainer, mPaymeterContainer, binding_mTabbarContent);
    }
    // getResourceName turns the int ID into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
