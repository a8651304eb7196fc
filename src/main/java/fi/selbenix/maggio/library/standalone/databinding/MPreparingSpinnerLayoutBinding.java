/*
 * Wraps a layout whose root is a FrameLayout and which exposes no child views, so bind only checks
 * the root for null and casts it. It is bound either through inflate or, as in
 * MRecyclerGridItemIssueBinding, from a view that a parent binding has already found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MPreparingSpinnerLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MPreparingSpinnerLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MPreparingSpinnerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MPreparingSpinnerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_preparing_spinner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MPreparingSpinnerLayoutBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only validation. Its message is the
    // literal "rootView" rather than a resource name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout fails here with ClassCastException, not with the null-check
    // exception above.
    return new MPreparingSpinnerLayoutBinding((FrameLayout) rootView);
  }
}
