/*
 * Declares typed references to the composition list item layout's views, plus static factories
 * that inflate that layout or attach to an existing view. The implementation's constructor
 * supplies each view from its mapped bindings array, and callers then use the public final fields
 * directly. The inflate overloads without a component, and the one-argument bind, forward to their
 * deprecated forms using DataBindingUtil.getDefaultComponent(). Those forms pass
 * R.layout.booklibraryui_composition_list_item to the library so it builds the matching
 * implementation.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiCompositionListItemBinding extends ViewDataBinding {
  public final FrameLayout booklibraryuiCompositionFeatureGradient;

  public final TextView booklibraryuiCompositionListItemBookAuthor;

  public final TextView booklibraryuiCompositionListItemBookTitle;

  public final ImageView compositionBlurredCover;

  public final FrameLayout compositionCoverGradient;

  /**
   * Nested binding for the included book list item layout. The implementation forwards lifecycle
   * owner, invalidation and pending-state checks to it.
   */
  public final BooklibraryuiBookListItemBinding compositionListItemBook;

  /**
   * Only held as a reference; nothing in these bindings sets its adapter or items.
   */
  public final RecyclerView compositionListItemBookList;

  public final TextView compositionListItemBookListTitle;

  public final LinearLayout compositionListItemBookListTitleContainer;

  public final ConstraintLayout compositionListItemContainer;

  public final ImageView compositionListItemCover;

  public final CardView compositionListItemCoverWrapper;

  public final LinearLayout compositionListItemDescriptionContainer;

  public final TextView compositionListItemDescriptionText;

  public final TextView compositionListItemExtraInfo;

  public final TextView compositionListItemTitle;

  public final LinearLayout compositionListItemTitleSeparator;

  public final TextView compositionListItemTitleSmall;

  public final ConstraintLayout compositionListItemTopContainer;

  /**
   * _localFieldCount is the number of observer slots; the implementation passes 3. Each view
   * argument is stored as given in the final field of the same name.
   */
  public BooklibraryuiCompositionListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout booklibraryuiCompositionFeatureGradient,
      TextView booklibraryuiCompositionListItemBookAuthor,
      TextView booklibraryuiCompositionListItemBookTitle, ImageView compositionBlurredCover,
      FrameLayout compositionCoverGradient, BooklibraryuiBookListItemBinding compositionListItemBook,
      RecyclerView compositionListItemBookList, TextView compositionListItemBookListTitle,
      LinearLayout compositionListItemBookListTitleContainer,
      ConstraintLayout compositionListItemContainer, ImageView compositionListItemCover,
      CardView compositionListItemCoverWrapper, LinearLayout compositionListItemDescriptionContainer,
      TextView compositionListItemDescriptionText, TextView compositionListItemExtraInfo,
      TextView compositionListItemTitle, LinearLayout compositionListItemTitleSeparator,
      TextView compositionListItemTitleSmall, ConstraintLayout compositionListItemTopContainer) {
    // The base class receives the root and the observer slot count before the view fields are
    // stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiCompositionFeatureGradient = booklibraryuiCompositionFeatureGradient;
    this.booklibraryuiCompositionListItemBookAuthor = booklibraryuiCompositionListItemBookAuthor;
    this.booklibraryuiCompositionListItemBookTitle = booklibraryuiCompositionListItemBookTitle;
    this.compositionBlurredCover = compositionBlurredCover;
    this.compositionCoverGradient = compositionCoverGradient;
    this.compositionListItemBook = compositionListItemBook;
    this.compositionListItemBookList = compositionListItemBookList;
    this.compositionListItemBookListTitle = compositionListItemBookListTitle;
    this.compositionListItemBookListTitleContainer = compositionListItemBookListTitleContainer;
    this.compositionListItemContainer = compositionListItemContainer;
    this.compositionListItemCover = compositionListItemCover;
    this.compositionListItemCoverWrapper = compositionListItemCoverWrapper;
    this.compositionListItemDescriptionContainer = compositionListItemDescriptionContainer;
    this.compositionListItemDescriptionText = compositionListItemDescriptionText;
    this.compositionListItemExtraInfo = compositionListItemExtraInfo;
    this.compositionListItemTitle = compositionListItemTitle;
    this.compositionListItemTitleSeparator = compositionListItemTitleSeparator;
    this.compositionListItemTitleSmall = compositionListItemTitleSmall;
    this.compositionListItemTopContainer = compositionListItemTopContainer;
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  public static BooklibraryuiCompositionListItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; root also supplies the layout
   * parameters used during inflation.
   */
  public static BooklibraryuiCompositionListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed through unchanged, and the type argument fixes the returned binding
   * type.
   */
  @Deprecated
  public static BooklibraryuiCompositionListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<BooklibraryuiCompositionListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_composition_list_item, root, attachToRoot, component);
  }

  @Deprecated
  public static BooklibraryuiCompositionListItemBinding inflate(LayoutInflater inflater,
      Object component) {
    // Same as the four-argument form with a null parent and attachToRoot false.
    return ViewDataBinding.<BooklibraryuiCompositionListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_composition_list_item, null, false, component);
  }

  /**
   * Binds an existing view hierarchy, passing this layout's id so the library builds the matching
   * implementation.
   */
  public static BooklibraryuiCompositionListItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiCompositionListItemBinding bind(View view,
      Object component) {
    return (BooklibraryuiCompositionListItemBinding)bind(component, view, R.layout.booklibraryui_composition_list_item);
  }
}
