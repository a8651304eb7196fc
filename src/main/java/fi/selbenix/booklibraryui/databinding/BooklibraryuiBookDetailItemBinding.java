/*
 * Declares the data binding contract for a book detail row split into a left and a right
 * container, each holding a title and a description text view. The abstract class only stores the
 * six views. The concrete subclass matched to R.layout.booklibraryui_book_detail_item passes those
 * views in. Callers get instances either through the static inflate overloads, which create the
 * layout, or through bind, which wraps an already inflated view. Both routes go through the
 * ViewDataBinding helpers with that layout id.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiBookDetailItemBinding extends ViewDataBinding {

  @NonNull public final LinearLayout bookDetailContainerLeft;

  @NonNull public final LinearLayout bookDetailContainerRight;

  @NonNull public final TextView bookDetailLeftDescription;

  @NonNull public final TextView bookDetailLeftTitle;

  @NonNull public final TextView bookDetailRightDescription;

  @NonNull public final TextView bookDetailRightTitle;

  /**
   * Each view is stored by its parameter position, so swapping two TextView arguments would still
   * compile but would attach a title field to a description view.
   */
  public BooklibraryuiBookDetailItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bookDetailContainerLeft,
      LinearLayout bookDetailContainerRight, TextView bookDetailLeftDescription,
      TextView bookDetailLeftTitle, TextView bookDetailRightDescription,
      TextView bookDetailRightTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookDetailContainerLeft = bookDetailContainerLeft;
    this.bookDetailContainerRight = bookDetailContainerRight;
    this.bookDetailLeftDescription = bookDetailLeftDescription;
    this.bookDetailLeftTitle = bookDetailLeftTitle;
    this.bookDetailRightDescription = bookDetailRightDescription;
    this.bookDetailRightTitle = bookDetailRightTitle;
  }

  /**
   * Resolves to the component overload with a null component, so the row has no parent and is not
   * attached.
   */
  @NonNull
  public static BooklibraryuiBookDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  @NonNull
  public static BooklibraryuiBookDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  /**
   * Every inflate path ends here or in the overload below, where the layout id selects which XML
   * is inflated.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiBookDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookDetailItemBinding>inflateInternal(inflater, R.layout.booklibraryui_book_detail_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiBookDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookDetailItemBinding>inflateInternal(inflater, R.layout.booklibraryui_book_detail_item, null, false, component);
  }

  public static BooklibraryuiBookDetailItemBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  /**
   * The cast relies on the view having been inflated from the book detail item layout, whose id is
   * passed so the library builds the matching binding.
   */
  @Deprecated
  public static BooklibraryuiBookDetailItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BooklibraryuiBookDetailItemBinding)bind(component, view, R.layout.booklibraryui_book_detail_item);
  }
}
