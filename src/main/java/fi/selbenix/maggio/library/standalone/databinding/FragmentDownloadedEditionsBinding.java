/*
 * Binds the fragment_downloaded_editions screen: a FrameLayout root holding a RecyclerView, an
 * empty-state TextView and an included delete-items toolbar. Both inflate overloads funnel into
 * bind, which finds the three children in order and throws if any is absent. The toolbar is
 * wrapped in its own MDeleteItemsToolbarBinding, so its inner views are reached through
 * mDeleteItemsToolbar.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class FragmentDownloadedEditionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found under the platform id android.R.id.empty, not an id from this module's R class.
   */
  @NonNull
  public final TextView empty;

  /**
   * Nested binding for the included toolbar, created from the view found under
   * m_delete_items_toolbar.
   */
  @NonNull
  public final MDeleteItemsToolbarBinding mDeleteItemsToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Only bind calls this, after all three lookups have succeeded.
   */
  private FragmentDownloadedEditionsBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
      @NonNull MDeleteItemsToolbarBinding mDeleteItemsToolbar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.empty = empty;
    this.mDeleteItemsToolbar = mDeleteItemsToolbar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadedEditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadedEditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout's root; addView below attaches
    // it when asked, and parent, if given, still supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_downloaded_editions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadedEditionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The empty-state view uses the framework's id, so when it is missing the message reads
      // android:id/empty rather than an app package name.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.m_delete_items_toolbar;
      View mDeleteItemsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mDeleteItemsToolbar == null) {
        break missingId;
      }
      // Wrapped only after the null check; the recycler view is searched for afterwards, so a
      // missing toolbar is reported before a missing list.
      MDeleteItemsToolbarBinding binding_mDeleteItemsToolbar = MDeleteItemsToolbarBinding.bind(mDeleteItemsToolbar);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The FrameLayout cast happens here, after every lookup, so a root of the wrong type throws
      // ClassCastException, not the missing-view error.
      return new FragmentDownloadedEditionsBinding((FrameLayout) rootView, empty,
          binding_mDeleteItemsToolbar, recyclerView);
    }
    // id holds whichever lookup failed first in the order empty, toolbar, recycler_view; that id
    // is resolved to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
