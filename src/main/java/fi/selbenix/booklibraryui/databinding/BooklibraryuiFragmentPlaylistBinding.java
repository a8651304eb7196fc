/*
 * Abstract data binding base for the playlist screen. It holds the included action bar binding and
 * the RecyclerView as public final fields. Its static inflate and bind methods create the
 * generated subclass for the layout booklibraryui_fragment_playlist. The non-deprecated overloads
 * pass DataBindingUtil's default component to the deprecated ones, which do the inflating or
 * binding.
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

/**
 * Typed access to the playlist screen: its action bar and the list of playlist entries.
 */
public abstract class BooklibraryuiFragmentPlaylistBinding extends ViewDataBinding {
  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final RecyclerView booklibraryuiPlaylistRecyclerView;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiFragmentPlaylistBinding(Object _bindingComponent, View _root, int _localFieldCount
      , BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar
      , RecyclerView booklibraryuiPlaylistRecyclerView) {
    // The base class sets up tracking for _localFieldCount observed fields before the view fields
    // are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiPlaylistRecyclerView = booklibraryuiPlaylistRecyclerView;
  }

  @NonNull
  public static BooklibraryuiFragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component, the one set through DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiFragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, typed as this class.
    return ViewDataBinding.<BooklibraryuiFragmentPlaylistBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_playlist, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root and false attach mean the view is created detached from any parent.
    return ViewDataBinding.<BooklibraryuiFragmentPlaylistBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_playlist, null, false, component);
  }

  /**
   * The view must be the root of booklibraryui_fragment_playlist, because the result is cast to this type.
   */
  public static BooklibraryuiFragmentPlaylistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiFragmentPlaylistBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding machinery which generated class to create for the view.
    return (BooklibraryuiFragmentPlaylistBinding)bind(component, view, R.layout.booklibraryui_fragment_playlist);
  }
}
