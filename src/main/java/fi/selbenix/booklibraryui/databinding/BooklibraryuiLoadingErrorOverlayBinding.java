/*
 * Gives callers typed access to the loading error overlay. A subclass finds the retry button in
 * the view tree, and the constructor keeps it as a final field so callers reach it without a
 * lookup. The static inflate and bind methods are the ways to obtain an instance. Each overload
 * without a component fetches DataBindingUtil's default component and hands off to a deprecated
 * one, and every path ends in inflateInternal or ViewDataBinding.bind with the
 * booklibraryui_loading_error_overlay id.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Typed access to the overlay shown when loading failed, with its retry button.
 */
public abstract class BooklibraryuiLoadingErrorOverlayBinding extends ViewDataBinding {
  @NonNull
  public final Button booklibraryuiLoadingErrorOverlayRetryButton;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiLoadingErrorOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount
      , Button booklibraryuiLoadingErrorOverlayRetryButton) {
    // The Impl passes 0 here, as nothing in this overlay is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiLoadingErrorOverlayRetryButton = booklibraryuiLoadingErrorOverlayRetryButton;
  }

  @NonNull
  public static BooklibraryuiLoadingErrorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot are passed on as given; only the component is filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiLoadingErrorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null root with attachToRoot false, which leaves the inflated overlay
    // unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiLoadingErrorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id fixed here decides what inflateInternal inflates, and the generic argument
    // types its result.
    return ViewDataBinding.<BooklibraryuiLoadingErrorOverlayBinding>inflateInternal(inflater, R.layout.booklibraryui_loading_error_overlay, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiLoadingErrorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiLoadingErrorOverlayBinding>inflateInternal(inflater, R.layout.booklibraryui_loading_error_overlay, null, false, component);
  }

  /**
   * The view must be the root of booklibraryui_loading_error_overlay, because the result is cast to this type.
   */
  public static BooklibraryuiLoadingErrorOverlayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiLoadingErrorOverlayBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general binding returned for this layout id to this class.
    return (BooklibraryuiLoadingErrorOverlayBinding)bind(component, view, R.layout.booklibraryui_loading_error_overlay);
  }
}
