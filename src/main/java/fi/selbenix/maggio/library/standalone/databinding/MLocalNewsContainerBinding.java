/*
 * Wraps an inflated m_local_news_container layout so callers reach its toolbar and content views
 * through typed, non-null fields instead of ID lookups. Both inflate overloads build the view tree
 * and pass it to bind. bind looks up each required child and stops at the first one that is
 * missing, throwing with that view's resource name. Only when every child is found does it call
 * the private constructor, and getRoot then returns the top LinearLayout.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MLocalNewsContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MLocalNewsToolbarBinding localNewsToolbar;

  @NonNull
  public final FrameLayout mLocalNewsContent;

  private MLocalNewsContainerBinding(@NonNull LinearLayout rootView,
      @NonNull MLocalNewsToolbarBinding localNewsToolbar,
      @NonNull FrameLayout mLocalNewsContent) {
    this.rootView = rootView;
    this.localNewsToolbar = localNewsToolbar;
    this.mLocalNewsContent = mLocalNewsContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLocalNewsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLocalNewsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when attachToParent is true, because LayoutInflater would otherwise
    // return the parent instead of the inflated view. The parent still supplies layout parameters,
    // and addView below attaches the same root that bind receives. attachToParent true with a null
    // parent throws from addView.
    View root = inflater.inflate(R.layout.m_local_news_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLocalNewsContainerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last ID looked up, so after a break the exception can name the view that
    // was absent.
    missingId: {
      id = R.id.local_news_toolbar;
      View localNewsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (localNewsToolbar == null) {
        break missingId;
      }
      MLocalNewsToolbarBinding binding_localNewsToolbar = MLocalNewsToolbarBinding.bind(localNewsToolbar);

      id = R.id.m_local_news_content;
      FrameLayout mLocalNewsContent = ViewBindings.findChildViewById(rootView, id);
      if (mLocalNewsContent == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new MLocalNewsContainerBinding((LinearLayout) rootView, binding_localNewsToolbar,
          mLocalNewsContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
