/*
 * Resolves every color the data-binding layer asks for by mapping each Colors getter to one fixed
 * color resource id and reading it through the Resources given to the constructor. All getters go
 * through the private color helper, so lookup, theme handling and failure behaviour are the same
 * for each of them. Nothing is cached: every call reads the resource again, so results follow
 * whatever configuration the held Resources has at call time, such as night-mode or screen
 * qualifiers. Getters are kept in alphabetical order of their names rather than grouped by screen,
 * and new ones should keep that order.
 */
package fi.selbenix.booklibraryui.binding;

import android.content.res.Resources;

import fi.selbenix.booklibraryui.R;

/**
 * The only state is the Resources reference. The class is final and cannot be subclassed, so a
 * different palette has to come from another implementation of the Colors interface.
 */
public final class DefaultColorProvider implements DataBindingValueProvider.Colors {

    /**
     * Never reassigned after construction. It decides which resource set and which configuration
     * (locale, night mode, density) every id is resolved against.
     */
    private final Resources resources;

    /**
     * No null check is made here, so a null Resources is accepted and only fails with a
     * NullPointerException on the first getter call.
     */
    public DefaultColorProvider(Resources resources) {
        this.resources = resources;
    }

    /**
     * Shared lookup used by every getter. The id must name a color or color state list resource;
     * otherwise Resources throws NotFoundException, which is not caught here and reaches the
     * caller of the getter.
     */
    private final int color(int colorResId) {
        Resources resources = this.resources;
        // The two-argument getColor needs API level 23 or newer. With a null theme no theme
        // attributes are applied, and for a color state list the list's default color is returned.
        // The result is a packed ARGB int, so opaque red #FFFF0000 comes back as -65536.
        return resources.getColor(colorResId, null);
    }

    /**
     * The int from color is autoboxed with Integer.valueOf, which only caches -128 to 127. An
     * opaque color such as -65536 therefore becomes a new Integer on each call, so compare results
     * with equals or unbox them, never with ==.
     */
    @Override
    public Integer getAccentColor() {
        return color(R.color.booklibraryuiColorAccent);
    }

    /**
     * Button tint and label button colors come from two separate resources, so restyling action
     * bar icons leaves label buttons unchanged, and the reverse.
     */
    @Override
    public Integer getActionBarButtonTintColor() {
        return color(R.color.booklibraryuiActionBarButtonTintColor);
    }

    @Override
    public Integer getActionBarLabelButtonColor() {
        return color(R.color.booklibraryuiActionBarLabelButton);
    }

    @Override
    public Integer getBackgroundBorderColor() {
        return color(R.color.booklibraryuiBackgroundBorderColor);
    }

    @Override
    public Integer getBookActionsMenuItemTintColor() {
        return color(R.color.booklibraryuiBookActionsMenuItemTint);
    }

    /**
     * Read like every other getter: there is no placeholder logic here, only the resource color.
     */
    @Override
    public Integer getBookCoverLoadingBackgroundColor() {
        return color(R.color.booklibraryuiBookCoverLoadingBackgroundColor);
    }

    /**
     * The BookDetail getters (singular) read ids distinct from the BookDetails ones that follow.
     * The two sets are independent resources even where their names are close.
     */
    @Override
    public Integer getBookDetailDetailColor() {
        return color(R.color.booklibraryuiBookDetailDetail);
    }

    @Override
    public Integer getBookDetailTitleColor() {
        return color(R.color.booklibraryuiBookDetailTitle);
    }

    /**
     * Bottom is listed before Top only because of the alphabetical ordering. Each reads its own
     * resource, so one can change without the other.
     */
    @Override
    public Integer getBookDetailsBackgroundBottomColor() {
        return color(R.color.booklibraryuiBookDetailsBackgroundBottom);
    }

    @Override
    public Integer getBookDetailsBackgroundTopColor() {
        return color(R.color.booklibraryuiBookDetailsBackgroundTop);
    }

    @Override
    public Integer getBookDetailsBookAuthorColor() {
        return color(R.color.booklibraryuiBookDetailsBookAuthor);
    }

    @Override
    public Integer getBookDetailsBookTitleColor() {
        return color(R.color.booklibraryuiBookDetailsBookTitle);
    }

    @Override
    public Integer getBookDetailsReviewBackgroundColor() {
        return color(R.color.booklibraryuiBookDetailsReviewBackground);
    }

    @Override
    public Integer getBookDetailsTextColor() {
        return color(R.color.booklibraryuiBookDetailsTextColor);
    }

    /**
     * Rated and not-rated states use two resources. The getter does not choose between them; that
     * choice is left to the caller.
     */
    @Override
    public Integer getBookListItemRatingNotRatedColor() {
        return color(R.color.booklibraryuiBookListItemRatingNotRated);
    }

    @Override
    public Integer getBookListItemRatingRatedColor() {
        return color(R.color.booklibraryuiBookListItemRatingRated);
    }

    @Override
    public Integer getBookListItemTextColor() {
        return color(R.color.booklibraryuiBookListItemText);
    }

    /**
     * This id has no booklibraryui prefix, unlike its neighbours. It is still resolved through the
     * same Resources, so it must exist in the app's merged resources or the lookup throws
     * NotFoundException.
     */
    @Override
    public Integer getButtonBackgroundColor() {
        return color(R.color.buttonBackground);
    }

    @Override
    public Integer getButtonDisabledColor() {
        return color(R.color.booklibraryuiButtonDisabled);
    }

    @Override
    public Integer getCategoryListDividerColor() {
        return color(R.color.booklibraryuiCategoryListDivider);
    }

    @Override
    public Integer getCategoryListItemColor() {
        return color(R.color.booklibraryuiCategoryListItemColor);
    }

    /**
     * The seven CompositionItem getters each read their own id. The default text color is a
     * separate resource and is not used as a fallback for the others.
     */
    @Override
    public Integer getCompositionItemBookAuthorColor() {
        return color(R.color.booklibraryuiCompositionItemBookAuthor);
    }

    @Override
    public Integer getCompositionItemBookTitleColor() {
        return color(R.color.booklibraryuiCompositionItemBookTitle);
    }

    @Override
    public Integer getCompositionItemDefaultTextColor() {
        return color(R.color.booklibraryuiCompositionItemDefaultTextColor);
    }

    @Override
    public Integer getCompositionItemDescriptionColor() {
        return color(R.color.booklibraryuiCompositionItemDescription);
    }

    @Override
    public Integer getCompositionItemPodcastEpisodeCountColor() {
        return color(R.color.booklibraryuiCompositionItemPodcastEpisodeCount);
    }

    @Override
    public Integer getCompositionItemTitleColor() {
        return color(R.color.booklibraryuiCompositionItemTitle);
    }

    @Override
    public Integer getCompositionItemTitleSmallColor() {
        return color(R.color.booklibraryuiCompositionItemTitleSmall);
    }

    @Override
    public Integer getDefaultActionBarBackgroundColor() {
        return color(R.color.booklibraryuiDefaultActionBarBackground);
    }

    @Override
    public Integer getDefaultActionBarTitleColor() {
        return color(R.color.booklibraryuiDefaultActionBarTitleColor);
    }

    /**
     * Border and circle of the download progress come from two ids, and changing one leaves the
     * other as it is.
     */
    @Override
    public Integer getDetailDownloadProgressBorderColor() {
        return color(R.color.booklibraryuiDetailDownloadProgressBorder);
    }

    @Override
    public Integer getDetailDownloadProgressCircleColor() {
        return color(R.color.booklibraryuiDetailDownloadProgressCircle);
    }

    @Override
    public Integer getDetailItemDividerColor() {
        return color(R.color.booklibraryuiDetailItemDivider);
    }

    @Override
    public Integer getDetailReviewCountColor() {
        return color(R.color.booklibraryuiDetailReviewCount);
    }

    /**
     * End is listed before Start only because of the alphabetical ordering. Each end of the
     * gradient reads its own resource.
     */
    @Override
    public Integer getDetailSecondaryGradientEnd() {
        return color(R.color.booklibraryuiDetailSecondaryGradientEnd);
    }

    @Override
    public Integer getDetailSecondaryGradientStart() {
        return color(R.color.booklibraryuiDetailSecondaryGradientStart);
    }

    @Override
    public Integer getDetailUpcomingTitleColor() {
        return color(R.color.booklibraryuiDetailUpcomingTitle);
    }

    @Override
    public Integer getDragHandleTintColor() {
        return color(R.color.booklibraryuiDragHandleTint);
    }

    @Override
    public Integer getEmptyLibraryButtonBackgroundColor() {
        return color(R.color.booklibraryuiEmptyLibraryButtonBackground);
    }

    @Override
    public Integer getEmptyLibraryButtonTextColor() {
        return color(R.color.booklibraryuiEmptyLibraryButtonText);
    }

    @Override
    public Integer getEmptyLibraryDescriptionColor() {
        return color(R.color.booklibraryuiEmptyLibraryDescription);
    }

    /**
     * Default and selected backgrounds come from two getters, so the choice by selection state is
     * made outside this class.
     */
    @Override
    public Integer getFilterListItemBackgroundColor() {
        return color(R.color.booklibraryuiFilterListItemBackground);
    }

    @Override
    public Integer getFilterListItemBackgroundSelectedColor() {
        return color(R.color.booklibraryuiFilterListItemBackgroundSelected);
    }

    /**
     * The InvertedButton getters lack the Color suffix but return the same kind of packed color
     * int as the rest.
     */
    @Override
    public Integer getInvertedButtonBackground() {
        return color(R.color.booklibraryuiInvertedButtonBackground);
    }

    @Override
    public Integer getInvertedButtonBackgroundPressed() {
        return color(R.color.booklibraryuiInvertedButtonBackgroundPressed);
    }

    @Override
    public Integer getInvertedButtonText() {
        return color(R.color.booklibraryuiInvertedButtonText);
    }

    /**
     * The nine LibraryEditModeDeleteButton getters cover background, background stroke and text,
     * each in default, disabled and pressed variants. Adding a state means adding three getters
     * and three ids.
     */
    @Override
    public Integer getLibraryEditModeDeleteButtonBackgroundDefaultColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonBackgroundDefault);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonBackgroundDisabledColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonBackgroundDisabled);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonBackgroundPressedColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonBackgroundPressed);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonBackgroundStrokeDefaultColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonBackgroundStrokeDefault);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonBackgroundStrokeDisabledColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonBackgroundStrokeDisabled);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonBackgroundStrokePressedColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonBackgroundStrokePressed);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonTextDefaultColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonTextDefault);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonTextDisabledColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonTextDisabled);
    }

    @Override
    public Integer getLibraryEditModeDeleteButtonTextPressedColor() {
        return color(R.color.booklibraryuiLibraryEditModeDeleteButtonTextPressed);
    }

    /**
     * The SelectAll button repeats the Delete button's nine-getter grid with its own ids, so the
     * two buttons can be styled independently.
     */
    @Override
    public Integer getLibraryEditModeSelectAllButtonBackgroundDefaultColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonBackgroundDefault);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonBackgroundDisabledColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonBackgroundDisabled);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonBackgroundPressedColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonBackgroundPressed);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonBackgroundStrokeDefaultColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonBackgroundStrokeDefault);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonBackgroundStrokeDisabledColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonBackgroundStrokeDisabled);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonBackgroundStrokePressedColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonBackgroundStrokePressed);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonTextDefaultColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonTextDefault);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonTextDisabledColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonTextDisabled);
    }

    @Override
    public Integer getLibraryEditModeSelectAllButtonTextPressedColor() {
        return color(R.color.booklibraryuiLibraryEditModeSelectAllButtonTextPressed);
    }

    @Override
    public Integer getLibrarySelectedItemOverlayBackgroundColor() {
        return color(R.color.booklibraryuiLibrarySelectedItemOverlayBackgroundColor);
    }

    @Override
    public Integer getMainBackgroundColor() {
        return color(R.color.booklibraryuiMainBackgroundColor);
    }

    @Override
    public Integer getMiniplayerBackgroundColor() {
        return color(R.color.booklibraryuiMiniplayerBackground);
    }

    @Override
    public Integer getMiniplayerButtonTint() {
        return color(R.color.booklibraryuiMiniplayerButtonTint);
    }

    @Override
    public Integer getMiniplayerTextColor() {
        return color(R.color.booklibraryuiMiniplayerText);
    }

    /**
     * Played and unplayed item text are two resources; which one applies is decided by the caller.
     */
    @Override
    public Integer getMusicItemPlayedTextColor() {
        return color(R.color.booklibraryuiMusicItemPlayedText);
    }

    @Override
    public Integer getMusicItemTextColor() {
        return color(R.color.booklibraryuiMusicItemText);
    }

    /**
     * The Player getters from here through the table-of-contents ones read ids with the audiobooks
     * prefix instead of booklibraryui. Lookup is identical to the other getters, so those ids must
     * be present in the merged resources.
     */
    @Override
    public Integer getPlayerDarkTintColor() {
        return color(R.color.audiobooksDarkTintColor);
    }

    @Override
    public Integer getPlayerMainTintColor() {
        return color(R.color.audiobooksMainTintColor);
    }

    @Override
    public Integer getPlayerNoConnectionBackgroundColor() {
        return color(R.color.audiobooksNoConnectionBackground);
    }

    @Override
    public Integer getPlayerNoConnectionColor() {
        return color(R.color.audiobooksNoConnection);
    }

    @Override
    public Integer getPlayerPlayerBackgroundColor() {
        return color(R.color.audiobooksPlayerBackgroundColor);
    }

    /**
     * The three seek bar tints (progress background, progress and thumb) are independent
     * resources, each read again on every call.
     */
    @Override
    public Integer getPlayerSeekBarProgressBackgroundTintColor() {
        return color(R.color.audiobooksSeekBarProgressBackgroundTint);
    }

    @Override
    public Integer getPlayerSeekBarProgressTintColor() {
        return color(R.color.audiobooksSeekBarProgressTint);
    }

    @Override
    public Integer getPlayerSeekBarThumbTintColor() {
        return color(R.color.audiobooksSeekBarThumbTint);
    }

    @Override
    public Integer getPlayerSheetBackground() {
        return color(R.color.audiobooksSheetBackground);
    }

    @Override
    public Integer getPlayerSheetText() {
        return color(R.color.audiobooksSheetText);
    }

    /**
     * Off and on sleep timer colors are separate ids. The getters report no timer state; they only
     * return colors.
     */
    @Override
    public Integer getPlayerSleepTimerOffColor() {
        return color(R.color.audiobooksSleepTimerOff);
    }

    @Override
    public Integer getPlayerSleepTimerOnColor() {
        return color(R.color.audiobooksSleepTimerOn);
    }

    @Override
    public Integer getPlayerTocBackgroundColor() {
        return color(R.color.audiobooksTocBackgroundColor);
    }

    /**
     * Table-of-contents entries have separate ids for selected, unselected and not-playable
     * states, plus the progress bar tints. None of these getters picks between them.
     */
    @Override
    public Integer getPlayerTocEntryNotPlayableColor() {
        return color(R.color.audiobooksTocEntryNotPlayable);
    }

    @Override
    public Integer getPlayerTocEntryProgressBarBackgroundTintColor() {
        return color(R.color.audiobooksTocEntryProgressBarBackgroundTint);
    }

    @Override
    public Integer getPlayerTocEntryProgressBarTintColor() {
        return color(R.color.audiobooksTocEntryProgressBarTint);
    }

    @Override
    public Integer getPlayerTocEntrySelectedBackgroundColor() {
        return color(R.color.audiobooksTocEntrySelectedBackground);
    }

    @Override
    public Integer getPlayerTocEntrySelectedColor() {
        return color(R.color.audiobooksTocEntrySelected);
    }

    @Override
    public Integer getPlayerTocEntryUnselectedColor() {
        return color(R.color.audiobooksTocEntryUnselected);
    }

    /**
     * Header progress and remaining colors are two resources, and nothing here enforces any
     * relation between them.
     */
    @Override
    public Integer getPlayerTocProgressHeaderProgressColor() {
        return color(R.color.audiobooksTocProgressHeaderProgress);
    }

    @Override
    public Integer getPlayerTocProgressHeaderRemainingColor() {
        return color(R.color.audiobooksTocProgressHeaderRemaining);
    }

    @Override
    public Integer getPodcastListAlternateBackgroundColor() {
        return color(R.color.booklibraryuiPodcastListAlternateBackgroundColor);
    }

    @Override
    public Integer getPodcastListMainBackgroundColor() {
        return color(R.color.booklibraryuiPodcastListMainBackgroundColor);
    }

    @Override
    public Integer getPodcastListTextColor() {
        return color(R.color.booklibraryuiPodcastListText);
    }

    @Override
    public Integer getPrimaryColor() {
        return color(R.color.booklibraryuiColorPrimary);
    }

    @Override
    public Integer getPrimaryDarkColor() {
        return color(R.color.booklibraryuiColorPrimaryDark);
    }

    /**
     * This id is written in snake_case, unlike most others; the lookup is the same.
     */
    @Override
    public Integer getProgressOverlayText() {
        return color(R.color.booklibraryui_progress_overlay_text);
    }

    /**
     * The reader theme block holds four themes, Black, Dark, Sepia and White, each with the same
     * eight roles: auxiliary view background, button border, control tint, inactive, page,
     * selected button border, text and TOC entry title. Adding a theme means eight new getters and
     * eight ids under the booksReaderTheme prefix.
     */
    @Override
    public Integer getReaderThemeBlackAuxiliaryViewBackgroundColor() {
        return color(R.color.booksReaderThemeBlackAuxiliaryViewBackground);
    }

    @Override
    public Integer getReaderThemeBlackButtonBorderColor() {
        return color(R.color.booksReaderThemeBlackButtonBorder);
    }

    @Override
    public Integer getReaderThemeBlackControlTintColor() {
        return color(R.color.booksReaderThemeBlackControlTint);
    }

    @Override
    public Integer getReaderThemeBlackInactiveColor() {
        return color(R.color.booksReaderThemeBlackInactive);
    }

    @Override
    public Integer getReaderThemeBlackPageColor() {
        return color(R.color.booksReaderThemeBlackPage);
    }

    @Override
    public Integer getReaderThemeBlackSelectedButtonBorderColor() {
        return color(R.color.booksReaderThemeBlackSelectedButtonBorder);
    }

    @Override
    public Integer getReaderThemeBlackTextColor() {
        return color(R.color.booksReaderThemeBlackText);
    }

    @Override
    public Integer getReaderThemeBlackTocEntryTitleColor() {
        return color(R.color.booksReaderThemeBlackTocEntryTitle);
    }

    /**
     * The Dark theme getters follow the same eight-role order as the Black ones, each reading its
     * own booksReaderThemeDark id.
     */
    @Override
    public Integer getReaderThemeDarkAuxiliaryViewBackgroundColor() {
        return color(R.color.booksReaderThemeDarkAuxiliaryViewBackground);
    }

    @Override
    public Integer getReaderThemeDarkButtonBorderColor() {
        return color(R.color.booksReaderThemeDarkButtonBorder);
    }

    @Override
    public Integer getReaderThemeDarkControlTintColor() {
        return color(R.color.booksReaderThemeDarkControlTint);
    }

    @Override
    public Integer getReaderThemeDarkInactiveColor() {
        return color(R.color.booksReaderThemeDarkInactive);
    }

    @Override
    public Integer getReaderThemeDarkPageColor() {
        return color(R.color.booksReaderThemeDarkPage);
    }

    @Override
    public Integer getReaderThemeDarkSelectedButtonBorderColor() {
        return color(R.color.booksReaderThemeDarkSelectedButtonBorder);
    }

    @Override
    public Integer getReaderThemeDarkTextColor() {
        return color(R.color.booksReaderThemeDarkText);
    }

    @Override
    public Integer getReaderThemeDarkTocEntryTitleColor() {
        return color(R.color.booksReaderThemeDarkTocEntryTitle);
    }

    @Override
    public Integer getReaderThemeSepiaAuxiliaryViewBackgroundColor() {
        return color(R.color.booksReaderThemeSepiaAuxiliaryViewBackground);
    }

    @Override
    public Integer getReaderThemeSepiaButtonBorderColor() {
        return color(R.color.booksReaderThemeSepiaButtonBorder);
    }

    @Override
    public Integer getReaderThemeSepiaControlTintColor() {
        return color(R.color.booksReaderThemeSepiaControlTint);
    }

    @Override
    public Integer getReaderThemeSepiaInactiveColor() {
        return color(R.color.booksReaderThemeSepiaInactive);
    }

    @Override
    public Integer getReaderThemeSepiaPageColor() {
        return color(R.color.booksReaderThemeSepiaPage);
    }

    @Override
    public Integer getReaderThemeSepiaSelectedButtonBorderColor() {
        return color(R.color.booksReaderThemeSepiaSelectedButtonBorder);
    }

    @Override
    public Integer getReaderThemeSepiaTextColor() {
        return color(R.color.booksReaderThemeSepiaText);
    }

    @Override
    public Integer getReaderThemeSepiaTocEntryTitleColor() {
        return color(R.color.booksReaderThemeSepiaTocEntryTitle);
    }

    /**
     * The White theme closes the reader group, which runs Black, Dark, Sepia, White by name.
     */
    @Override
    public Integer getReaderThemeWhiteAuxiliaryViewBackgroundColor() {
        return color(R.color.booksReaderThemeWhiteAuxiliaryViewBackground);
    }

    @Override
    public Integer getReaderThemeWhiteButtonBorderColor() {
        return color(R.color.booksReaderThemeWhiteButtonBorder);
    }

    @Override
    public Integer getReaderThemeWhiteControlTintColor() {
        return color(R.color.booksReaderThemeWhiteControlTint);
    }

    @Override
    public Integer getReaderThemeWhiteInactiveColor() {
        return color(R.color.booksReaderThemeWhiteInactive);
    }

    @Override
    public Integer getReaderThemeWhitePageColor() {
        return color(R.color.booksReaderThemeWhitePage);
    }

    @Override
    public Integer getReaderThemeWhiteSelectedButtonBorderColor() {
        return color(R.color.booksReaderThemeWhiteSelectedButtonBorder);
    }

    @Override
    public Integer getReaderThemeWhiteTextColor() {
        return color(R.color.booksReaderThemeWhiteText);
    }

    @Override
    public Integer getReaderThemeWhiteTocEntryTitleColor() {
        return color(R.color.booksReaderThemeWhiteTocEntryTitle);
    }

    @Override
    public Integer getRemoveCircleTintColor() {
        return color(R.color.booklibraryuiRemoveCircleTint);
    }

    @Override
    public Integer getSearchFieldContainerBackgroundColor() {
        return color(R.color.booklibraryuiSearchFieldContainerBackground);
    }

    /**
     * Fill and tint each have selected and unselected variants, while stroke and text each have
     * only one getter.
     */
    @Override
    public Integer getSecondaryButtonFillSelectedColor() {
        return color(R.color.booklibraryuiSecondaryButtonFillSelected);
    }

    @Override
    public Integer getSecondaryButtonFillUnselectedColor() {
        return color(R.color.booklibraryuiSecondaryButtonFillUnselected);
    }

    @Override
    public Integer getSecondaryButtonStrokeColor() {
        return color(R.color.booklibraryuiSecondaryButtonStroke);
    }

    @Override
    public Integer getSecondaryButtonTextColor() {
        return color(R.color.booklibraryuiSecondaryButtonText);
    }

    @Override
    public Integer getSecondaryButtonTintSelectedColor() {
        return color(R.color.booklibraryuiSecondaryButtonTintSelected);
    }

    @Override
    public Integer getSecondaryButtonTintUnselectedColor() {
        return color(R.color.booklibraryuiSecondaryButtonTintUnselected);
    }

    @Override
    public Integer getSegmentedControlTintColor() {
        return color(R.color.booklibraryuiSegmentedControlTintColor);
    }

    /**
     * The id's name follows a different pattern from the getter's. It reads the text color
     * resource for a cover selected for deletion.
     */
    @Override
    public Integer getSelectedForDeletionText() {
        return color(R.color.booklibraryui_book_list_item_cover_selected_for_deletion_text_color);
    }

    @Override
    public Integer getSmallIconTint() {
        return color(R.color.booklibraryuiSmallIconTint);
    }

    /**
     * The tab bar background and its selected and unselected tints are three independent
     * resources.
     */
    @Override
    public Integer getTabBarBackgroundColor() {
        return color(R.color.booklibraryuiTabBarBackgroundColor);
    }

    @Override
    public Integer getTabBarTintSelectedColor() {
        return color(R.color.booklibraryuiTabBarTintSelected);
    }

    @Override
    public Integer getTabBarTintUnselectedColor() {
        return color(R.color.booklibraryuiTabBarTintUnselected);
    }

    /**
     * Whatever alpha the resource defines is returned as is; color makes no alpha adjustment.
     */
    @Override
    public Integer getTransparentColor() {
        return color(R.color.booklibraryuiColorTransparent);
    }

    /**
     * This reads a generic ColorUnselected id, separate from the tab bar and secondary button
     * unselected tints above.
     */
    @Override
    public Integer getUnselectedColor() {
        return color(R.color.booklibraryuiColorUnselected);
    }
}
