/*
 * Gives typed access to the m_list_item_news_small_list_header layout: a FrameLayout root and one
 * TextView. inflate builds the layout and bind finds the title view by id, throwing a
 * NullPointerException that names the id if it is absent.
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

public final class MListItemNewsSmallListHeaderBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts to FrameLayout, so this binding needs a FrameLayout at the
   * root, unlike the LinearLayout roots of the item bindings.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mListGroupTitle;

  private MListItemNewsSmallListHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mListGroupTitle) {
    this.rootView = rootView;
    this.mListGroupTitle = mListGroupTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsSmallListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsSmallListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false returns the inflated root itself; when attachToParent is true, parent must be
    // non-null for the addView call.
    View root = inflater.inflate(R.layout.m_list_item_news_small_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsSmallListHeaderBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.m_list_group_title;
      TextView mListGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (mListGroupTitle == null) {
        break missingId;
      }

      // Reached only when the single lookup succeeds.
      return new MListItemNewsSmallListHeaderBinding((FrameLayout) rootView, mListGroupTitle);
    }
    // With one lookup, id here is always m_list_group_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
