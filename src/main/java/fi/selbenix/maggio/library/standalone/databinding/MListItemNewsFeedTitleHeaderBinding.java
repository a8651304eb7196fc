/*
 * Wraps the m_list_item_news_feed_title_header layout, a FrameLayout holding a single TextView for
 * a feed header title. inflate creates the view and passes it to bind, which checks that the title
 * is present before the private constructor stores it.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MListItemNewsFeedTitleHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mNewsListFeedHeaderTitle;

  private MListItemNewsFeedTitleHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mNewsListFeedHeaderTitle) {
    this.rootView = rootView;
    this.mNewsListFeedHeaderTitle = mNewsListFeedHeaderTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsFeedTitleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsFeedTitleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_list_item_news_feed_title_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsFeedTitleHeaderBinding bind(@NonNull View rootView) {
    // With only one required child there is no labeled block; the ID constant is written out both
    // in the lookup and in the error.
    TextView mNewsListFeedHeaderTitle =
        ViewBindings.findChildViewById(rootView, R.id.m_news_list_feed_header_title);
    if (mNewsListFeedHeaderTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.m_news_list_feed_header_title);
      // Fails at bind time with the child's resource name rather than returning an object whose
      // title field would be null.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root passed in is not a FrameLayout.
    return new MListItemNewsFeedTitleHeaderBinding((FrameLayout) rootView,
        mNewsListFeedHeaderTitle);
  }
}
