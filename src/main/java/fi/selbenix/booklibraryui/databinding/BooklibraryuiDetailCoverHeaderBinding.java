/*
 * Gives typed access to every view of the booklibraryui_detail_cover_header layout. That layout is
 * a book detail header with cover art, primary action buttons, secondary download, rate and
 * reading-list buttons, a review count and an episode title row, plus the binding of a nested
 * progress overlay. A concrete subclass hands the views to the constructor, which stores them in
 * public final fields. Callers get an instance from the static inflate overloads, which build the
 * views from the layout, or from bind, which wraps an already inflated view. Both routes end in
 * ViewDataBinding helpers keyed by the layout id, and the overloads without a component argument
 * pass DataBindingUtil.getDefaultComponent().
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Abstract because it only stores views and offers factories; the object the factories return is
 * whichever concrete binding the data binding library creates for this layout id, cast to this
 * type.
 */
public abstract class BooklibraryuiDetailCoverHeaderBinding extends ViewDataBinding {
  /**
   * Every view field is public and final and is assigned exactly once in the constructor, so a
   * caller can keep the binding and read views from it instead of caching them separately.
   */
  public final ImageView bookDetailsBlurredCover;

  public final ImageView bookDetailsCover;

  public final LinearLayout bookDetailsCoverArtContainer;

  public final CardView bookDetailsCoverCard;

  public final FrameLayout bookDetailsCoverGradient;

  public final LinearLayout bookDetailsEditionButton;

  public final TextView bookDetailsEditionButtonText;

  public final LinearLayout bookDetailsEpub3Button;

  public final TextView bookDetailsEpub3ButtonText;

  public final LinearLayout bookDetailsListenButton;

  public final LinearLayout bookDetailsReadButton;

  public final LinearLayout bookDetailsShuffleButton;

  public final TextView bookDetailsShuffleButtonText;

  public final TextView bookDetailsUpcomingTitle;

  public final ConstraintLayout booklibraryuiDetailDownloadReviewContainer;

  public final TextView booklibraryuiDetailHeaderDescription;

  public final Button booklibraryuiDetailHeaderEpisodesPlay;

  public final Button booklibraryuiDetailHeaderEpisodesSettings;

  public final TextView booklibraryuiDetailHeaderEpisodesTitle;

  public final ConstraintLayout booklibraryuiDetailHeaderEpisodesTitleContainer;

  public final TextView booklibraryuiDetailReviewCount;

  public final LinearLayout booklibraryuiDetailReviewCountContainer;

  public final LinearLayout booklibraryuiDetailReviewCountStars;

  public final LinearLayout booklibraryuiDetailSecondaryContainer;

  public final LinearLayout booklibraryuiDetailSecondaryDownloadButton;

  public final LinearLayout booklibraryuiDetailSecondaryDownloadButtonBackground;

  public final TextView booklibraryuiDetailSecondaryDownloadButtonLabel;

  public final ProgressBar booklibraryuiDetailSecondaryProgress;

  public final LinearLayout booklibraryuiDetailSecondaryRateButton;

  public final LinearLayout booklibraryuiDetailSecondaryRateButtonBackground;

  public final TextView booklibraryuiDetailSecondaryRateButtonContentLabel;

  public final ImageView booklibraryuiDetailSecondaryRateButtonIcon;

  public final TextView booklibraryuiDetailSecondaryRateButtonLabel;

  public final LinearLayout booklibraryuiDetailSecondaryReadingListButton;

  public final LinearLayout booklibraryuiDetailSecondaryReadingListButtonBackground;

  public final ImageView booklibraryuiDetailSecondaryReadingListButtonImage;

  public final TextView booklibraryuiDetailSecondaryReadingListButtonLabel;

  public final LinearLayout booklibraryuiDetailTitleAuthorBottomContainer;

  public final LinearLayout booklibraryuiDetailTitleAuthorTopContainer;

  /**
   * Not a view but the binding object of another layout nested in this header; reach the overlay's
   * views through its own fields.
   */
  public final BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay;

  public final FrameLayout booklibraryuiSecondaryGradient;

  /**
   * Takes the binding plumbing first, then one argument per field in the same order as the field
   * declarations. A subclass must pass the views in exactly this order, because neighbours such as
   * the blurred cover and the cover are both ImageView, and a swap would compile yet wire the
   * wrong view.
   */
  public BooklibraryuiDetailCoverHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView bookDetailsBlurredCover, ImageView bookDetailsCover,
      LinearLayout bookDetailsCoverArtContainer, CardView bookDetailsCoverCard,
      FrameLayout bookDetailsCoverGradient, LinearLayout bookDetailsEditionButton,
      TextView bookDetailsEditionButtonText, LinearLayout bookDetailsEpub3Button,
      TextView bookDetailsEpub3ButtonText, LinearLayout bookDetailsListenButton,
      LinearLayout bookDetailsReadButton, LinearLayout bookDetailsShuffleButton,
      TextView bookDetailsShuffleButtonText, TextView bookDetailsUpcomingTitle,
      ConstraintLayout booklibraryuiDetailDownloadReviewContainer,
      TextView booklibraryuiDetailHeaderDescription, Button booklibraryuiDetailHeaderEpisodesPlay,
      Button booklibraryuiDetailHeaderEpisodesSettings,
      TextView booklibraryuiDetailHeaderEpisodesTitle,
      ConstraintLayout booklibraryuiDetailHeaderEpisodesTitleContainer,
      TextView booklibraryuiDetailReviewCount, LinearLayout booklibraryuiDetailReviewCountContainer,
      LinearLayout booklibraryuiDetailReviewCountStars,
      LinearLayout booklibraryuiDetailSecondaryContainer,
      LinearLayout booklibraryuiDetailSecondaryDownloadButton,
      LinearLayout booklibraryuiDetailSecondaryDownloadButtonBackground,
      TextView booklibraryuiDetailSecondaryDownloadButtonLabel,
      ProgressBar booklibraryuiDetailSecondaryProgress,
      LinearLayout booklibraryuiDetailSecondaryRateButton,
      LinearLayout booklibraryuiDetailSecondaryRateButtonBackground,
      TextView booklibraryuiDetailSecondaryRateButtonContentLabel,
      ImageView booklibraryuiDetailSecondaryRateButtonIcon,
      TextView booklibraryuiDetailSecondaryRateButtonLabel,
      LinearLayout booklibraryuiDetailSecondaryReadingListButton,
      LinearLayout booklibraryuiDetailSecondaryReadingListButtonBackground,
      ImageView booklibraryuiDetailSecondaryReadingListButtonImage,
      TextView booklibraryuiDetailSecondaryReadingListButtonLabel,
      LinearLayout booklibraryuiDetailTitleAuthorBottomContainer,
      LinearLayout booklibraryuiDetailTitleAuthorTopContainer,
      BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay,
      FrameLayout booklibraryuiSecondaryGradient) {
    // Must run before the fields are set. _localFieldCount sizes the base class's table of
    // observed objects, so it has to cover every slot the subclass registers.
    super(_bindingComponent, _root, _localFieldCount);
    // Arguments are stored as given with no null checks, so a null view from the subclass stays
    // null in the public field.
    this.bookDetailsBlurredCover = bookDetailsBlurredCover;
    this.bookDetailsCover = bookDetailsCover;
    this.bookDetailsCoverArtContainer = bookDetailsCoverArtContainer;
    this.bookDetailsCoverCard = bookDetailsCoverCard;
    this.bookDetailsCoverGradient = bookDetailsCoverGradient;
    this.bookDetailsEditionButton = bookDetailsEditionButton;
    this.bookDetailsEditionButtonText = bookDetailsEditionButtonText;
    this.bookDetailsEpub3Button = bookDetailsEpub3Button;
    this.bookDetailsEpub3ButtonText = bookDetailsEpub3ButtonText;
    this.bookDetailsListenButton = bookDetailsListenButton;
    this.bookDetailsReadButton = bookDetailsReadButton;
    this.bookDetailsShuffleButton = bookDetailsShuffleButton;
    this.bookDetailsShuffleButtonText = bookDetailsShuffleButtonText;
    this.bookDetailsUpcomingTitle = bookDetailsUpcomingTitle;
    this.booklibraryuiDetailDownloadReviewContainer = booklibraryuiDetailDownloadReviewContainer;
    this.booklibraryuiDetailHeaderDescription = booklibraryuiDetailHeaderDescription;
    this.booklibraryuiDetailHeaderEpisodesPlay = booklibraryuiDetailHeaderEpisodesPlay;
    this.booklibraryuiDetailHeaderEpisodesSettings = booklibraryuiDetailHeaderEpisodesSettings;
    this.booklibraryuiDetailHeaderEpisodesTitle = booklibraryuiDetailHeaderEpisodesTitle;
    this.booklibraryuiDetailHeaderEpisodesTitleContainer = booklibraryuiDetailHeaderEpisodesTitleContainer;
    this.booklibraryuiDetailReviewCount = booklibraryuiDetailReviewCount;
    this.booklibraryuiDetailReviewCountContainer = booklibraryuiDetailReviewCountContainer;
    this.booklibraryuiDetailReviewCountStars = booklibraryuiDetailReviewCountStars;
    this.booklibraryuiDetailSecondaryContainer = booklibraryuiDetailSecondaryContainer;
    this.booklibraryuiDetailSecondaryDownloadButton = booklibraryuiDetailSecondaryDownloadButton;
    this.booklibraryuiDetailSecondaryDownloadButtonBackground = booklibraryuiDetailSecondaryDownloadButtonBackground;
    this.booklibraryuiDetailSecondaryDownloadButtonLabel = booklibraryuiDetailSecondaryDownloadButtonLabel;
    this.booklibraryuiDetailSecondaryProgress = booklibraryuiDetailSecondaryProgress;
    this.booklibraryuiDetailSecondaryRateButton = booklibraryuiDetailSecondaryRateButton;
    this.booklibraryuiDetailSecondaryRateButtonBackground = booklibraryuiDetailSecondaryRateButtonBackground;
    this.booklibraryuiDetailSecondaryRateButtonContentLabel = booklibraryuiDetailSecondaryRateButtonContentLabel;
    this.booklibraryuiDetailSecondaryRateButtonIcon = booklibraryuiDetailSecondaryRateButtonIcon;
    this.booklibraryuiDetailSecondaryRateButtonLabel = booklibraryuiDetailSecondaryRateButtonLabel;
    this.booklibraryuiDetailSecondaryReadingListButton = booklibraryuiDetailSecondaryReadingListButton;
    this.booklibraryuiDetailSecondaryReadingListButtonBackground = booklibraryuiDetailSecondaryReadingListButtonBackground;
    this.booklibraryuiDetailSecondaryReadingListButtonImage = booklibraryuiDetailSecondaryReadingListButtonImage;
    this.booklibraryuiDetailSecondaryReadingListButtonLabel = booklibraryuiDetailSecondaryReadingListButtonLabel;
    this.booklibraryuiDetailTitleAuthorBottomContainer = booklibraryuiDetailTitleAuthorBottomContainer;
    this.booklibraryuiDetailTitleAuthorTopContainer = booklibraryuiDetailTitleAuthorTopContainer;
    this.booklibraryuiProgressOverlay = booklibraryuiProgressOverlay;
    this.booklibraryuiSecondaryGradient = booklibraryuiSecondaryGradient;
  }

  /**
   * Builds the header from its layout resource. With attachToRoot true the new views are added to
   * root, and with false root is used only for layout parameters, the usual LayoutInflater
   * contract.
   */
  public static BooklibraryuiDetailCoverHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * For callers that supply their own binding component, which is handed through to the library
   * together with the layout id; the three-argument form delegates here with the default
   * component.
   */
  @Deprecated
  public static BooklibraryuiDetailCoverHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal receives the layout id, so the returned object is the binding the library
    // maps to that layout; the type argument only fixes the static return type.
    return ViewDataBinding.<BooklibraryuiDetailCoverHeaderBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_cover_header, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the root view's layout parameters from the
   * XML are not applied until the view is added to a parent.
   */
  public static BooklibraryuiDetailCoverHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiDetailCoverHeaderBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<BooklibraryuiDetailCoverHeaderBinding>inflateInternal(inflater, R.layout.booklibraryui_detail_cover_header, null, false, component);
  }

  /**
   * Wraps a view that already holds this layout instead of inflating a new one. The view should be
   * the root inflated from booklibraryui_detail_cover_header, since the layout id passed below
   * tells the library which binding to build.
   */
  public static BooklibraryuiDetailCoverHeaderBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiDetailCoverHeaderBinding bind(View view,
      Object component) {
    // The library's bind returns the general ViewDataBinding type, so the result is cast to this
    // class.
    return (BooklibraryuiDetailCoverHeaderBinding)bind(component, view, R.layout.booklibraryui_detail_cover_header);
  }
}
