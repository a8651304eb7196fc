/*
 * Binds the fragment_editions_springboard layout, exposing a SwipeRefreshLayout and a RecyclerView
 * under a FrameLayout root. Both inflate overloads end in bind, which looks the two views up in
 * order and throws naming the first one missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class FragmentEditionsSpringboardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by id below the root, not the root itself.
   */
  @NonNull
  public final SwipeRefreshLayout editionsRefreshContainer;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Reached only from bind once both lookups have returned views.
   */
  private FragmentEditionsSpringboardBinding(@NonNull FrameLayout rootView,
      @NonNull SwipeRefreshLayout editionsRefreshContainer, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.editionsRefreshContainer = editionsRefreshContainer;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditionsSpringboardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container LayoutParams and is handed back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditionsSpringboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root; attachment, when
    // asked for, is done by addView.
    View root = inflater.inflate(R.layout.fragment_editions_springboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditionsSpringboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is overwritten before each lookup, so on a break it names the lookup that failed.
    missingId: {
      id = R.id.editions_refresh_container;
      SwipeRefreshLayout editionsRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (editionsRefreshContainer == null) {
        break missingId;
      }

      // Searched for only after the refresh container was found; if both are missing, only
      // editions_refresh_container is reported.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The FrameLayout cast is the last step, so a wrong root type throws ClassCastException
      // instead of the missing-view message.
      return new FragmentEditionsSpringboardBinding((FrameLayout) rootView,
          editionsRefreshContainer, recyclerView);
    }
    // getResourceName converts the failed id into package:id/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
