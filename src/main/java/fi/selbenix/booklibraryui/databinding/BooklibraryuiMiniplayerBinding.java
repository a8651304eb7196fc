/*
 * Gives typed access to the eight views of the miniplayer layout, and offers static ways to get an
 * instance: inflating the booklibraryui_miniplayer layout, or binding to a view that is already
 * inflated. The two-argument and three-argument inflate overloads and the one-argument bind pass a
 * null component to the deprecated overloads. Only those deprecated overloads reach the
 * ViewDataBinding helpers. The constructor only stores the views it is handed, so a subclass
 * decides which inflated view lands in which field.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class BooklibraryuiMiniplayerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout booklibraryuiMiniplayer;

  @NonNull
  public final ProgressBar booklibraryuiMiniplayerBuffering;

  @NonNull
  public final ImageView booklibraryuiMiniplayerClose;

  @NonNull
  public final ImageView booklibraryuiMiniplayerPlayPause;

  @NonNull
  public final ProgressBar booklibraryuiMiniplayerProgressBar;

  @NonNull
  public final FrameLayout booklibraryuiMiniplayerProgressBarContainer;

  @NonNull
  public final TextView booklibraryuiMiniplayerRemaining;

  @NonNull
  public final TextView booklibraryuiMiniplayerTitle;

  /**
   * _localFieldCount is passed to ViewDataBinding as the number of observable objects this binding
   * may register. Each view argument is stored as given, so a subclass must pass them in exactly
   * this parameter order.
   */
  public BooklibraryuiMiniplayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout booklibraryuiMiniplayer, ProgressBar booklibraryuiMiniplayerBuffering,
      ImageView booklibraryuiMiniplayerClose, ImageView booklibraryuiMiniplayerPlayPause,
      ProgressBar booklibraryuiMiniplayerProgressBar,
      FrameLayout booklibraryuiMiniplayerProgressBarContainer,
      TextView booklibraryuiMiniplayerRemaining, TextView booklibraryuiMiniplayerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiMiniplayer = booklibraryuiMiniplayer;
    this.booklibraryuiMiniplayerBuffering = booklibraryuiMiniplayerBuffering;
    this.booklibraryuiMiniplayerClose = booklibraryuiMiniplayerClose;
    this.booklibraryuiMiniplayerPlayPause = booklibraryuiMiniplayerPlayPause;
    this.booklibraryuiMiniplayerProgressBar = booklibraryuiMiniplayerProgressBar;
    this.booklibraryuiMiniplayerProgressBarContainer = booklibraryuiMiniplayerProgressBarContainer;
    this.booklibraryuiMiniplayerRemaining = booklibraryuiMiniplayerRemaining;
    this.booklibraryuiMiniplayerTitle = booklibraryuiMiniplayerTitle;
  }

  /**
   * Inflates with no parent. The returned root has no layout params from a container until it is
   * added to one.
   */
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  /**
   * When attachToRoot is true, the inflated layout is added to root. In both cases root supplies
   * the layout params.
   */
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @Deprecated
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiMiniplayerBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_miniplayer, root, attachToRoot, component);
  }

  /**
   * With a null parent, attachToRoot is forced to false, because there is nothing to attach to.
   */
  @Deprecated
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiMiniplayerBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_miniplayer, null, false, component);
  }

  /**
   * The view must be the root of an inflated booklibraryui_miniplayer layout. The layout id passed
   * below is what the binding is matched against.
   */
  public static BooklibraryuiMiniplayerBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static BooklibraryuiMiniplayerBinding bind(@NonNull View view, @Nullable Object component) {
    return (BooklibraryuiMiniplayerBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_miniplayer);
  }
}
