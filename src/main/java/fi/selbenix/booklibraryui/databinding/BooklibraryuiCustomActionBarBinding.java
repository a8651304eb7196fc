/*
 * Holds typed references to the custom action bar layout's two LinearLayouts and its included top
 * tab bar padding binding. It also offers static inflate and bind entry points for that layout.
 * The overloads without a component forward to deprecated ones using
 * DataBindingUtil.getDefaultComponent(). Those pass R.layout.booklibraryui_custom_action_bar to
 * the library so it builds the matching implementation.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiCustomActionBarBinding extends ViewDataBinding {
  public final LinearLayout booklibraryuiCustomActionBar;

  public final LinearLayout booklibraryuiCustomActionBarContainer;

  /**
   * Nested binding for the included padding layout, held as a binding rather than a plain view.
   */
  public final BooklibraryuiTopTabBarPaddingBinding booklibraryuiTopTabBarPadding;

  public BooklibraryuiCustomActionBarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout booklibraryuiCustomActionBar,
      LinearLayout booklibraryuiCustomActionBarContainer,
      BooklibraryuiTopTabBarPaddingBinding booklibraryuiTopTabBarPadding) {
    // The base class receives the root and the observer slot count before the view fields are
    // stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiCustomActionBar = booklibraryuiCustomActionBar;
    this.booklibraryuiCustomActionBarContainer = booklibraryuiCustomActionBarContainer;
    this.booklibraryuiTopTabBarPadding = booklibraryuiTopTabBarPadding;
  }

  public static BooklibraryuiCustomActionBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; root also supplies the layout
   * parameters used during inflation.
   */
  public static BooklibraryuiCustomActionBarBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiCustomActionBarBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<BooklibraryuiCustomActionBarBinding>inflateInternal(inflater, R.layout.booklibraryui_custom_action_bar, root, attachToRoot, component);
  }

  @Deprecated
  public static BooklibraryuiCustomActionBarBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with a null parent and attachToRoot false, passing the component through unchanged.
    return ViewDataBinding.<BooklibraryuiCustomActionBarBinding>inflateInternal(inflater, R.layout.booklibraryui_custom_action_bar, null, false, component);
  }

  /**
   * Binds an existing view hierarchy, passing this layout's id so the library builds the matching
   * implementation.
   */
  public static BooklibraryuiCustomActionBarBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiCustomActionBarBinding bind(View view,
      Object component) {
    return (BooklibraryuiCustomActionBarBinding)bind(component, view, R.layout.booklibraryui_custom_action_bar);
  }
}
