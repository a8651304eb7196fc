/*
 * Abstract binding for the book library's main layout. It holds one final reference per view, and
 * the miniplayer is held as its own nested binding. The inflate overloads without a component pass
 * DataBindingUtil's default component on to the deprecated overloads, which inflate
 * R.layout.booklibraryui_main_layout through inflateInternal. The bind overloads wrap a view tree
 * that was already inflated from that layout. The concrete subclass passes the views to the
 * constructor from its mapped slots.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import fi.selbenix.booklibraryui.R;

/**
 * Typed access to the book library's main layout: the top and bottom tab bars (one of them is
 * shown), the miniplayer, and the progress and failure views shown while the content loads.
 */
public abstract class BooklibraryuiMainLayoutBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView booklibraryuiBottomTabBar;

  @NonNull
  public final TextView booklibraryuiContentLoadingFailed;

  /**
   * Not a view but the included miniplayer layout's binding, so the miniplayer's own views are
   * reached through it.
   */
  @NonNull
  public final BooklibraryuiMiniplayerBinding booklibraryuiMiniplayer;

  @NonNull
  public final TabLayout booklibraryuiTopTabBar;

  @NonNull
  public final ProgressBar booklibraryuiWaitingForContentProgress;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   */
  public BooklibraryuiMainLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
      , BottomNavigationView booklibraryuiBottomTabBar
      , TextView booklibraryuiContentLoadingFailed
      , BooklibraryuiMiniplayerBinding booklibraryuiMiniplayer
      , TabLayout booklibraryuiTopTabBar
      , ProgressBar booklibraryuiWaitingForContentProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    // Views are stored exactly as given; these final fields are set once here and never
    // reassigned.
    this.booklibraryuiBottomTabBar = booklibraryuiBottomTabBar;
    this.booklibraryuiContentLoadingFailed = booklibraryuiContentLoadingFailed;
    this.booklibraryuiMiniplayer = booklibraryuiMiniplayer;
    this.booklibraryuiTopTabBar = booklibraryuiTopTabBar;
    this.booklibraryuiWaitingForContentProgress = booklibraryuiWaitingForContentProgress;
  }

  @NonNull
  public static BooklibraryuiMainLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root view gets no layout parameters from one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiMainLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every public inflate form ends here, so this is the one place that names the layout
    // resource.
    return ViewDataBinding.<BooklibraryuiMainLayoutBinding>inflateInternal(inflater, R.layout.booklibraryui_main_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiMainLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiMainLayoutBinding>inflateInternal(inflater, R.layout.booklibraryui_main_layout, null, false, component);
  }

  /**
   * The view must be the root of booklibraryui_main_layout, because the result is cast to this type.
   */
  public static BooklibraryuiMainLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiMainLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (BooklibraryuiMainLayoutBinding)bind(component, view, R.layout.booklibraryui_main_layout);
  }
}
