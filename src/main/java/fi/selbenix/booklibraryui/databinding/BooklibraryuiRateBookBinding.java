/*
 * Gives typed access to the rating bar, spinner and title views of the rate-book layout. It builds
 * an instance either by inflating the booklibraryui_rate_book layout or by binding to an already
 * inflated root. The simpler inflate and bind overloads pass a null component down to the
 * deprecated ones, which alone call the ViewDataBinding helpers. The constructor only stores the
 * three views, so the subclass chooses which inflated view goes to each field.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class BooklibraryuiRateBookBinding extends ViewDataBinding {
  @NonNull
  public final RatingBar booklibraryuiRateBookRating;

  @NonNull
  public final ProgressBar booklibraryuiRateBookSpinner;

  @NonNull
  public final TextView booklibraryuiRateBookTitle;

  /**
   * _localFieldCount is the number of observable objects a subclass may register. The views are
   * stored as given, so a subclass must keep them in this parameter order.
   */
  public BooklibraryuiRateBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RatingBar booklibraryuiRateBookRating, ProgressBar booklibraryuiRateBookSpinner,
      TextView booklibraryuiRateBookTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiRateBookRating = booklibraryuiRateBookRating;
    this.booklibraryuiRateBookSpinner = booklibraryuiRateBookSpinner;
    this.booklibraryuiRateBookTitle = booklibraryuiRateBookTitle;
  }

  /**
   * No parent is given, so the inflated root is not attached and gets no container layout params.
   */
  public static BooklibraryuiRateBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. Either way root supplies the
   * layout params.
   */
  public static BooklibraryuiRateBookBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @Deprecated
  public static BooklibraryuiRateBookBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiRateBookBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_rate_book, root, attachToRoot, component);
  }

  @Deprecated
  public static BooklibraryuiRateBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiRateBookBinding>inflateInternal(inflater, fi.selbenix.booklibraryui.R.layout.booklibraryui_rate_book, null, false, component);
  }

  /**
   * The view must be the root of an inflated booklibraryui_rate_book layout. The layout id passed
   * below is what the binding is matched against.
   */
  public static BooklibraryuiRateBookBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static BooklibraryuiRateBookBinding bind(@NonNull View view, @Nullable Object component) {
    return (BooklibraryuiRateBookBinding)bind(component, view, fi.selbenix.booklibraryui.R.layout.booklibraryui_rate_book);
  }
}
