/*
 * Declares the data binding contract for one row of the add-to-playlist list: a cover image with
 * its container, a title, and two divider bars. The class is abstract. The data binding library
 * chooses the concrete implementation for the layout, and that implementation passes the views in
 * through the constructor. Callers need only the static inflate and bind methods. The overloads
 * without a component argument pass null for it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiAddToPlaylistItemBinding extends ViewDataBinding {

  @NonNull public final ImageView booklibraryuiAddToPlaylistItemCover;

  @NonNull public final FrameLayout booklibraryuiAddToPlaylistItemCoverContainer;

  /**
   * Both divider fields are LinearLayouts whose backgrounds the implementation fills with a color
   * rather than content.
   */
  @NonNull public final LinearLayout booklibraryuiAddToPlaylistItemDivider;

  @NonNull public final TextView booklibraryuiAddToPlaylistItemTitle;

  @NonNull public final LinearLayout booklibraryuiAddToPlaylistItemTopDivider;

  /**
   * _localFieldCount is the number of observable objects the subclass watches; the implementation
   * passes 2.
   */
  public BooklibraryuiAddToPlaylistItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView booklibraryuiAddToPlaylistItemCover,
      FrameLayout booklibraryuiAddToPlaylistItemCoverContainer,
      LinearLayout booklibraryuiAddToPlaylistItemDivider,
      TextView booklibraryuiAddToPlaylistItemTitle,
      LinearLayout booklibraryuiAddToPlaylistItemTopDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiAddToPlaylistItemCover = booklibraryuiAddToPlaylistItemCover;
    this.booklibraryuiAddToPlaylistItemCoverContainer = booklibraryuiAddToPlaylistItemCoverContainer;
    this.booklibraryuiAddToPlaylistItemDivider = booklibraryuiAddToPlaylistItemDivider;
    this.booklibraryuiAddToPlaylistItemTitle = booklibraryuiAddToPlaylistItemTitle;
    this.booklibraryuiAddToPlaylistItemTopDivider = booklibraryuiAddToPlaylistItemTopDivider;
  }

  /**
   * Resolves to the component overload with a null component, so the row is inflated with no
   * parent and is not attached.
   */
  @NonNull
  public static BooklibraryuiAddToPlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  /**
   * root serves as the layout parent, and the row is added to it only when attachToRoot is true.
   */
  @NonNull
  public static BooklibraryuiAddToPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiAddToPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiAddToPlaylistItemBinding>inflateInternal(inflater, R.layout.booklibraryui_add_to_playlist_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiAddToPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiAddToPlaylistItemBinding>inflateInternal(inflater, R.layout.booklibraryui_add_to_playlist_item, null, false, component);
  }

  /**
   * Binds to a view already inflated from the add-to-playlist item layout, with no custom binding
   * component.
   */
  public static BooklibraryuiAddToPlaylistItemBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static BooklibraryuiAddToPlaylistItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiAddToPlaylistItemBinding)bind(component, view, R.layout.booklibraryui_add_to_playlist_item);
  }
}
