/*
 * Binds the fragment_edition_bookmarks screen, which has the same shape as the downloaded-editions
 * screen: a FrameLayout root with a RecyclerView, an empty-state TextView and an included
 * delete-items toolbar. inflate always ends in bind, which resolves the three children in order
 * and throws NullPointerException naming the first one missing. The toolbar gets its own nested
 * MDeleteItemsToolbarBinding.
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

public final class FragmentEditionBookmarksBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up with the framework id android.R.id.empty, shared with other screens rather than
   * defined in this module.
   */
  @NonNull
  public final TextView empty;

  /**
   * Nested binding built from the included toolbar view; its inner views are reached through it.
   */
  @NonNull
  public final MDeleteItemsToolbarBinding mDeleteItemsToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private; bind constructs it only when every required view has been found.
   */
  private FragmentEditionBookmarksBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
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
  public static FragmentEditionBookmarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditionBookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets LayoutParams from it, but attaching is left to addView
    // so the returned view is the layout root.
    View root = inflater.inflate(R.layout.fragment_edition_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditionBookmarksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A lookup that returns null leaves this block with id naming the view that was not found.
    missingId: {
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
      // The toolbar's nested binding is built right after its null check and before recycler_view
      // is looked up.
      MDeleteItemsToolbarBinding binding_mDeleteItemsToolbar = MDeleteItemsToolbarBinding.bind(mDeleteItemsToolbar);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Cast to FrameLayout only at this point, so a root of another type fails with
      // ClassCastException after all lookups succeed.
      return new FragmentEditionBookmarksBinding((FrameLayout) rootView, empty,
          binding_mDeleteItemsToolbar, recyclerView);
    }
    // Example: with empty and the toolbar present but recycler_view absent, id is
    // R.id.recycler_view and the message ends with its package:id/recycler_view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
