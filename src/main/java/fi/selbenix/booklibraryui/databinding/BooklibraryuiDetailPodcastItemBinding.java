/*
 * Declares typed handles to the views of the podcast detail row layout, plus the static factories
 * that create or attach a binding for that layout. Each `inflate` overload, and the one-argument
 * `bind`, fills in DataBindingUtil's default component and forwards to a variant that takes a
 * component. Those variants give `ViewDataBinding` the layout resource, and it builds the concrete
 * binding and hands the located views to the constructor. The nine public fields are final and set
 * once there, so callers reach each view without lookups.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiDetailPodcastItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView booklibraryuiDetailMusicItemArtist;

  @NonNull
  public final ShapeableImageView booklibraryuiDetailMusicItemCover;

  @NonNull
  public final FrameLayout booklibraryuiDetailMusicItemCoverContainer;

  @NonNull
  public final LinearLayout booklibraryuiDetailMusicItemDivider;

  @NonNull
  public final ImageButton booklibraryuiDetailMusicItemMore;

  @NonNull
  public final TextView booklibraryuiDetailMusicItemPlay;

  @NonNull
  public final ImageView booklibraryuiDetailMusicItemPlaying;

  @NonNull
  public final TextView booklibraryuiDetailMusicItemTitle;

  @NonNull
  public final LinearLayout booklibraryuiDetailMusicItemTopDivider;

  /**
   * `_localFieldCount` tells the base class how many observable sources a subclass may register.
   * The subclass passes 4 and registers slots 0 to 3, so the two must stay in step. The views are
   * stored exactly as passed.
   */
  public BooklibraryuiDetailPodcastItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView booklibraryuiDetailMusicItemArtist,
      ShapeableImageView booklibraryuiDetailMusicItemCover,
      FrameLayout booklibraryuiDetailMusicItemCoverContainer,
      LinearLayout booklibraryuiDetailMusicItemDivider, ImageButton booklibraryuiDetailMusicItemMore,
      TextView booklibraryuiDetailMusicItemPlay, ImageView booklibraryuiDetailMusicItemPlaying,
      TextView booklibraryuiDetailMusicItemTitle,
      LinearLayout booklibraryuiDetailMusicItemTopDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiDetailMusicItemArtist = booklibraryuiDetailMusicItemArtist;
    this.booklibraryuiDetailMusicItemCover = booklibraryuiDetailMusicItemCover;
    this.booklibraryuiDetailMusicItemCoverContainer = booklibraryuiDetailMusicItemCoverContainer;
    this.booklibraryuiDetailMusicItemDivider = booklibraryuiDetailMusicItemDivider;
    this.booklibraryuiDetailMusicItemMore = booklibraryuiDetailMusicItemMore;
    this.booklibraryuiDetailMusicItemPlay = booklibraryuiDetailMusicItemPlay;
    this.booklibraryuiDetailMusicItemPlaying = booklibraryuiDetailMusicItemPlaying;
    this.booklibraryuiDetailMusicItemTitle = booklibraryuiDetailMusicItemTitle;
    this.booklibraryuiDetailMusicItemTopDivider = booklibraryuiDetailMusicItemTopDivider;
  }

  @NonNull
  public static BooklibraryuiDetailPodcastItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so that binding adapters set globally through DataBindingUtil
    // take effect.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiDetailPodcastItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When `attachToRoot` is false, `root` still supplies layout parameters for the inflated view,
    // but the view is not added to it.
    return ViewDataBinding.<BooklibraryuiDetailPodcastItemBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_podcast_item, root, attachToRoot, component);
  }

  @NonNull
  public static BooklibraryuiDetailPodcastItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the two-argument variant, which inflates without any parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiDetailPodcastItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and false are passed, so the returned root has no layout parameters from a parent.
    // The caller must place it in a view hierarchy itself.
    return ViewDataBinding.<BooklibraryuiDetailPodcastItemBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_podcast_item, null, false, component);
  }

  public static BooklibraryuiDetailPodcastItemBinding bind(@NonNull View view) {
    // Looks up the binding for an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static BooklibraryuiDetailPodcastItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when `view` is the root of `booklibraryui_detail_podcast_item`. The
    // layout id selects which binding class is built.
    return (BooklibraryuiDetailPodcastItemBinding)bind(component, view, R.layout.booklibraryui_detail_podcast_item);
  }
}
