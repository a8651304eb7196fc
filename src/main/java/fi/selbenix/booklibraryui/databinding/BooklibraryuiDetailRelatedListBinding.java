/*
 * Exposes the related-items section's book list and title as typed fields, with static factories
 * that inflate the `booklibraryui_detail_related_list` layout or attach to an already inflated
 * one. The non-deprecated overloads supply DataBindingUtil's default component and forward to
 * component-taking variants. Those variants pass the layout id to `ViewDataBinding`, which builds
 * the concrete binding and calls the constructor with the located RecyclerView and TextView.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiDetailRelatedListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView booklibraryuiDetailRelatedItemBookList;

  @NonNull
  public final TextView booklibraryuiDetailRelatedItemTitle;

  /**
   * `_localFieldCount` sizes the base class's table of observable registrations. Both views are
   * stored once and never reassigned.
   */
  public BooklibraryuiDetailRelatedListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView booklibraryuiDetailRelatedItemBookList,
      TextView booklibraryuiDetailRelatedItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiDetailRelatedItemBookList = booklibraryuiDetailRelatedItemBookList;
    this.booklibraryuiDetailRelatedItemTitle = booklibraryuiDetailRelatedItemTitle;
  }

  @NonNull
  public static BooklibraryuiDetailRelatedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so that globally set binding adapters apply.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiDetailRelatedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With `attachToRoot` false, `root` only lends layout parameters and the view stays detached.
    return ViewDataBinding.<BooklibraryuiDetailRelatedListBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_related_list, root, attachToRoot, component);
  }

  @NonNull
  public static BooklibraryuiDetailRelatedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiDetailRelatedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must add the returned root to a hierarchy.
    return ViewDataBinding.<BooklibraryuiDetailRelatedListBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_related_list, null, false, component);
  }

  public static BooklibraryuiDetailRelatedListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static BooklibraryuiDetailRelatedListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // `view` must be the root of the related-list layout for the lookup to yield this binding type
    // and for the cast to succeed.
    return (BooklibraryuiDetailRelatedListBinding)bind(component, view, R.layout.booklibraryui_detail_related_list);
  }
}
