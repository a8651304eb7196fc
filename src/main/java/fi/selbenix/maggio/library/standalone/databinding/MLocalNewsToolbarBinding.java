/*
 * Binds the m_local_news_toolbar layout, whose RelativeLayout root also serves as
 * mArticlesTopBarContainer and holds an edit button and a title. bind requires both children and
 * throws NullPointerException naming the first one missing. MLocalN3kContainerBinding also calls
 * bind on the toolbar view it finds in its own layout.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MLocalNewsToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the private root, because bind assigns the cast root to both.
   */
  @NonNull
  public final RelativeLayout mArticlesTopBarContainer;

  @NonNull
  public final Button mLocalNewsEditButton;

  @NonNull
  public final TextView mLocalNewsTitle;

  private MLocalNewsToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mArticlesTopBarContainer, @NonNull Button mLocalNewsEditButton,
      @NonNull TextView mLocalNewsTitle) {
    this.rootView = rootView;
    this.mArticlesTopBarContainer = mArticlesTopBarContainer;
    this.mLocalNewsEditButton = mLocalNewsEditButton;
    this.mLocalNewsTitle = mLocalNewsTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLocalNewsToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLocalNewsToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent when one is given. The root is added to it below only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.m_local_news_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLocalNewsToolbarBinding bind(@NonNull View rootView) {
    // Each missing required view breaks out with its id.
    int id;
    // Only two ids can be reported here: m_local_news_edit_button first, then m_local_news_title.
    missingId: {
      // Taken from the root rather than looked up, so no id is set. A root that is not a
      // RelativeLayout fails here with ClassCastException.
      RelativeLayout mArticlesTopBarContainer = (RelativeLayout) rootView;

      id = R.id.m_local_news_edit_button;
      Button mLocalNewsEditButton = ViewBindings.findChildViewById(rootView, id);
      if (mLocalNewsEditButton == null) {
        break missingId;
      }

      id = R.id.m_local_news_title;
      TextView mLocalNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (mLocalNewsTitle == null) {
        break missingId;
      }

      return new MLocalNewsToolbarBinding((RelativeLayout) rootView, mArticlesTopBarContainer,
          mLocalNewsEditButton, mLocalNewsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
