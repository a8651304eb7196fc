/*
 * Gives callers typed access to the podcast layout. A subclass maps the view tree and passes the
 * two overlay bindings and the RecyclerView to the constructor, which keeps them as final fields.
 * The static inflate and bind methods are the ways to obtain an instance. Each overload without a
 * component fetches DataBindingUtil's default component and hands off to a deprecated overload
 * that takes one, so every path ends in inflateInternal or ViewDataBinding.bind with the
 * booklibraryui_fragment_podcast layout id.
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
 * Typed access to the podcast screen: the episode list and the loading and error overlays.
 */
public abstract class BooklibraryuiFragmentPodcastBinding extends ViewDataBinding {
  /**
   * The spinner overlay is a binding of its own, so its inner views are reached through this
   * object rather than by a lookup on the root.
   */
  @NonNull
  public final BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiLibraryLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError;

  @NonNull
  public final RecyclerView booklibraryuiPodcastRecyclerView;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiFragmentPodcastBinding(Object _bindingComponent, View _root, int _localFieldCount
      , BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiLibraryLoading
      , BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError
      , RecyclerView booklibraryuiPodcastRecyclerView) {
    // ViewDataBinding keeps one observer slot per counted field; the Impl passes 2 here, one for
    // each included overlay.
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiLibraryLoading = booklibraryuiLibraryLoading;
    this.booklibraryuiLibraryLoadingError = booklibraryuiLibraryLoadingError;
    this.booklibraryuiPodcastRecyclerView = booklibraryuiPodcastRecyclerView;
  }

  @NonNull
  public static BooklibraryuiFragmentPodcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With a non-null root and attachToRoot false, the root's layout params still shape the
    // inflated views, while attaching them is left to the caller, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiFragmentPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, the same as the deprecated overload below
    // given a null root and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentPodcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id fixed here decides what is inflated, and the generic argument types the result
    // that inflateInternal returns.
    return ViewDataBinding.<BooklibraryuiFragmentPodcastBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_podcast, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentPodcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiFragmentPodcastBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_podcast, null, false, component);
  }

  /**
   * The view must be the root of booklibraryui_fragment_podcast, because the result is cast to this type.
   */
  public static BooklibraryuiFragmentPodcastBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiFragmentPodcastBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding type for this layout id; the cast narrows
    // it to this class.
    return (BooklibraryuiFragmentPodcastBinding)bind(component, view, R.layout.booklibraryui_fragment_podcast);
  }
}
