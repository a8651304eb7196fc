/*
 * Gives typed access to the views of the booklibraryui_detail_music_item layout: a list row with a
 * title, an artist line, a cover in a container, a playing marker, a drag handle, more and remove
 * buttons, and top and bottom dividers. The views arrive through the constructor from a concrete
 * subclass and are kept in public final fields. The static inflate overloads create a row from the
 * layout, and bind wraps an existing row view. Each goes through ViewDataBinding helpers keyed by
 * the layout id, using the default binding component when none is given.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiDetailMusicItemBinding extends ViewDataBinding {
  public final TextView booklibraryuiDetailMusicItemArtist;

  public final ImageView booklibraryuiDetailMusicItemCover;

  public final FrameLayout booklibraryuiDetailMusicItemCoverContainer;

  public final LinearLayout booklibraryuiDetailMusicItemDivider;

  public final ImageView booklibraryuiDetailMusicItemDragHandle;

  public final ImageButton booklibraryuiDetailMusicItemMore;

  public final ImageView booklibraryuiDetailMusicItemPlaying;

  public final ImageView booklibraryuiDetailMusicItemRemove;

  public final TextView booklibraryuiDetailMusicItemTitle;

  public final LinearLayout booklibraryuiDetailMusicItemTopDivider;

  /**
   * Parameters after _localFieldCount follow the field declaration order. Cover, drag handle,
   * playing marker and remove are all ImageView, so a subclass that swaps two of them still
   * compiles but wires the wrong view.
   */
  public BooklibraryuiDetailMusicItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView booklibraryuiDetailMusicItemArtist,
      ImageView booklibraryuiDetailMusicItemCover,
      FrameLayout booklibraryuiDetailMusicItemCoverContainer,
      LinearLayout booklibraryuiDetailMusicItemDivider,
      ImageView booklibraryuiDetailMusicItemDragHandle, ImageButton booklibraryuiDetailMusicItemMore,
      ImageView booklibraryuiDetailMusicItemPlaying, ImageView booklibraryuiDetailMusicItemRemove,
      TextView booklibraryuiDetailMusicItemTitle,
      LinearLayout booklibraryuiDetailMusicItemTopDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiDetailMusicItemArtist = booklibraryuiDetailMusicItemArtist;
    this.booklibraryuiDetailMusicItemCover = booklibraryuiDetailMusicItemCover;
    this.booklibraryuiDetailMusicItemCoverContainer = booklibraryuiDetailMusicItemCoverContainer;
    this.booklibraryuiDetailMusicItemDivider = booklibraryuiDetailMusicItemDivider;
    this.booklibraryuiDetailMusicItemDragHandle = booklibraryuiDetailMusicItemDragHandle;
    this.booklibraryuiDetailMusicItemMore = booklibraryuiDetailMusicItemMore;
    this.booklibraryuiDetailMusicItemPlaying = booklibraryuiDetailMusicItemPlaying;
    this.booklibraryuiDetailMusicItemRemove = booklibraryuiDetailMusicItemRemove;
    this.booklibraryuiDetailMusicItemTitle = booklibraryuiDetailMusicItemTitle;
    this.booklibraryuiDetailMusicItemTopDivider = booklibraryuiDetailMusicItemTopDivider;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters for the row; with true the row
   * is added to root at once.
   */
  public static BooklibraryuiDetailMusicItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiDetailMusicItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<BooklibraryuiDetailMusicItemBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_music_item, root, attachToRoot, component);
  }

  /**
   * Parentless inflation, so no layout parameters from a parent are applied to the row's root
   * view.
   */
  public static BooklibraryuiDetailMusicItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiDetailMusicItemBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<BooklibraryuiDetailMusicItemBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_music_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from booklibraryui_detail_music_item instead of inflating again;
   * the result is cast from the library's general binding type.
   */
  public static BooklibraryuiDetailMusicItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiDetailMusicItemBinding bind(View view,
      Object component) {
    return (BooklibraryuiDetailMusicItemBinding)bind(component, view, R.layout.booklibraryui_detail_music_item);
  }
}
