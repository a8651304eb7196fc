/*
 * Binds the m_local_n3k_container layout: a LinearLayout root holding a toolbar, a refresh
 * container, a nested scroll view and frame containers. inflate builds the tree and defers to
 * bind. bind finds each required view by id and wraps the toolbar view in
 * MLocalNewsToolbarBinding. It returns a binding only when every lookup succeeds; otherwise it
 * throws NullPointerException naming the first missing id.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout;
import fi.selbenix.maggio.library.standalone.R;

public final class MLocalN3kContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding over the view with id local_news_toolbar, giving access to that toolbar's edit
   * button and title.
   */
  @NonNull
  public final MLocalNewsToolbarBinding localNewsToolbar;

  @NonNull
  public final FrameLayout mLocalNewsContent;

  @NonNull
  public final NestedScrollView mN3kContentScrollView;

  /**
   * The layout must declare this project class for m_n3k_content_view. If it declares another, the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final TouchInterceptorFrameLayout mN3kContentView;

  @NonNull
  public final SwipeRefreshLayout mNewsListRefreshContainer;

  private MLocalN3kContainerBinding(@NonNull LinearLayout rootView,
      @NonNull MLocalNewsToolbarBinding localNewsToolbar,
      @NonNull FrameLayout mLocalNewsContent,
      @NonNull NestedScrollView mN3kContentScrollView,
      @NonNull TouchInterceptorFrameLayout mN3kContentView,
      @NonNull SwipeRefreshLayout mNewsListRefreshContainer) {
    this.rootView = rootView;
    this.localNewsToolbar = localNewsToolbar;
    this.mLocalNewsContent = mLocalNewsContent;
    this.mN3kContentScrollView = mN3kContentScrollView;
    this.mN3kContentView = mN3kContentView;
    this.mNewsListRefreshContainer = mNewsListRefreshContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLocalN3kContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLocalN3kContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. Attaching happens below when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.m_local_n3k_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLocalN3kContainerBinding bind(@NonNull View rootView) {
    // Each missing required view breaks out with its id.
    int id;
    // Order of checks: local_news_toolbar, m_local_news_content, m_n3k_content_scroll_view,
    // m_n3k_content_view, m_news_list_refresh_container.
    missingId: {
      id = R.id.local_news_toolbar;
      View localNewsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (localNewsToolbar == null) {
        break missingId;
      }
      // MLocalNewsToolbarBinding.bind casts this view to RelativeLayout and requires its edit
      // button and title. If either is absent, it throws its own NullPointerException before the
      // remaining ids here are checked.
      MLocalNewsToolbarBinding binding_localNewsToolbar = MLocalNewsToolbarBinding.bind(localNewsToolbar);

      id = R.id.m_local_news_content;
      FrameLayout mLocalNewsContent = ViewBindings.findChildViewById(rootView, id);
      if (mLocalNewsContent == null) {
        break missingId;
      }

      id = R.id.m_n3k_content_scroll_view;
      NestedScrollView mN3kContentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mN3kContentScrollView == null) {
        break missingId;
      }

      id = R.id.m_n3k_content_view;
      TouchInterceptorFrameLayout mN3kContentView = ViewBindings.findChildViewById(rootView, id);
      if (mN3kContentView == null) {
        break missingId;
      }

      id = R.id.m_news_list_refresh_container;
      SwipeRefreshLayout mNewsListRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsListRefreshContainer == null) {
        break missingId;
      }

      return new MLocalN3kContainerBinding((LinearLayout) rootView, binding_localNewsToolbar,
          mLocalNewsContent, mN3kContentScrollView, mN3kContentView, mNewsListRefreshContainer);
    }
    // Only ids checked in this method reach this message. A failure inside the toolbar's bind
    // names that layout's missing id instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
