/*
 * Binds the m_toc_entry layout, a LinearLayout root with two TextViews for a page-number label and
 * a title label. inflate builds the view, optionally attaches it, and calls bind. bind looks up
 * both labels in order and either constructs the binding or throws with the first missing ID.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MTocEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found before the title label in bind, so if both are missing the error names
   * m_toc_entry_page_number_label.
   */
  @NonNull
  public final TextView mTocEntryPageNumberLabel;

  @NonNull
  public final TextView mTocEntryTitleLabel;

  private MTocEntryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mTocEntryPageNumberLabel, @NonNull TextView mTocEntryTitleLabel) {
    this.rootView = rootView;
    this.mTocEntryPageNumberLabel = mTocEntryPageNumberLabel;
    this.mTocEntryTitleLabel = mTocEntryTitleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MTocEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MTocEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the inflated root is returned and the attach step happens
    // explicitly below.
    View root = inflater.inflate(R.layout.m_toc_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MTocEntryBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so the exception after the block always names the label that
    // was not found.
    missingId: {
      id = R.id.m_toc_entry_page_number_label;
      TextView mTocEntryPageNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (mTocEntryPageNumberLabel == null) {
        break missingId;
      }

      id = R.id.m_toc_entry_title_label;
      TextView mTocEntryTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (mTocEntryTitleLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new MTocEntryBinding((LinearLayout) rootView, mTocEntryPageNumberLabel,
          mTocEntryTitleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
