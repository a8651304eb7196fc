/*
 * Binds the m_list_item_news_full_width_text row: a FrameLayout root with kicker, title and date
 * TextViews inside a LinearLayout text container. bind looks up four children by ID in a fixed
 * order, then passes them together with the root to the private constructor. mNewsVisualBackground
 * is the root itself, so it and getRoot return one object, and styling either one affects the
 * whole row.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MListItemNewsFullWidthTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mNewsDate;

  @NonNull
  public final TextView mNewsKicker;

  @NonNull
  public final LinearLayout mNewsTextContainer;

  @NonNull
  public final TextView mNewsTitle;

  /**
   * Alias of rootView, set by cast in bind rather than by ID lookup.
   */
  @NonNull
  public final FrameLayout mNewsVisualBackground;

  private MListItemNewsFullWidthTextBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mNewsDate, @NonNull TextView mNewsKicker,
      @NonNull LinearLayout mNewsTextContainer, @NonNull TextView mNewsTitle,
      @NonNull FrameLayout mNewsVisualBackground) {
    this.rootView = rootView;
    this.mNewsDate = mNewsDate;
    this.mNewsKicker = mNewsKicker;
    this.mNewsTextContainer = mNewsTextContainer;
    this.mNewsTitle = mNewsTitle;
    this.mNewsVisualBackground = mNewsVisualBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsFullWidthTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MListItemNewsFullWidthTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below by addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.m_list_item_news_full_width_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsFullWidthTextBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // id holds the ID of the last lookup tried, so leaving the block early tells the code after it
    // which required child was absent.
    missingId: {
      id = R.id.m_news_date;
      TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDate == null) {
        break missingId;
      }

      id = R.id.m_news_kicker;
      TextView mNewsKicker = ViewBindings.findChildViewById(rootView, id);
      if (mNewsKicker == null) {
        break missingId;
      }

      id = R.id.m_news_text_container;
      LinearLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTextContainer == null) {
        break missingId;
      }

      id = R.id.m_news_title;
      TextView mNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTitle == null) {
        break missingId;
      }

      // findChildViewById never returns the root itself, so the background frame that is the root
      // has to be taken by cast; this step cannot fail for a FrameLayout root.
      FrameLayout mNewsVisualBackground = (FrameLayout) rootView;

      // The two casts of rootView give the same instance, so rootView and mNewsVisualBackground
      // are identical in the new binding.
      return new MListItemNewsFullWidthTextBinding((FrameLayout) rootView, mNewsDate, mNewsKicker,
          mNewsTextContainer, mNewsTitle, mNewsVisualBackground);
    }
    // Reached only after a break; for example, a missing title yields a message ending in
    // id/m_news_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
