/*
 * Binds the editorial picks group layout, whose root is an EditorialPicksGroupView that holds one
 * required GridLayout. inflate builds the layout and optionally attaches it, then hands the new
 * root to bind, which checks for the grid. If the grid is missing, bind throws and names the
 * resource.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.EditorialPicksGroupView;

public final class MEditorialPicksGroupBinding implements ViewBinding {
  /**
   * Typed as the custom group view, so getRoot gives callers that class directly without a cast.
   */
  @NonNull
  private final EditorialPicksGroupView rootView;

  @NonNull
  public final GridLayout mEditorialPicksGroupGrid;

  private MEditorialPicksGroupBinding(@NonNull EditorialPicksGroupView rootView,
      @NonNull GridLayout mEditorialPicksGroupGrid) {
    this.rootView = rootView;
    this.mEditorialPicksGroupGrid = mEditorialPicksGroupGrid;
  }

  @Override
  @NonNull
  public EditorialPicksGroupView getRoot() {
    return rootView;
  }

  @NonNull
  public static MEditorialPicksGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MEditorialPicksGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate receives parent only for layout parameters. The root is added by hand below so that
    // the view returned here is the group view itself.
    View root = inflater.inflate(R.layout.m_editorial_picks_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MEditorialPicksGroupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // A failed lookup leaves id at the grid's id when the block exits.
      id = R.id.m_editorial_picks_group_grid;
      GridLayout mEditorialPicksGroupGrid = ViewBindings.findChildViewById(rootView, id);
      if (mEditorialPicksGroupGrid == null) {
        break missingId;
      }

      // The view passed to bind must be an EditorialPicksGroupView; a parent or any other view
      // fails this cast with ClassCastException.
      return new MEditorialPicksGroupBinding((EditorialPicksGroupView) rootView,
          mEditorialPicksGroupGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
