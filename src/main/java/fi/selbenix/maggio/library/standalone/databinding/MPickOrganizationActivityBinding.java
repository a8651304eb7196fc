/*
 * Binds the m_pick_organization_activity layout, giving typed access to a ListView and a
 * LinearLayout under a RelativeLayout root. inflate builds the tree and calls bind. bind finds the
 * two children in order and either builds the binding or throws a NullPointerException naming the
 * first ID it could not find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MPickOrganizationActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView mOrganizationsListView;

  /**
   * Declared as LinearLayout, so callers get that layout group type, not a ProgressBar widget.
   */
  @NonNull
  public final LinearLayout mOrganizationsProgressBar;

  private MPickOrganizationActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView mOrganizationsListView,
      @NonNull LinearLayout mOrganizationsProgressBar) {
    this.rootView = rootView;
    this.mOrganizationsListView = mOrganizationsListView;
    this.mOrganizationsProgressBar = mOrganizationsProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MPickOrganizationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MPickOrganizationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Stays detached during inflation so the call returns the inflated root and not the parent.
    // addView then attaches that same root before bind runs.
    View root = inflater.inflate(R.layout.m_pick_organization_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MPickOrganizationActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that lookup's ID, and reaching the return
    // means both views were found.
    missingId: {
      id = R.id.m_organizations_list_view;
      ListView mOrganizationsListView = ViewBindings.findChildViewById(rootView, id);
      if (mOrganizationsListView == null) {
        break missingId;
      }

      id = R.id.m_organizations_progress_bar;
      LinearLayout mOrganizationsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mOrganizationsProgressBar == null) {
        break missingId;
      }

      return new MPickOrganizationActivityBinding((RelativeLayout) rootView,
          mOrganizationsListView, mOrganizationsProgressBar);
    }
    // Reached only through a break. If the list view is missing, for example, the message names
    // m_organizations_list_view and the progress view is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
