/*
 * Declares the data binding contract for one entry of the book actions menu, holding its icon and
 * title views. The class is abstract. The concrete views come from the implementation that the
 * data binding library picks for R.layout.booklibraryui_book_actions_menu_item. Callers reach it
 * through the static inflate and bind methods, and the overloads without a component argument pass
 * null for it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiBookActionsMenuItemBinding extends ViewDataBinding {

  @NonNull public final ImageView booklibraryuiBookActionsMenuItemIcon;

  @NonNull public final TextView booklibraryuiBookActionsMenuItemTitle;

  /**
   * _localFieldCount tells the base class how many observable objects the implementation tracks.
   */
  public BooklibraryuiBookActionsMenuItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView booklibraryuiBookActionsMenuItemIcon,
      TextView booklibraryuiBookActionsMenuItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiBookActionsMenuItemIcon = booklibraryuiBookActionsMenuItemIcon;
    this.booklibraryuiBookActionsMenuItemTitle = booklibraryuiBookActionsMenuItemTitle;
  }

  /**
   * Resolves to the component overload with a null component, so the entry has no parent and is
   * not attached.
   */
  @NonNull
  public static BooklibraryuiBookActionsMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  /**
   * root serves as the layout parent, and the entry is added to it only when attachToRoot is true.
   */
  @NonNull
  public static BooklibraryuiBookActionsMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiBookActionsMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookActionsMenuItemBinding>inflateInternal(inflater, R.layout.booklibraryui_book_actions_menu_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiBookActionsMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookActionsMenuItemBinding>inflateInternal(inflater, R.layout.booklibraryui_book_actions_menu_item, null, false, component);
  }

  /**
   * Binds a view already inflated from the menu item layout, with no custom binding component.
   */
  public static BooklibraryuiBookActionsMenuItemBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static BooklibraryuiBookActionsMenuItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiBookActionsMenuItemBinding)bind(component, view, R.layout.booklibraryui_book_actions_menu_item);
  }
}
