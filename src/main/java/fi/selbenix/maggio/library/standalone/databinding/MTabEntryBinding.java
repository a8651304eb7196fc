/*
 * Gives typed access to a single tab entry: a LinearLayout root containing a title TextView.
 * inflate builds R.layout.m_tab_entry and passes the root to bind. bind returns a holder only when
 * the title label is found, and throws a NullPointerException naming that id otherwise.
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

public final class MTabEntryBinding implements ViewBinding {
  /**
   * Entry root as cast in bind; exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mTabEntryTitleLabel;

  private MTabEntryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mTabEntryTitleLabel) {
    this.rootView = rootView;
    this.mTabEntryTitleLabel = mTabEntryTitleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MTabEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Entry is created without a parent and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MTabEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent is used only for layout params. attachToParent true
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.m_tab_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MTabEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // One lookup only, so a break here always means R.id.m_tab_entry_title_label was not found
    // under rootView.
    missingId: {
      id = R.id.m_tab_entry_title_label;
      TextView mTabEntryTitleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mTabEntryTitleLabel == null) {
        break missingId;
      }

      // ClassCastException if the root is not a LinearLayout.
      return new MTabEntryBinding((LinearLayout) rootView, mTabEntryTitleLabel);
    }
    // Turns the missing id into its full resource name for the exception text, for example one
    // ending in m_tab_entry_title_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
