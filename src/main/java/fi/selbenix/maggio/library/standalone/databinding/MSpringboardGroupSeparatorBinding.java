/*
 * Gives typed access to a separator row between springboard groups: a LinearLayout root with one
 * TextView. inflate builds R.layout.m_springboard_group_separator and passes its root to bind.
 * bind requires the text view to be present and throws a NullPointerException naming its id
 * otherwise.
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

public final class MSpringboardGroupSeparatorBinding implements ViewBinding {
  /**
   * Root of the separator as cast in bind; exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mGroupSeparatorText;

  private MSpringboardGroupSeparatorBinding(@NonNull LinearLayout rootView,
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
  public static MSpringboardGroupSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Separator is created detached; the caller attaches getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MSpringboardGroupSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params while inflating. When attachToParent is true, parent must
    // be non-null, because it is then passed to addView.
    View root = inflater.inflate(R.layout.m_springboard_group_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MSpringboardGroupSeparatorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single child, this block has one way out: the text view lookup returns null and id
    // still holds R.id.m_group_separator_text.
    missingId: {
      id = R.id.m_group_separator_text;
      TextView mGroupSeparatorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mGroupSeparatorText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, even if the text view
      // was found.
      return new MSpringboardGroupSeparatorBinding((LinearLayout) rootView, mGroupSeparatorText);
    }
    // The message carries the full resource name of the missing id, so a layout lacking the text
    // view gives a message ending in m_group_separator_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
