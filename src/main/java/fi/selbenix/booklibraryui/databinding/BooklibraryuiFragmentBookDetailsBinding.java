/*
 * Holds the view references of the book details layout and the static factories that inflate it or
 * bind an existing view. The fields mix plain views (a button, text views, containers, a scroll
 * view and a frame layout) with bindings of included layouts such as the action bar, the loading
 * and error overlays, a spinner and the cover header. Callers reach nested views through those
 * bindings. Every reference is final and set once by the constructor, so it stays fixed for the
 * life of the binding.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiFragmentBookDetailsBinding extends ViewDataBinding {
  @NonNull
  public final Button bookDetailDescriptionReviewButton;

  @NonNull
  public final TextView bookDetailsDescription;

  @NonNull
  public final LinearLayout bookDetailsDetailContainer;

  @NonNull
  public final LinearLayout bookDetailsRelatedContainer;

  /**
   * A nested binding rather than a view; the spinner's views are reached through its own fields.
   */
  @NonNull
  public final BooklibraryuiLoadingSpinnerBinding bookDetailsRelatedSpinner;

  @NonNull
  public final LinearLayout bookDetailsSongsContainer;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  /**
   * The loading and loading-error overlays are separate included bindings, each exposing only its
   * own layout's views.
   */
  @NonNull
  public final BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiBookDetailLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiBookDetailLoadingError;

  @NonNull
  public final LinearLayout booklibraryuiContentContainer;

  /**
   * Binding of the included cover header layout, not a plain view.
   */
  @NonNull
  public final BooklibraryuiDetailCoverHeaderBinding booklibraryuiDetailCoverHeaderContainer;

  @NonNull
  public final ScrollView booklibraryuiDetailScrollView;

  @NonNull
  public final FrameLayout booklibraryuiPodcastDetailContainer;

  @NonNull
  public final TextView podcastEpisodeDetailLeft;

  @NonNull
  public final TextView podcastEpisodeDetailRight;

  /**
   * Arguments bind by position. Swapping two of the same type, such as two TextViews or two
   * LinearLayouts, would still compile but wire the wrong views.
   */
  public BooklibraryuiFragmentBookDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button bookDetailDescriptionReviewButton, TextView bookDetailsDescription,
      LinearLayout bookDetailsDetailContainer, LinearLayout bookDetailsRelatedContainer,
      BooklibraryuiLoadingSpinnerBinding bookDetailsRelatedSpinner,
      LinearLayout bookDetailsSongsContainer,
      BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      BooklibraryuiLoadingSpinnerOverlayBinding booklibraryuiBookDetailLoading,
      BooklibraryuiLoadingErrorOverlayBinding booklibraryuiBookDetailLoadingError,
      LinearLayout booklibraryuiContentContainer,
      BooklibraryuiDetailCoverHeaderBinding booklibraryuiDetailCoverHeaderContainer,
      ScrollView booklibraryuiDetailScrollView, FrameLayout booklibraryuiPodcastDetailContainer,
      TextView podcastEpisodeDetailLeft, TextView podcastEpisodeDetailRight) {
    // The base class is set up before any field is assigned. _localFieldCount sets how many
    // observable fields the binding tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.bookDetailDescriptionReviewButton = bookDetailDescriptionReviewButton;
    this.bookDetailsDescription = bookDetailsDescription;
    this.bookDetailsDetailContainer = bookDetailsDetailContainer;
    this.bookDetailsRelatedContainer = bookDetailsRelatedContainer;
    this.bookDetailsRelatedSpinner = bookDetailsRelatedSpinner;
    this.bookDetailsSongsContainer = bookDetailsSongsContainer;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiBookDetailLoading = booklibraryuiBookDetailLoading;
    this.booklibraryuiBookDetailLoadingError = booklibraryuiBookDetailLoadingError;
    this.booklibraryuiContentContainer = booklibraryuiContentContainer;
    this.booklibraryuiDetailCoverHeaderContainer = booklibraryuiDetailCoverHeaderContainer;
    this.booklibraryuiDetailScrollView = booklibraryuiDetailScrollView;
    this.booklibraryuiPodcastDetailContainer = booklibraryuiPodcastDetailContainer;
    this.podcastEpisodeDetailLeft = podcastEpisodeDetailLeft;
    this.podcastEpisodeDetailRight = podcastEpisodeDetailRight;
  }

  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated view is attached nowhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentBookDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates booklibraryui_fragment_book_details and returns the binding built for that layout.
    return ViewDataBinding.<BooklibraryuiFragmentBookDetailsBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_book_details, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiFragmentBookDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument form with a null parent and attachToRoot false.
    return ViewDataBinding.<BooklibraryuiFragmentBookDetailsBinding>inflateInternal(inflater, R.layout.booklibraryui_fragment_book_details, null, false, component);
  }

  /**
   * The view must be the root of the book details layout; the default component is used.
   */
  public static BooklibraryuiFragmentBookDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiFragmentBookDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the layout resource id decides which binding type is created.
    return (BooklibraryuiFragmentBookDetailsBinding)bind(component, view, R.layout.booklibraryui_fragment_book_details);
  }
}
