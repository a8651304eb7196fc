/*
 * Binds the add-to-playlist screen, exposing its playlist RecyclerView and the binding of an
 * included custom action bar. The static factories inflate
 * `booklibraryui_fragment_add_to_playlist` or attach to an existing root. The overloads without a
 * component supply DataBindingUtil's default one and forward to variants that let
 * `ViewDataBinding` build the concrete binding. The constructor receives the child binding and the
 * list, and stores them in final fields.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiFragmentAddToPlaylistBinding extends ViewDataBinding {
  /**
   * The action bar comes from an included layout, so it is held as its own binding object, and its
   * views are reached through that binding rather than directly.
   */
  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final RecyclerView booklibraryuiAddToPlaylistRecyclerView;

  /**
   * `_localFieldCount` sets how many observable sources the concrete binding may register. Both
   * children are assigned exactly once here.
   */
  public BooklibraryuiFragmentAddToPlaylistBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      RecyclerView booklibraryuiAddToPlaylistRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiAddToPlaylistRecyclerView = booklibraryuiAddToPlaylistRecyclerView;
  }

  @NonNull
  public static BooklibraryuiFragmentAddToPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component so that global binding adapters are used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentAddToPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When `attachToRoot` is false, the inflated view uses `root` only for layout parameters and
    // is not added to it.
    return ViewDataBinding.<BooklibraryuiFragmentAddToPlaylistBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_add_to_playlist, root, attachToRoot, component);
  }

  @NonNull
  public static BooklibraryuiFragmentAddToPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the variant that inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentAddToPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, so the caller must attach the returned root.
    return ViewDataBinding.<BooklibraryuiFragmentAddToPlaylistBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_add_to_playlist, null, false, component);
  }

  public static BooklibraryuiFragmentAddToPlaylistBinding bind(@NonNull View view) {
    // Looks up or builds the binding for an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static BooklibraryuiFragmentAddToPlaylistBinding bind(@NonNull View view,
      @Nullable Object component) {
    // `view` must be the root of the add-to-playlist layout; the layout id picks the binding class
    // that the cast expects.
    return (BooklibraryuiFragmentAddToPlaylistBinding)bind(component, view, R.layout.booklibraryui_fragment_add_to_playlist);
  }
}
