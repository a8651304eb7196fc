/*
 * Binds the m_recycler_grid_group_separator layout, a LinearLayout root holding one required
 * TextView. inflate creates the view and passes it to bind. bind returns the binding if the text
 * view exists and otherwise throws a NullPointerException naming its ID.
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

public final class MRecyclerGridGroupSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mGroupSeparatorText;

  private MRecyclerGridGroupSeparatorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mGroupSeparatorText) {
    this.rootView = rootView;
    this.mGroupSeparatorText = mGroupSeparatorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MRecyclerGridGroupSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the root gets no layout parameters from a parent when it is
    // inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MRecyclerGridGroupSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching only after inflating keeps the returned view the inflated root, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.m_recycler_grid_group_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MRecyclerGridGroupSeparatorBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, m_group_separator_text is the only ID the exception can ever name.
    missingId: {
      id = R.id.m_group_separator_text;
      TextView mGroupSeparatorText = ViewBindings.findChildViewById(rootView, id);
      if (mGroupSeparatorText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new MRecyclerGridGroupSeparatorBinding((LinearLayout) rootView, mGroupSeparatorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
