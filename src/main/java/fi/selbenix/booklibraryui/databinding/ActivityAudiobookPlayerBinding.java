/*
 * Holds a typed reference to each view in the activity_audiobook_player layout, so the player
 * screen reaches its widgets through fields instead of looking them up by id. Instances come only
 * from the static inflate and bind methods, which pass the layout resource to ViewDataBinding and
 * cast the result to this abstract type. Overloads without a component argument pass null and end
 * in the deprecated component-taking ones, so every path shares one inflation or binding call. All
 * fields are final and set once in the constructor, so the references never change for the life of
 * a binding.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.imageview.ShapeableImageView;

import fi.selbenix.booklibraryui.R;

/**
 * Abstract, so callers never construct it directly. ViewDataBinding's inflate and bind helpers
 * return a concrete subclass for this layout, and that subclass supplies the views to the
 * constructor.
 */
public abstract class ActivityAudiobookPlayerBinding extends ViewDataBinding {
  @NonNull
  public final TextView audiobooksAuthorLabel;

  @NonNull
  public final ImageView audiobooksBlurredCover;

  @NonNull
  public final TextView audiobooksBookTitleLabel;

  @NonNull
  public final ImageButton audiobooksCloseButton;

  @NonNull
  public final FrameLayout audiobooksCloseContainer;

  @NonNull
  public final FrameLayout audiobooksCoverContainer;

  @NonNull
  public final FrameLayout audiobooksCoverGradient;

  @NonNull
  public final ShapeableImageView audiobooksCoverImage;

  /**
   * The DrawerLayout is kept as a field so callers can open and close the table-of-contents drawer
   * through the binding rather than searching the tree.
   */
  @NonNull
  public final DrawerLayout audiobooksDrawerLayout;

  @NonNull
  public final LinearLayout audiobooksExtraControlsContainer;

  @NonNull
  public final ImageButton audiobooksForwardButton;

  @NonNull
  public final LinearLayout audiobooksLiveIndicator;

  @NonNull
  public final TextView audiobooksMainTitleLabel;

  @NonNull
  public final LinearLayout audiobooksNoConnectionContainer;

  @NonNull
  public final TextView audiobooksNoConnectionLabel;

  @NonNull
  public final LinearLayout audiobooksPlayControlsContainer;

  @NonNull
  public final ImageButton audiobooksPlayPauseButton;

  /**
   * Position slider for playback. Callers attach listeners to it and update it through this field.
   */
  @NonNull
  public final SeekBar audiobooksPositionSeekBar;

  @NonNull
  public final ImageButton audiobooksRepeatIconButton;

  @NonNull
  public final ImageButton audiobooksRewindButton;

  @NonNull
  public final LinearLayout audiobooksSeekBarContainer;

  @NonNull
  public final TextView audiobooksSeekBarPositionLabel;

  @NonNull
  public final TextView audiobooksSeekBarRemainingLabel;

  @NonNull
  public final TextView audiobooksSeekBarTotalTimeRemainingLabel;

  @NonNull
  public final ImageButton audiobooksShuffleIconButton;

  @NonNull
  public final ImageButton audiobooksSkipNextButton;

  @NonNull
  public final ImageButton audiobooksSkipPreviousButton;

  @NonNull
  public final Button audiobooksSleepTimerIconButton;

  @NonNull
  public final Button audiobooksSpeedButton;

  @NonNull
  public final TextView audiobooksSubtitleLabel;

  @NonNull
  public final ImageButton audiobooksTocButton;

  @NonNull
  public final LinearLayout audiobooksTocDrawer;

  @NonNull
  public final FrameLayout audiobooksTocHeader;

  @NonNull
  public final TextView audiobooksTocHeaderProgress;

  @NonNull
  public final TextView audiobooksTocHeaderRemaining;

  /**
   * A plain ListView, so table-of-contents rows come from whatever adapter the caller sets. The
   * binding only holds the reference.
   */
  @NonNull
  public final ListView audiobooksTocView;

  @NonNull
  public final ConstraintLayout audiobooksTopContainer;

  /**
   * Unlike the other fields, this one has no audiobooks prefix, so it follows a different id in
   * the layout.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Every view is a positional argument, and many share a type: nine are TextView and ten are
   * ImageButton. If two same-typed arguments are swapped, the code still compiles but those fields
   * point at the wrong widgets. Keep the argument order in step with the field assignments.
   */
  public ActivityAudiobookPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView audiobooksAuthorLabel, ImageView audiobooksBlurredCover,
      TextView audiobooksBookTitleLabel, ImageButton audiobooksCloseButton,
      FrameLayout audiobooksCloseContainer, FrameLayout audiobooksCoverContainer,
      FrameLayout audiobooksCoverGradient, ShapeableImageView audiobooksCoverImage,
      DrawerLayout audiobooksDrawerLayout, LinearLayout audiobooksExtraControlsContainer,
      ImageButton audiobooksForwardButton, LinearLayout audiobooksLiveIndicator,
      TextView audiobooksMainTitleLabel, LinearLayout audiobooksNoConnectionContainer,
      TextView audiobooksNoConnectionLabel, LinearLayout audiobooksPlayControlsContainer,
      ImageButton audiobooksPlayPauseButton, SeekBar audiobooksPositionSeekBar,
      ImageButton audiobooksRepeatIconButton, ImageButton audiobooksRewindButton,
      LinearLayout audiobooksSeekBarContainer, TextView audiobooksSeekBarPositionLabel,
      TextView audiobooksSeekBarRemainingLabel, TextView audiobooksSeekBarTotalTimeRemainingLabel,
      ImageButton audiobooksShuffleIconButton, ImageButton audiobooksSkipNextButton,
      ImageButton audiobooksSkipPreviousButton, Button audiobooksSleepTimerIconButton,
      Button audiobooksSpeedButton, TextView audiobooksSubtitleLabel,
      ImageButton audiobooksTocButton, LinearLayout audiobooksTocDrawer,
      FrameLayout audiobooksTocHeader, TextView audiobooksTocHeaderProgress,
      TextView audiobooksTocHeaderRemaining, ListView audiobooksTocView,
      ConstraintLayout audiobooksTopContainer, ConstraintLayout container) {
    // Must run first, per Java's rule for super calls. It hands the root view and the count of
    // locally observed fields to ViewDataBinding before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.audiobooksAuthorLabel = audiobooksAuthorLabel;
    this.audiobooksBlurredCover = audiobooksBlurredCover;
    this.audiobooksBookTitleLabel = audiobooksBookTitleLabel;
    this.audiobooksCloseButton = audiobooksCloseButton;
    this.audiobooksCloseContainer = audiobooksCloseContainer;
    this.audiobooksCoverContainer = audiobooksCoverContainer;
    this.audiobooksCoverGradient = audiobooksCoverGradient;
    this.audiobooksCoverImage = audiobooksCoverImage;
    this.audiobooksDrawerLayout = audiobooksDrawerLayout;
    this.audiobooksExtraControlsContainer = audiobooksExtraControlsContainer;
    this.audiobooksForwardButton = audiobooksForwardButton;
    this.audiobooksLiveIndicator = audiobooksLiveIndicator;
    this.audiobooksMainTitleLabel = audiobooksMainTitleLabel;
    this.audiobooksNoConnectionContainer = audiobooksNoConnectionContainer;
    this.audiobooksNoConnectionLabel = audiobooksNoConnectionLabel;
    this.audiobooksPlayControlsContainer = audiobooksPlayControlsContainer;
    this.audiobooksPlayPauseButton = audiobooksPlayPauseButton;
    this.audiobooksPositionSeekBar = audiobooksPositionSeekBar;
    this.audiobooksRepeatIconButton = audiobooksRepeatIconButton;
    this.audiobooksRewindButton = audiobooksRewindButton;
    this.audiobooksSeekBarContainer = audiobooksSeekBarContainer;
    this.audiobooksSeekBarPositionLabel = audiobooksSeekBarPositionLabel;
    this.audiobooksSeekBarRemainingLabel = audiobooksSeekBarRemainingLabel;
    this.audiobooksSeekBarTotalTimeRemainingLabel = audiobooksSeekBarTotalTimeRemainingLabel;
    this.audiobooksShuffleIconButton = audiobooksShuffleIconButton;
    this.audiobooksSkipNextButton = audiobooksSkipNextButton;
    this.audiobooksSkipPreviousButton = audiobooksSkipPreviousButton;
    this.audiobooksSleepTimerIconButton = audiobooksSleepTimerIconButton;
    this.audiobooksSpeedButton = audiobooksSpeedButton;
    this.audiobooksSubtitleLabel = audiobooksSubtitleLabel;
    this.audiobooksTocButton = audiobooksTocButton;
    this.audiobooksTocDrawer = audiobooksTocDrawer;
    this.audiobooksTocHeader = audiobooksTocHeader;
    this.audiobooksTocHeaderProgress = audiobooksTocHeaderProgress;
    this.audiobooksTocHeaderRemaining = audiobooksTocHeaderRemaining;
    this.audiobooksTocView = audiobooksTocView;
    this.audiobooksTopContainer = audiobooksTopContainer;
    this.container = container;
  }

  /**
   * Delegates with a null binding component. For example, inflate(inflater, parent, false) builds
   * the tree with layout params taken from parent, but does not add it to parent.
   */
  @NonNull
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal is typed as ViewDataBinding and takes the layout id. The cast relies on that
    // id being activity_audiobook_player, so this class and the layout argument must change
    // together.
    return (ActivityAudiobookPlayerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_audiobook_player, root, attachToRoot, component);
  }

  /**
   * The literal null here can only match the two-argument overload whose second parameter is
   * Object. That call ends with no parent and attachToRoot false.
   */
  @NonNull
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  @NonNull
  @Deprecated
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With root null, the returned root view has no layout params from a parent. It is detached,
    // so the caller must set it as content or add it to a container.
    return (ActivityAudiobookPlayerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_audiobook_player, null, false, component);
  }

  /**
   * Wraps a view tree that already exists, such as one set as the activity content, instead of
   * inflating a new one. The view should come from this same layout.
   */
  public static ActivityAudiobookPlayerBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static ActivityAudiobookPlayerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding's static bind uses the layout id to select the binding for that layout. The
    // cast to this type holds only when the id here matches the layout the view was inflated from.
    return (ActivityAudiobookPlayerBinding)bind(component, view, R.layout.activity_audiobook_player);
  }
}
