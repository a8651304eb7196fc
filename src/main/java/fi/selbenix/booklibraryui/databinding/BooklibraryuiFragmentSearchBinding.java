/*
 * Gives callers typed access to the search layout. A subclass maps the view tree and passes in
 * three included bindings and two plain views, which the constructor keeps as final fields. The
 * static inflate and bind methods are the ways to obtain an instance. Each overload without a
 * component fetches DataBindingUtil's default component and hands off to a deprecated one that
 * takes it, and every path ends in inflateInternal or ViewDataBinding.bind with the
 * booklibraryui_fragment_search layout id.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Typed access to the search screen: the search field, the book type selector, the result list,
 * the view shown before a search and the one shown when nothing was found.
 */
public abstract class BooklibraryuiFragmentSearchBinding extends ViewDataBinding {
  /**
   * The list, the initial background and the book type selector are bindings of their own, so
   * their inner views are reached through these objects.
   */
  @NonNull
  public final BooklibraryuiBookListViewBinding booklibraryBookListView;

  @NonNull
  public final BooklibraryuiSearchInitialBackgroundBinding booklibrarySearchInitialBackground;

  @NonNull
  public final TextView booklibraryuiSearchNoResults;

  @NonNull
  public final BooklibraryuiSegmentedControlBookTypeBinding fragmentSearchBookType;

  @NonNull
  public final SearchView fragmentSearchSearchView;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiFragmentSearchBinding(Object _bindingComponent, View _root, int _localFieldCount
      , BooklibraryuiBookListViewBinding booklibraryBookListView
      , BooklibraryuiSearchInitialBackgroundBinding booklibrarySearchInitialBackground
      , TextView booklibraryuiSearchNoResults
      , BooklibraryuiSegmentedControlBookTypeBinding fragmentSearchBookType
      , SearchView fragmentSearchSearchView) {
    // The Impl passes 0, since it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibrarySearchInitialBackground = booklibrarySearchInitialBackground;
    this.booklibraryuiSearchNoResults = booklibraryuiSearchNoResults;
    this.fragmentSearchBookType = fragmentSearchBookType;
    this.fragmentSearchSearchView = fragmentSearchSearchView;
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passing a root with attachToRoot false lets the root's layout params size the inflated
    // views, while attaching them is left to the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null root and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads are where the layout id is fixed; the component is handed on to
    // inflateInternal with it.
    return ViewDataBinding.<BooklibraryuiFragmentSearchBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_search, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiFragmentSearchBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_search, null, false, component);
  }

  /**
   * The view must be the root of booklibraryui_fragment_search, because the result is cast to this type.
   */
  public static BooklibraryuiFragmentSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiFragmentSearchBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding type for this layout id; the cast narrows
    // it to this class.
    return (BooklibraryuiFragmentSearchBinding)bind(component, view, R.layout.booklibraryui_fragment_search);
  }
}
