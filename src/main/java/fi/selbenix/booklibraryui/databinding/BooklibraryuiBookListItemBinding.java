/*
 * Typed view holder for the book list item layout. It keeps a final reference to each named view
 * of that layout, including a nested binding for the included progress overlay. Its static
 * factories either inflate the layout or wrap a view already inflated from it. Every factory goes
 * through ViewDataBinding with the layout resource fixed to booklibraryui_book_list_item, so
 * callers receive the concrete binding the data binding library maps to that layout.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Abstract because variable handling and the binding logic live in a concrete subclass; this type
 * only fixes the view fields and the factory entry points.
 */
public abstract class BooklibraryuiBookListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView bookListItemAuthor;

  @NonNull
  public final ImageView bookListItemCover;

  @NonNull
  public final TextView bookListItemTitle;

  @NonNull
  public final ImageView bookListListenButton;

  @NonNull
  public final ImageView bookListListenDiskButton;

  @NonNull
  public final ImageView bookListReadButton;

  @NonNull
  public final ImageView bookListReadDiskButton;

  @NonNull
  public final LinearLayout bookListTitleContainer;

  @NonNull
  public final ConstraintLayout booklibraryuiBookListItemCoverContainer;

  @NonNull
  public final LinearLayout booklibraryuiBookListItemCoverPositioningContainer;

  @NonNull
  public final LinearLayout booklibraryuiBookListItemCoverSelectedOverlay;

  @NonNull
  public final LinearLayout booklibraryuiBookListItemRatingContainer;

  @NonNull
  public final ImageView booklibraryuiBookListItemRatingIcon;

  @NonNull
  public final TextView booklibraryuiBookListItemRatingLabel;

  /**
   * Held as a nested binding rather than a plain view, so the included overlay layout keeps its
   * own views and its own pending-binding state.
   */
  @NonNull
  public final BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay;

  /**
   * Each view argument is stored unchanged. The local field count goes to ViewDataBinding, which
   * reserves one slot per observable the subclass listens to (the Impl passes 3).
   */
  public BooklibraryuiBookListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView bookListItemAuthor, ImageView bookListItemCover,
      TextView bookListItemTitle, ImageView bookListListenButton,
      ImageView bookListListenDiskButton, ImageView bookListReadButton,
      ImageView bookListReadDiskButton, LinearLayout bookListTitleContainer,
      ConstraintLayout booklibraryuiBookListItemCoverContainer,
      LinearLayout booklibraryuiBookListItemCoverPositioningContainer,
      LinearLayout booklibraryuiBookListItemCoverSelectedOverlay,
      LinearLayout booklibraryuiBookListItemRatingContainer, ImageView booklibraryuiBookListItemRatingIcon,
      TextView booklibraryuiBookListItemRatingLabel,
      BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookListItemAuthor = bookListItemAuthor;
    this.bookListItemCover = bookListItemCover;
    this.bookListItemTitle = bookListItemTitle;
    this.bookListListenButton = bookListListenButton;
    this.bookListListenDiskButton = bookListListenDiskButton;
    this.bookListReadButton = bookListReadButton;
    this.bookListReadDiskButton = bookListReadDiskButton;
    this.bookListTitleContainer = bookListTitleContainer;
    this.booklibraryuiBookListItemCoverContainer = booklibraryuiBookListItemCoverContainer;
    this.booklibraryuiBookListItemCoverPositioningContainer = booklibraryuiBookListItemCoverPositioningContainer;
    this.booklibraryuiBookListItemCoverSelectedOverlay = booklibraryuiBookListItemCoverSelectedOverlay;
    this.booklibraryuiBookListItemRatingContainer = booklibraryuiBookListItemRatingContainer;
    this.booklibraryuiBookListItemRatingIcon = booklibraryuiBookListItemRatingIcon;
    this.booklibraryuiBookListItemRatingLabel = booklibraryuiBookListItemRatingLabel;
    this.booklibraryuiProgressOverlay = booklibraryuiProgressOverlay;
  }

  /**
   * Uses the default binding component from DataBindingUtil. With attachToRoot true the new view
   * is added to root; with false, root only supplies layout parameters.
   */
  @NonNull
  public static BooklibraryuiBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the returned root view to a
   * container itself.
   */
  @NonNull
  public static BooklibraryuiBookListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Lets a caller supply its own binding component; inflateInternal inflates the fixed layout and
   * returns the binding created for it.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_book_list_item, root, attachToRoot, component);
  }

  /**
   * Same as the parentless overload, but with an explicit component instead of the default one.
   */
  @NonNull
  @Deprecated
  public static BooklibraryuiBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_book_list_item, null, false, component);
  }

  /**
   * Wraps a view inflated from this layout, looking the binding up by the fixed layout id with the
   * default component.
   */
  public static BooklibraryuiBookListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The inherited bind returns a general ViewDataBinding, hence the cast; a binding of another
   * type would throw ClassCastException here.
   */
  @Deprecated
  public static BooklibraryuiBookListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (BooklibraryuiBookListItemBinding)bind(component, view, R.layout.booklibraryui_book_list_item);
  }
}
