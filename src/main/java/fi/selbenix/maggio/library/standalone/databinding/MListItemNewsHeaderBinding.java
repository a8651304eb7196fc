/*
 * Wraps the m_list_item_news_header layout, a FrameLayout with one title TextView. inflate hands
 * the new view to bind, which checks for the title and throws before any instance is created if it
 * is absent.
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

public final class MListItemNewsHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Guaranteed non-null because bind throws when the lookup fails.
   */
  @NonNull
  public final TextView mNewsListHeaderTitle;

  private MListItemNewsHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mNewsListHeaderTitle) {
    this.rootView = rootView;
    this.mNewsListHeaderTitle = mNewsListHeaderTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false inside inflate and done by addView below, so a null parent is only
    // allowed when attachToParent is false.
    View root = inflater.inflate(R.layout.m_list_item_news_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsHeaderBinding bind(@NonNull View rootView) {
    // Searches beneath rootView only; a root that itself carries this ID would not satisfy the
    // lookup.
    TextView mNewsListHeaderTitle =
        ViewBindings.findChildViewById(rootView, R.id.m_news_list_header_title);
    if (mNewsListHeaderTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.m_news_list_header_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast fails with ClassCastException if the root is not a FrameLayout.
    return new MListItemNewsHeaderBinding((FrameLayout) rootView, mNewsListHeaderTitle);
  }
}
