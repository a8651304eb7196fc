/*
 * Binds the issues grid layout: a FrameLayout root holding an empty-state text, a
 * SwipeRefreshLayout and a RecyclerView. inflate builds the layout and optionally attaches it to a
 * parent, then passes the new root to bind. bind finds the three children in order and creates the
 * object only if all are present. Otherwise it throws with the resource name of the first missing
 * view.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentIssuesRecyclerGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mEmpty;

  @NonNull
  public final SwipeRefreshLayout mIssuesRefreshContainer;

  @NonNull
  public final RecyclerView mRecyclerGrid;

  private MFragmentIssuesRecyclerGridBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mEmpty, @NonNull SwipeRefreshLayout mIssuesRefreshContainer,
      @NonNull RecyclerView mRecyclerGrid) {
    this.rootView = rootView;
    this.mEmpty = mEmpty;
    this.mIssuesRefreshContainer = mIssuesRefreshContainer;
    this.mRecyclerGrid = mRecyclerGrid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentIssuesRecyclerGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentIssuesRecyclerGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false yields layout parameters for parent while still
    // returning the layout's root; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.m_fragment_issues_recycler_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentIssuesRecyclerGridBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup exits the block with id set to the missing view, and the views after it are
    // not searched.
    missingId: {
      // The empty-state text uses the library's own R.id.m_empty, not the platform empty id.
      id = R.id.m_empty;
      TextView mEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mEmpty == null) {
        break missingId;
      }

      id = R.id.m_issues_refresh_container;
      // The lookup searches the whole subtree under rootView, so the grid is found whether or not
      // it sits inside the refresh container.
      SwipeRefreshLayout mIssuesRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (mIssuesRefreshContainer == null) {
        break missingId;
      }

      id = R.id.m_recycler_grid;
      RecyclerView mRecyclerGrid = ViewBindings.findChildViewById(rootView, id);
      if (mRecyclerGrid == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a FrameLayout; a parent of another type
      // fails with ClassCastException.
      return new MFragmentIssuesRecyclerGridBinding((FrameLayout) rootView, mEmpty,
          mIssuesRefreshContainer, mRecyclerGrid);
    }
    // Turns the failing id into its "package:type/entry" resource name so the exception message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
