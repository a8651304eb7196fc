/*
 * Declares the binding for the reading action bar layout, holding its title label, theme button
 * and table of contents button. FragmentEpub3Binding builds one through bind(view) for its
 * included action bar. Every overload ends in ViewDataBinding with this layout id, and those
 * without a component use DataBindingUtil.getDefaultComponent().
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class ReadingActivityActionBarLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView bookTitleLabel;

  @NonNull
  public final TextView themeButton;

  @NonNull
  public final ImageButton tocButton;

  /**
   * Subclasses pass the component, the root, their observed-field count and the three views they
   * already found.
   */
  public ReadingActivityActionBarLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView bookTitleLabel, TextView themeButton,
      ImageButton tocButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookTitleLabel = bookTitleLabel;
    this.themeButton = themeButton;
    this.tocButton = tocButton;
  }

  @NonNull
  public static ReadingActivityActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root sets only the layout params unless attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ReadingActivityActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReadingActivityActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id chooses which binding the library creates, so it must stay the action bar
    // layout.
    return ViewDataBinding.<ReadingActivityActionBarLayoutBinding>inflateInternal(inflater, R.layout.reading_activity_action_bar_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ReadingActivityActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the bar comes back detached and without its XML layout params.
    return ViewDataBinding.<ReadingActivityActionBarLayoutBinding>inflateInternal(inflater, R.layout.reading_activity_action_bar_layout, null, false, component);
  }

  public static ReadingActivityActionBarLayoutBinding bind(@NonNull View view) {
    // This is the path FragmentEpub3Binding takes for the action bar view it finds by id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReadingActivityActionBarLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from this layout, since the id decides the binding type that is cast
    // here.
    return (ReadingActivityActionBarLayoutBinding)bind(component, view, R.layout.reading_activity_action_bar_layout);
  }
}
