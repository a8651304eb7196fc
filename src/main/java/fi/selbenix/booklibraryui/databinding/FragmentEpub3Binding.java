/*
 * Binds the EPUB reading fragment layout. Its FrameLayout root holds a drawer, a table of contents
 * list, a toolbar, a progress label, the book and reader containers, and an included action bar
 * that gets its own ReadingActivityActionBarLayoutBinding. inflate always ends in bind, which
 * looks each view up by id under the root and fails at the first one missing, so a binding that is
 * built holds all seven views non-null.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class FragmentEpub3Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ReadingActivityActionBarLayoutBinding actionBar;

  @NonNull
  public final FrameLayout bookContainer;

  @NonNull
  public final DrawerLayout drawerContainer;

  @NonNull
  public final TextView progressLabel;

  @NonNull
  public final FrameLayout readiumContainer;

  @NonNull
  public final ListView tocView;

  @NonNull
  public final Toolbar toolbar;

  private FragmentEpub3Binding(@NonNull FrameLayout rootView,
      @NonNull ReadingActivityActionBarLayoutBinding actionBar,
      @NonNull FrameLayout bookContainer, @NonNull DrawerLayout drawerContainer,
      @NonNull TextView progressLabel, @NonNull FrameLayout readiumContainer,
      @NonNull ListView tocView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.bookContainer = bookContainer;
    this.drawerContainer = drawerContainer;
    this.progressLabel = progressLabel;
    this.readiumContainer = readiumContainer;
    this.tocView = tocView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpub3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpub3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attaching is left to the flag.
    View root = inflater.inflate(R.layout.fragment_epub3, parent, false);
    // A true flag needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpub3Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before it searches, so breaking out of this block leaves id naming
    // the first view not found. The ids after it are not checked.
    missingId: {
      id = R.id.action_bar;
      // The search covers rootView's descendants, not the root itself.
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      // The included action bar gets its own binding, built with the default component.
      ReadingActivityActionBarLayoutBinding binding_actionBar = ReadingActivityActionBarLayoutBinding.bind(actionBar);

      id = R.id.book_container;
      FrameLayout bookContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookContainer == null) {
        break missingId;
      }

      id = R.id.drawer_container;
      DrawerLayout drawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (drawerContainer == null) {
        break missingId;
      }

      id = R.id.progress_label;
      TextView progressLabel = ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.readium_container;
      FrameLayout readiumContainer = ViewBindings.findChildViewById(rootView, id);
      if (readiumContainer == null) {
        break missingId;
      }

      id = R.id.toc_view;
      ListView tocView = ViewBindings.findChildViewById(rootView, id);
      if (tocView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This must be a platform android.widget.Toolbar; any other type at this id fails with
      // ClassCastException on assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is reached only when all seven lookups succeed, and the root must also be a
      // FrameLayout.
      return new FragmentEpub3Binding((FrameLayout) rootView, binding_actionBar, bookContainer,
          drawerContainer, progressLabel, readiumContainer, tocView, toolbar);
    }
    // getResourceName returns the full package:id/entry form, so a missing progress label is
    // reported under its entry name, progress_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
