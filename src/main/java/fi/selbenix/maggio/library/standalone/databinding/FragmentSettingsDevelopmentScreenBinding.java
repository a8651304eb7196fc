/*
 * Binds the fragment_settings_development_screen layout, a LinearLayout root holding a single
 * ComposeView. Both inflate overloads end in bind, which finds the ComposeView or throws naming
 * its id.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class FragmentSettingsDevelopmentScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only child exposed; found by id below the root.
   */
  @NonNull
  public final ComposeView composeView;

  /**
   * Private; reached only from bind once the ComposeView lookup has returned a view.
   */
  private FragmentSettingsDevelopmentScreenBinding(@NonNull LinearLayout rootView,
      @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsDevelopmentScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsDevelopmentScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned; addView attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_settings_development_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsDevelopmentScreenBinding bind(@NonNull View rootView) {
    int id;
    // The only lookup breaks out of this block when compose_view is absent, leaving id set to it.
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the lookup, so a wrong root type throws
      // ClassCastException instead of the missing-view error.
      return new FragmentSettingsDevelopmentScreenBinding((LinearLayout) rootView, composeView);
    }
    // id can only be R.id.compose_view here, so the message always names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
