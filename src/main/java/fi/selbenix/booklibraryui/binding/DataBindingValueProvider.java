/*
 * Declares the contract for the theme values that views are styled with: one nested interface of
 * color getters and one of typeface getters, grouped by screen area such as library, player,
 * detail view and reader. The outer interface declares no methods itself and serves only as a
 * namespace; Colors and Fonts are implicitly static, so a provider may implement them in one class
 * or in two. Colors come back as boxed Integer, so an implementation may return null, and passing
 * that to a primitive int parameter such as BindingStaticProvider.setImageViewTint throws
 * NullPointerException on unboxing.
 */
package fi.selbenix.booklibraryui.binding;

import android.graphics.Typeface;

/**
 * An interface for providing values that are used in data bindings
 * e.g. fonts or colors of various UI elements
 */
public interface DataBindingValueProvider {
    /**
     * Every getter returns a boxed Integer rather than int, and none has a default body, so adding
     * a getter forces every implementing class to supply it.
     */
    public interface Colors {
        /* global colors */
        Integer getPrimaryColor();
        Integer getPrimaryDarkColor();
        Integer getButtonBackgroundColor();
        Integer getButtonDisabledColor();
        Integer getAccentColor();
        Integer getRemoveCircleTintColor();
        Integer getMainBackgroundColor();
        Integer getBackgroundBorderColor();
        /**
         * A transparent color is still an ordinary color int; 0, fully transparent in ARGB, is a
         * valid value and distinct from null.
         */
        Integer getTransparentColor();
        Integer getEmptyLibraryButtonBackgroundColor();
        Integer getEmptyLibraryButtonTextColor();
        Integer getEmptyLibraryDescriptionColor();
        Integer getSearchFieldContainerBackgroundColor();

        /* overlay */
        Integer getProgressOverlayText();
        Integer getSmallIconTint();
        Integer getSelectedForDeletionText();
        Integer getLibrarySelectedItemOverlayBackgroundColor();

        /* action bar / main navigation colors */
        Integer getDefaultActionBarBackgroundColor();
        /**
         * Title and label-button colors are separate from the button tint, so text and icons in
         * the bar can be themed apart.
         */
        Integer getDefaultActionBarTitleColor();
        Integer getActionBarButtonTintColor();
        Integer getActionBarLabelButtonColor();

        /* tab bar */
        Integer getTabBarBackgroundColor();
        /**
         * To feed a setter that takes a whole ColorStateList, such as
         * setBottomNavigationViewItemIconTint, these two must be combined into one list keyed by
         * selection state; ColorStateList.valueOf on either alone would tint both states the same.
         */
        Integer getTabBarTintUnselectedColor();
        Integer getTabBarTintSelectedColor();

        /* library list delete button colors */
        Integer getLibraryEditModeDeleteButtonBackgroundDefaultColor();
        /**
         * The delete-button getters form a grid of three parts (background, stroke, text) by three
         * states (default, disabled, pressed). The select-all block below repeats the same nine
         * suffixes, so there are 18 edit-mode button values in all.
         */
        Integer getLibraryEditModeDeleteButtonBackgroundDisabledColor();
        Integer getLibraryEditModeDeleteButtonBackgroundPressedColor();
        Integer getLibraryEditModeDeleteButtonBackgroundStrokeDefaultColor();
        Integer getLibraryEditModeDeleteButtonBackgroundStrokeDisabledColor();
        Integer getLibraryEditModeDeleteButtonBackgroundStrokePressedColor();
        Integer getLibraryEditModeDeleteButtonTextDefaultColor();
        Integer getLibraryEditModeDeleteButtonTextDisabledColor();
        Integer getLibraryEditModeDeleteButtonTextPressedColor();

        /* library list select all button colors */
        Integer getLibraryEditModeSelectAllButtonBackgroundDefaultColor();
        Integer getLibraryEditModeSelectAllButtonBackgroundDisabledColor();
        Integer getLibraryEditModeSelectAllButtonBackgroundPressedColor();
        Integer getLibraryEditModeSelectAllButtonBackgroundStrokeDefaultColor();
        Integer getLibraryEditModeSelectAllButtonBackgroundStrokeDisabledColor();
        Integer getLibraryEditModeSelectAllButtonBackgroundStrokePressedColor();
        Integer getLibraryEditModeSelectAllButtonTextDefaultColor();
        Integer getLibraryEditModeSelectAllButtonTextDisabledColor();
        Integer getLibraryEditModeSelectAllButtonTextPressedColor();

        /* book list colors */
        Integer getBookListItemTextColor();
        Integer getBookListItemRatingNotRatedColor();
        Integer getBookListItemRatingRatedColor();

        /* secondary button colors */
        Integer getSecondaryButtonStrokeColor();
        /**
         * Fill and tint each have selected and unselected values while stroke and text have only
         * one, so only fill and tint can differ between the two selection states.
         */
        Integer getSecondaryButtonFillSelectedColor();
        Integer getSecondaryButtonFillUnselectedColor();
        Integer getSecondaryButtonTintSelectedColor();
        Integer getSecondaryButtonTintUnselectedColor();
        Integer getSecondaryButtonTextColor();

        /* segmented control */
        Integer getSegmentedControlTintColor();

        /* detail view */
        Integer getDetailItemDividerColor();
        /**
         * The two ends of one gradient come from separate getters, so each can be themed, or
         * returned as null, on its own.
         */
        Integer getDetailSecondaryGradientStart();
        Integer getDetailSecondaryGradientEnd();
        Integer getDetailDownloadProgressBorderColor();
        Integer getDetailDownloadProgressCircleColor();
        Integer getDetailReviewCountColor();
        Integer getDetailUpcomingTitleColor();

        /* compositions view */
        Integer getCompositionItemTitleColor();
        Integer getCompositionItemTitleSmallColor();
        Integer getCompositionItemDescriptionColor();
        Integer getCompositionItemBookTitleColor();
        Integer getCompositionItemBookAuthorColor();
        Integer getCompositionItemDefaultTextColor();
        Integer getCompositionItemPodcastEpisodeCountColor();

        /* music items */
        Integer getMusicItemTextColor();
        Integer getMusicItemPlayedTextColor();
        Integer getPlayerMainTintColor();

        /* progress bar colors */
        Integer getUnselectedColor();
        Integer getPlayerDarkTintColor();

        /* book actions menu */
        Integer getBookActionsMenuItemTintColor();

        /* book details backgrounds */
        Integer getBookDetailsBackgroundTopColor();
        Integer getBookDetailsBackgroundBottomColor();
        Integer getBookDetailsTextColor();
        Integer getBookDetailDetailColor();
        Integer getBookDetailTitleColor();
        Integer getBookDetailsBookTitleColor();
        Integer getBookDetailsBookAuthorColor();
        Integer getBookDetailsReviewBackgroundColor();

        /* book lists */
        Integer getBookCoverLoadingBackgroundColor();

        /* category list */
        Integer getCategoryListDividerColor();
        Integer getCategoryListItemColor();

        /* filters */
        Integer getFilterListItemBackgroundSelectedColor();
        Integer getFilterListItemBackgroundColor();

        /* miniplayer */
        Integer getMiniplayerButtonTint();
        Integer getMiniplayerBackgroundColor();
        Integer getMiniplayerTextColor();

        /* detail buttons */
        Integer getInvertedButtonBackground();
        /**
         * The inverted button has background, pressed background and text colors but, unlike the
         * edit-mode buttons, no disabled or stroke variants.
         */
        Integer getInvertedButtonText();
        Integer getInvertedButtonBackgroundPressed();

        /* player and playlist */
        Integer getPlayerPlayerBackgroundColor();
        Integer getPlayerTocBackgroundColor();
        Integer getPlayerNoConnectionBackgroundColor();
        Integer getPlayerNoConnectionColor();
        Integer getPlayerSheetText();
        Integer getPlayerSeekBarProgressBackgroundTintColor();
        Integer getPlayerSeekBarProgressTintColor();
        Integer getPlayerSeekBarThumbTintColor();
        Integer getPlayerSleepTimerOnColor();
        Integer getPlayerSleepTimerOffColor();
        Integer getPlayerTocProgressHeaderProgressColor();
        Integer getPlayerTocProgressHeaderRemainingColor();
        Integer getPlayerTocEntryProgressBarBackgroundTintColor();
        Integer getPlayerTocEntryProgressBarTintColor();
        /**
         * Selected, unselected, selected background and not-playable are four separate entry
         * colors; a not-playable entry has its own value rather than reusing the unselected one.
         */
        Integer getPlayerTocEntrySelectedColor();
        Integer getPlayerTocEntryUnselectedColor();
        Integer getPlayerTocEntrySelectedBackgroundColor();
        Integer getPlayerTocEntryNotPlayableColor();
        Integer getDragHandleTintColor();
        Integer getPlayerSheetBackground();

        /* podcast lists */
        Integer getPodcastListMainBackgroundColor();
        Integer getPodcastListAlternateBackgroundColor();
        Integer getPodcastListTextColor();

        /**
         * Each reader theme (White, Sepia, Dark, Black) repeats the same eight suffixes, giving 4
         * × 8 = 32 getters; another theme would need eight more in this same pattern to stay
         * parallel.
         */
        Integer getReaderThemeWhiteTextColor();
        Integer getReaderThemeWhitePageColor();
        Integer getReaderThemeWhiteControlTintColor();
        Integer getReaderThemeWhiteAuxiliaryViewBackgroundColor();
        Integer getReaderThemeWhiteButtonBorderColor();
        Integer getReaderThemeWhiteSelectedButtonBorderColor();
        Integer getReaderThemeWhiteInactiveColor();
        Integer getReaderThemeWhiteTocEntryTitleColor();

        Integer getReaderThemeSepiaTextColor();
        Integer getReaderThemeSepiaPageColor();
        Integer getReaderThemeSepiaControlTintColor();
        Integer getReaderThemeSepiaAuxiliaryViewBackgroundColor();
        Integer getReaderThemeSepiaButtonBorderColor();
        Integer getReaderThemeSepiaSelectedButtonBorderColor();
        Integer getReaderThemeSepiaInactiveColor();
        Integer getReaderThemeSepiaTocEntryTitleColor();

        Integer getReaderThemeDarkTextColor();
        Integer getReaderThemeDarkPageColor();
        Integer getReaderThemeDarkControlTintColor();
        Integer getReaderThemeDarkAuxiliaryViewBackgroundColor();
        Integer getReaderThemeDarkButtonBorderColor();
        Integer getReaderThemeDarkSelectedButtonBorderColor();
        Integer getReaderThemeDarkInactiveColor();
        Integer getReaderThemeDarkTocEntryTitleColor();

        /**
         * Black is a separate theme with its own eight values, not an alias of Dark.
         */
        Integer getReaderThemeBlackTextColor();
        Integer getReaderThemeBlackPageColor();
        Integer getReaderThemeBlackControlTintColor();
        Integer getReaderThemeBlackAuxiliaryViewBackgroundColor();
        Integer getReaderThemeBlackButtonBorderColor();
        Integer getReaderThemeBlackSelectedButtonBorderColor();
        Integer getReaderThemeBlackInactiveColor();
        Integer getReaderThemeBlackTocEntryTitleColor();
    }

    /**
     * Every getter here returns a Typeface except the two miniplayer size getters. A null return
     * is allowed by the types, and setRichieBottomNavigationViewTypeface treats null as leaving
     * the font unchanged.
     */
    public interface Fonts {
        /* global fonts */
        Typeface getProgressUnitFont();
        Typeface getProgressValueFont();
        Typeface getAlertMessageFont();
        Typeface getEditModeButtonFont();
        Typeface getLibraryEmptyLibraryButtonFont();
        Typeface getLibraryEmptyLibraryDescriptionFont();
        Typeface getSearchViewFont();
        Typeface getPopupMenuFont();

        /* action bar / main navigation fonts */
        Typeface getActionBarTitleFont();
        Typeface getActionBarLabelButtonFont();

        /* tab bar */
        Typeface getBottomTabBarItemFont();

        /* detail button fonts */
        Typeface getDetailButtonFont();
        Typeface getDetailSecondaryButtonFont();
        Typeface getDetailSecondaryButtonContentFont();

        /* detail details fonts*/
        Typeface getDetailRateBookTitleFont();
        Typeface getDetailTitleFont();
        Typeface getDetailAuthorFont();
        Typeface getDetailDescriptionFont();
        Typeface getDetailUpcomingTitleFont();
        Typeface getDetailBottomDetailTextFont();
        Typeface getDetailBottomDetailTitleFont();
        Typeface getDetailSongItemTitleFont();
        Typeface getDetailSongItemArtistFont();
        Typeface getDetailReviewTitleFont();
        Typeface getDetailReviewFont();
        Typeface getDetailReviewCountFont();

        /* book list fonts */
        Typeface getBookListItemTitleFont();
        Typeface getBookListItemAuthorFont();
        Typeface getBookListItemCoverOverlayTitleFont();

        /* category list */
        Typeface getCategoryListTitleFont();
        Typeface getCategoryListItemFont();

        /* segmented control */
        Typeface getSegmentedControlFont();
        Typeface getSegmentedControlCheckedFont();
        Typeface getSegmentedControlUncheckedFont();

        /* miniplayer */
        Typeface getMiniplayerTitleFont();
        /**
         * The two size getters return Integer, not Typeface, and carry no unit in their type, so
         * an implementation and its callers must agree on what the number measures.
         */
        Integer getMiniplayerTitleFontSize();
        Typeface getMiniplayerRemainingFont();
        Integer getMiniplayerRemainingFontSize();

        /* player and playlist */
        Typeface getPlayerSeekBarFont();
        Typeface getPlayerTitleFont();
        Typeface getPlayerAuthorFont();
        Typeface getPlayerSecondaryFont();
        /**
         * Unlike most getters here, these two names drop the Font suffix but still return
         * Typeface.
         */
        Typeface getPlayerTocProgressHeaderProgress();
        Typeface getPlayerTocProgressHeaderRemaining();
        Typeface getPlayerTocEntryTitleFont();
        Typeface getPlayerTocEntryDurationFont();
        Typeface getPlayerSheetListItemFont();
        Typeface getPlayerSheetListItemBigFont();

        /* misc */
        Typeface getPodcastEpisodeCountFont();
        Typeface getRatingFont();
        Typeface getBookActionsMenuItemFont();

        /* compositions view fonts */
        Typeface getCompositionItemTitleFont();
        Typeface getCompositionItemDescriptionFont();
        Typeface getCompositionItemBookTitleFont();
        Typeface getCompositionItemBookAuthorFont();
    }
}
