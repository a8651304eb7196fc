/*
 * Gives callers typed access to the loading spinner layout, which exposes no view fields, only the
 * root that ViewDataBinding keeps. The static inflate and bind methods are the ways to obtain an
 * instance. Each overload without a component fetches DataBindingUtil's default component and
 * hands off to a deprecated one, and every path ends in inflateInternal or ViewDataBinding.bind
 * with the booklibraryui_loading_spinner id.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Typed access to the loading spinner layout; callers only show and hide its root.
 */
public abstract class BooklibraryuiLoadingSpinnerBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiLoadingSpinnerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // The Impl passes 0, as nothing in the layout is observed.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BooklibraryuiLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot are passed on as given; only the component is filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id fixed here decides what inflateInternal inflates, and the generic argument
    // types its result.
    return ViewDataBinding.<BooklibraryuiLoadingSpinnerBinding>inflateInternal(inflater, R.layout.booklibraryui_loading_spinner, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiLoadingSpinnerBinding>inflateInternal(inflater, R.layout.booklibraryui_loading_spinner, null, false, component);
  }

  /**
   * The view must be the root of booklibraryui_loading_spinner, because the result is cast to this type.
   */
  public static BooklibraryuiLoadingSpinnerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiLoadingSpinnerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general binding returned for this layout id to this class.
    return (BooklibraryuiLoadingSpinnerBinding)bind(component, view, R.layout.booklibraryui_loading_spinner);
  }
}
