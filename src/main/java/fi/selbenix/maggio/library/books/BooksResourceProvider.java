/*
 * Supplies the colors and typefaces that the book library UI's data binding asks for, reading them
 * from the user profile's app configuration on every call. Colors come from ColorGroup entries in
 * the books, miniplayer and UI color configs, resolved for the current theme through the stored
 * context, or from fixed resources read through a forced light-mode context, or as plain integers
 * from the books config; most color slots simply return null. Fonts are font names from the books
 * or miniplayer config turned into typefaces by TypefaceHelpersKt.optionalTypeface, and many slots
 * try a specific name first and fall back to broader ones when no typeface results. Nothing is
 * cached beyond the two contexts and the profile, so config changes in the profile show up on the
 * next getter call.
 */
package fi.selbenix.maggio.library.books;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider;
import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.assetpacks.TypefaceHelpersKt;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.io.model.MiniplayerConfig;
import fi.selbenix.maggio.library.ui.config.ColorConfiguration;

/**
 * One object serves both provider interfaces, built from a context and a profile; each getter
 * returns null when the config branch it needs, or the value inside that branch, is absent, rather
 * than throwing.
 */
public final class BooksResourceProvider implements DataBindingValueProvider.Colors, DataBindingValueProvider.Fonts {
    public static final int $stable = 8;

    /**
     * Context used to resolve theme-dependent ColorGroup values, so the app's current day or night
     * mode decides which variant of a group each color getter returns.
     */
    private final Context context;
    /**
     * The three inverted-button getters are its only readers; when it is null they return null
     * instead of a resource color.
     */
    private final Context lightContext;

    /**
     * Source of all configuration, read afresh by the private helpers on every getter call; no
     * part of its config is held in fields.
     */
    private final UserProfile userProfile;

    /**
     * Whether lightContext is built is decided once, here, so a later change in whether dark
     * colors are allowed takes effect only in a newly created provider.
     */
    public BooksResourceProvider(Context context, UserProfile userProfile) {
        this.context = context;
        this.userProfile = userProfile;

        // Works on a copy of the current configuration so that setting uiMode below does not touch
        // the configuration object behind the passed context's resources.
        final Configuration lightConfig = new Configuration(context.getResources().getConfiguration());
        // Replaces the whole uiMode value with the night-off flag, so resources looked up through
        // the derived context resolve to their non-night variants.
        lightConfig.uiMode = Configuration.UI_MODE_NIGHT_NO;

        // Forced light-mode context, only used when dark colors are not allowed
        lightContext = (!ColorGroup.Companion.allowDarkColors(context)) ?
                context.createConfigurationContext(lightConfig) : null;
    }

    /**
     * Every books-based color and font getter starts here; a profile without an app config yields
     * null, and each caller checks for it, so missing config degrades to null results rather than
     * failing.
     */
    private BooksConfig getBooksConfig() {
        final AppConfig appConfig = userProfile.getAppConfig();
        return (appConfig != null) ? appConfig.booksConfig : null;
    }

    /**
     * Null when either the app config or its books config is absent; besides direct use, the
     * result is passed to Text.resolvedFont in the detail and podcast font getters, which then
     * receive it even when null.
     */
    private BooksConfig.Fonts getBooksFonts() {
          final BooksConfig booksConfig = getBooksConfig();
          return (booksConfig != null) ? booksConfig.getFonts() : null;
    }

    /**
     * Unlike the other helpers this chain has no null checks, so it requires the profile to return
     * a UI configuration with a colors configuration; getDefaultActionBarBackgroundColor is its
     * only caller.
     */
    private ColorConfiguration getColorConfig() {
          return userProfile.getUIConfiguration().getColorsConfiguration();
    }

    /**
     * Shared by the miniplayer colors, the table-of-contents progress bar colors and the
     * miniplayer fonts and sizes; null when the profile has no app config.
     */
    private MiniplayerConfig getMiniplayerConfig() {
        final AppConfig appConfig = userProfile.getAppConfig();
        return (appConfig != null) ? appConfig.miniplayerConfig : null;
    }

    // region DataBindingValueProvider.Colors impl ---------------------------------------------------------------

    @Nullable @Override public Integer getActionBarButtonTintColor() {
        // Action bar button tint takes the books background color, the same value used for the
        // main and detail backgrounds, so changing getPrimaryColor recolors all of them together.
        return getPrimaryColor();
    }

    @Nullable @Override public Integer getActionBarLabelButtonColor() {
        // Getters that only return null provide no configured color for their slot.
        return null;
    }

    @Nullable @Override public Integer getBackgroundBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getBookActionsMenuItemTintColor() {
        return null;
    }

    @Nullable @Override public Integer getBookCoverLoadingBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getBookDetailDetailColor() {
        // Detail and author text colors go through getPrimaryDarkColor, the books foreground
        // group, pairing with the background group used for the detail backgrounds.
        return getPrimaryDarkColor();
    }

    @Nullable @Override public Integer getBookDetailTitleColor() {
        return getPrimaryDarkColor();
    }

    @Nullable @Override public Integer getBookDetailsBackgroundBottomColor() {
        // Top and bottom of the details background both resolve to getPrimaryColor, so the two
        // ends always hold the same color.
        return getPrimaryColor();
    }

    @Nullable @Override public Integer getBookDetailsBackgroundTopColor() {
        return getPrimaryColor();
    }

    @Nullable @Override public Integer getBookDetailsBookAuthorColor() {
        return getPrimaryDarkColor();
    }

    @Nullable @Override public Integer getBookDetailsBookTitleColor() {
        return getPrimaryDarkColor();
    }

    @Nullable @Override public Integer getBookDetailsReviewBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getBookDetailsTextColor() {
        return getPrimaryDarkColor();
    }

    @Nullable @Override public Integer getBookListItemRatingNotRatedColor() {
        return null;
    }

    @Nullable @Override public Integer getBookListItemRatingRatedColor() {
        return null;
    }

    @Nullable @Override public Integer getBookListItemTextColor() {
        return null;
    }

    @Nullable @Override public Integer getButtonBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getButtonDisabledColor() {
        // A constant gray, independent of configuration and of the current theme.
        return Color.GRAY;
    }

    @Nullable @Override public Integer getCategoryListDividerColor() {
        // The separator color is already an integer in the books config, so it is returned as is
        // with no theme resolution; null when the config or the separator value is missing.
        final BooksConfig booksConfig = getBooksConfig();
        return (booksConfig != null) ? booksConfig.getSeparatorColor() : null;
    }

    @Nullable @Override public Integer getCategoryListItemColor() {
        return null;
    }

    @Nullable @Override public Integer getCompositionItemBookAuthorColor() {
        return null;
    }

    @Nullable @Override public Integer getCompositionItemBookTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getCompositionItemDefaultTextColor() {
        return null;
    }

    @Nullable @Override public Integer getCompositionItemDescriptionColor() {
        return null;
    }

    @Nullable @Override public Integer getCompositionItemPodcastEpisodeCountColor() {
        return null;
    }

    @Nullable @Override public Integer getCompositionItemTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getCompositionItemTitleSmallColor() {
        return null;
    }

    @Nullable @Override public Integer getDefaultActionBarBackgroundColor() {
        // Taken from the UI color configuration rather than the books config, then resolved for
        // the current theme through the stored context; null when no library background group is
        // set.
        final ColorGroup color = getColorConfig().getLibraryBackgroundColor();

        return (color != null) ? color.colorForCurrentTheme(context) : null;
    }

    @Nullable @Override public Integer getDefaultActionBarTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getDetailDownloadProgressBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getDetailDownloadProgressCircleColor() {
        return null;
    }

    @Nullable @Override public Integer getDetailItemDividerColor() {
        return null;
    }

    @Nullable @Override public Integer getDetailReviewCountColor() {
        return null;
    }

    @Nullable @Override public Integer getDetailSecondaryGradientEnd() {
        return null;
    }

    @Nullable @Override public Integer getDetailSecondaryGradientStart() {
        return null;
    }

    @Nullable @Override public Integer getDetailUpcomingTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getDragHandleTintColor() {
        return null;
    }

    @Nullable @Override public Integer getEmptyLibraryButtonBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getEmptyLibraryButtonTextColor() {
        return null;
    }

    @Nullable @Override public Integer getEmptyLibraryDescriptionColor() {
        return null;
    }

    @Nullable @Override public Integer getFilterListItemBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getFilterListItemBackgroundSelectedColor() {
        return null;
    }

    @Nullable @Override public Integer getInvertedButtonBackground() {
        // Read through the forced light-mode context, so the non-night resource value is returned
        // even while the app is in night mode; null whenever dark colors are allowed.
        return (lightContext != null) ? lightContext.getColor(R.color.booklibraryuiInvertedButtonBackground) : null;
    }

    @Nullable @Override public Integer getInvertedButtonBackgroundPressed() {
        return (lightContext != null) ? lightContext.getColor(R.color.booklibraryuiInvertedButtonBackgroundPressed) : null;
    }

    @Nullable @Override public Integer getInvertedButtonText() {
        return (lightContext != null) ? lightContext.getColor(R.color.booklibraryuiInvertedButtonText) : null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonBackgroundDefaultColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonBackgroundDisabledColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonBackgroundPressedColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonBackgroundStrokeDefaultColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonBackgroundStrokeDisabledColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonBackgroundStrokePressedColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonTextDefaultColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonTextDisabledColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeDeleteButtonTextPressedColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonBackgroundDefaultColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonBackgroundDisabledColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonBackgroundPressedColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonBackgroundStrokeDefaultColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonBackgroundStrokeDisabledColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonBackgroundStrokePressedColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonTextDefaultColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonTextDisabledColor() {
        return null;
    }

    @Nullable @Override public Integer getLibraryEditModeSelectAllButtonTextPressedColor() {
        return null;
    }

    @Nullable @Override public Integer getLibrarySelectedItemOverlayBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getMainBackgroundColor() {
        // Main background equals the books background group resolved for the current theme, as
        // with the action bar tint and detail backgrounds.
        return getPrimaryColor();
    }

    @Nullable @Override public Integer getMiniplayerBackgroundColor() {
        // Walks app config, miniplayer config and its background group, stopping at the first
        // null; for example, a miniplayer config without a background color gives null.
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        final ColorGroup color = (miniplayerConfig != null) ? miniplayerConfig.getBackgroundColor() : null;

        return (color != null) ? color.colorForCurrentTheme(context) : null;
    }

    @Nullable @Override public Integer getMiniplayerButtonTint() {
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        // Button tint and text color both read the miniplayer tint group, so for the same config
        // and theme they return the same value.
        final ColorGroup tintColor  = (miniplayerConfig != null) ? miniplayerConfig.getTintColor() : null;

        return (tintColor != null) ? tintColor.colorForCurrentTheme(context) : null;
    }

    @Nullable @Override public Integer getMiniplayerTextColor() {
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        final ColorGroup tintColor = (miniplayerConfig != null) ?  miniplayerConfig.getTintColor() : null;

        return (tintColor != null) ? tintColor.colorForCurrentTheme(context) : null;
    }

    @Nullable @Override public Integer getMusicItemPlayedTextColor() {
        return null;
    }

    @Nullable @Override public Integer getMusicItemTextColor() {
        // Music item text uses the books foreground color, like the detail text slots.
        return getPrimaryDarkColor();
    }

    @Nullable @Override public Integer getPlayerNoConnectionBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerNoConnectionColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerPlayerBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerSeekBarProgressBackgroundTintColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerSeekBarProgressTintColor() {
        // Progress and thumb both use getPlayerMainTintColor, the light variant of the books
        // background group, so unlike getPrimaryColor they do not change with the current theme.
        return getPlayerMainTintColor();
    }

    @Nullable @Override public Integer getPlayerSeekBarThumbTintColor() {
        return getPlayerMainTintColor();
    }

    @Nullable @Override public Integer getPlayerSheetBackground() {
        return null;
    }

    @Nullable @Override public Integer getPlayerSheetText() {
        return null;
    }

    @Nullable @Override public Integer getPlayerSleepTimerOffColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerSleepTimerOnColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerTocBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerTocEntryNotPlayableColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerTocEntryProgressBarBackgroundTintColor() {
        // The table-of-contents progress bar takes its background from the miniplayer config's
        // progress bar color rather than from the books config, resolved for the current theme.
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        final ColorGroup color = (miniplayerConfig != null) ? miniplayerConfig.getProgressBarColor() : null;

        return (color != null) ? color.colorForCurrentTheme(context) : null;
    }

    @Nullable @Override public Integer getPlayerTocEntryProgressBarTintColor() {
        // The filled part uses the miniplayer config's separate progress color, so track and fill
        // can be configured independently.
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        final ColorGroup color = (miniplayerConfig != null) ? miniplayerConfig.getProgressColor() : null;

        return (color != null) ? color.colorForCurrentTheme(context) : null;
    }

    @Nullable @Override public Integer getPlayerTocEntrySelectedBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerTocEntrySelectedColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerTocEntryUnselectedColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerTocProgressHeaderProgressColor() {
        return null;
    }

    @Nullable @Override public Integer getPlayerTocProgressHeaderRemainingColor() {
        return null;
    }

    @Nullable @Override public Integer getPodcastListAlternateBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getPodcastListMainBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getPodcastListTextColor() {
        return null;
    }

    /**
     * Resolves the books background group for the current theme; several slots above delegate
     * here, so when this is null all of them are null too.
     */
    @Nullable @Override public Integer getPrimaryColor() {
        final BooksConfig booksConfig = getBooksConfig();
        final ColorGroup color = (booksConfig != null) ? booksConfig.getBackgroundColor() : null;

        return (color != null) ? color.colorForCurrentTheme(context) : null;
    }

    /**
     * Resolves the books foreground group for the current theme; the detail, author and music text
     * slots delegate here.
     */
    @Nullable @Override public Integer getPrimaryDarkColor() {
        final BooksConfig booksConfig = getBooksConfig();
        final ColorGroup color = (booksConfig != null) ? booksConfig.getForegroundColor() : null;

        return (color != null) ? color.colorForCurrentTheme(context) : null;
    }

    @Nullable @Override public Integer getProgressOverlayText() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackAuxiliaryViewBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackControlTintColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackInactiveColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackPageColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackSelectedButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackTextColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeBlackTocEntryTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkAuxiliaryViewBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkControlTintColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkInactiveColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkPageColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkSelectedButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkTextColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeDarkTocEntryTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaAuxiliaryViewBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaControlTintColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaInactiveColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaPageColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaSelectedButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaTextColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeSepiaTocEntryTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhiteAuxiliaryViewBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhiteButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhiteControlTintColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhiteInactiveColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhitePageColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhiteSelectedButtonBorderColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhiteTextColor() {
        return null;
    }

    @Nullable @Override public Integer getReaderThemeWhiteTocEntryTitleColor() {
        return null;
    }

    @Nullable @Override public Integer getRemoveCircleTintColor() {
        return null;
    }

    @Nullable @Override public Integer getSearchFieldContainerBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getSecondaryButtonFillSelectedColor() {
        return null;
    }

    @Nullable @Override public Integer getSecondaryButtonFillUnselectedColor() {
        return null;
    }

    @Nullable @Override public Integer getSecondaryButtonStrokeColor() {
        return null;
    }

    @Nullable @Override public Integer getSecondaryButtonTextColor() {
        return null;
    }

    @Nullable @Override public Integer getSecondaryButtonTintSelectedColor() {
        return null;
    }

    @Nullable @Override public Integer getSecondaryButtonTintUnselectedColor() {
        return null;
    }

    @Nullable @Override public Integer getSegmentedControlTintColor() {
        return null;
    }

    @Nullable @Override public Integer getSelectedForDeletionText() {
        return null;
    }

    @Nullable @Override public Integer getSmallIconTint() {
        return null;
    }

    @Nullable @Override public Integer getTabBarBackgroundColor() {
        return null;
    }

    @Nullable @Override public Integer getTabBarTintSelectedColor() {
        return null;
    }

    @Nullable @Override public Integer getTabBarTintUnselectedColor() {
        return null;
    }

    @Nullable @Override public Integer getTransparentColor() {
        return null;
    }

    @Nullable @Override public Integer getUnselectedColor() {
        return null;
    }

    @Nullable @Override public Integer getAccentColor() {
        // Like the separator color, the tint color is a plain integer in the books config and is
        // returned without theme resolution.
        final BooksConfig booksConfig = getBooksConfig();
        return (booksConfig != null) ? booksConfig.getTintColor() : null;
    }

    @Nullable @Override public Integer getPlayerDarkTintColor() {
        final BooksConfig booksConfig = getBooksConfig();
        // Always takes the dark variant of the dark-gray group, whatever the current theme, so day
        // and night mode give the same value.
        final ColorGroup color = (booksConfig != null) ? booksConfig.getDarkGrayColor() : null;

        return (color != null) ? color.getDark() : null;
    }

    @Nullable @Override public Integer getPlayerMainTintColor() {
        final BooksConfig booksConfig = getBooksConfig();
        // Always takes the light variant of the books background group, whereas getPrimaryColor
        // picks the variant for the current theme; both seek bar tints depend on this.
        final ColorGroup color = (booksConfig != null) ? booksConfig.getBackgroundColor() : null;

        return (color != null) ? color.getLight() : null;
    }

    // endregion

    // region DataBindingValueProvider.Fonts impl ----------------------------------------------------------------

    @Nullable
    @Override public Typeface getActionBarLabelButtonFont() {
        // Simple font getters pass one named font from the books fonts block, or null when the
        // block is missing, to optionalTypeface and return its result with no fallback.
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable
    @Override public Typeface getActionBarTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Action bar titles use the bold title font, shared with list item, category and rating
        // titles.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getAlertMessageFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getBookActionsMenuItemFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // The secondary font is also used for player secondary text and as the last fallback of
        // the time-based player fonts.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getSecondary() : null);
    }

    @Nullable @Override public Typeface getBookListItemAuthorFont() {
        final Typeface typeface;

        final BooksConfig.Fonts fonts = getBooksFonts();
        // Tries the italic body font first.
        typeface = TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getItalicBody() : null);

        // Only when the italic font yields no typeface is the plain body font tried; for example,
        // a fonts block with only a body name set gives the body typeface.
        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getBookListItemCoverOverlayTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getBookListItemTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getBottomTabBarItemFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getCategoryListItemFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getCategoryListTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getCompositionItemBookAuthorFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Composition items use bold title for authors but semibold title for book titles and item
        // titles.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getCompositionItemBookTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getSemiboldTitle() : null);
    }

    @Nullable @Override public Typeface getCompositionItemDescriptionFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getCompositionItemTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getSemiboldTitle() : null);
    }

    @Nullable @Override public Typeface getDetailAuthorFont() {
        final BooksConfig booksConfig = getBooksConfig();
        final BooksConfig.DetailView detailView = (booksConfig != null) ? booksConfig.getDetailView() : null;
        // The detail view's secondary title style is looked up through books config and detail
        // view, each step giving null if the one before is missing.
        final BooksConfig.Text text = (detailView != null) ? detailView.getSecondaryTitle() : null;

        // resolvedFont turns the text style into a font name using the books fonts block, which is
        // passed even when null.
        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((text != null) ?
                                                                             text.resolvedFont(getBooksFonts()) : null);

        // With no typeface from the style, falls back to the semibold title font; getBooksFonts is
        // called again here, reading the profile config anew.
        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getSemiboldTitle() : null);
    }

    @Nullable @Override public Typeface getDetailBottomDetailTextFont() {
        final BooksConfig booksConfig = getBooksConfig();
        final BooksConfig.DetailView detailView = (booksConfig != null) ? booksConfig.getDetailView() : null;
        // Metadata value style, falling back to the body font when the style gives no typeface.
        final BooksConfig.Text text = (detailView != null) ? detailView.getMetadataValue() : null;

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((text != null) ?
                                                                             text.resolvedFont(getBooksFonts()) : null);

        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getBody() : null);
    }

    @Nullable @Override public Typeface getDetailBottomDetailTitleFont() {
        final BooksConfig booksConfig = getBooksConfig();
        final BooksConfig.DetailView detailView = (booksConfig != null) ? booksConfig.getDetailView() : null;
        // Metadata title style, falling back to the plain title font.
        final BooksConfig.Text text = (detailView != null) ? detailView.getMetadataTitle() : null;

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((text != null) ?
                                                                             text.resolvedFont(getBooksFonts()) : null);

        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getTitle() : null);
    }

    @Nullable @Override public Typeface getDetailButtonFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Detail buttons use the secondary bold font with no fallback.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getSecondaryBold() : null);
    }

    @Nullable @Override public Typeface getDetailDescriptionFont() {
        final BooksConfig booksConfig = getBooksConfig();
        final BooksConfig.DetailView detailView = (booksConfig != null) ? booksConfig.getDetailView() : null;
        // Description style, falling back to the body font.
        final BooksConfig.Text text = (detailView != null) ? detailView.getDescription() : null;

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((text != null) ?
                                                                             text.resolvedFont(getBooksFonts()) : null);

        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getBody() : null);
    }

    @Nullable @Override public Typeface getDetailRateBookTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getDetailReviewCountFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getDetailReviewFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getDetailReviewTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getDetailSecondaryButtonContentFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Secondary detail buttons and their content share the medium title font.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable @Override public Typeface getDetailSecondaryButtonFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable @Override public Typeface getDetailSongItemArtistFont() {
        final BooksConfig booksConfig = getBooksConfig();
        // Episode text styles sit under podcasts and then series in the books config; the chain
        // stops at the first missing level.
        final BooksConfig.Podcasts podcasts = (booksConfig != null) ? booksConfig.getPodcasts() : null;
        final BooksConfig.Podcasts.Series series = (podcasts != null) ? podcasts.getSeries() : null;
        final BooksConfig.Text text = (series != null) ? series.getEpisodeDescription() : null;

        // Only a present episode description reaches resolvedFont, since text is already null
        // whenever series is null.
        final String fontName = ((series != null)
                ?((text != null)
                ? text.resolvedFont(getBooksFonts())
                : null) :null);

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface(fontName);
        // When the description style gives no typeface, the body font is used.
        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getBody() : null);
    }

    @Nullable @Override public Typeface getDetailSongItemTitleFont() {
        final BooksConfig booksConfig = getBooksConfig();
        final BooksConfig.Podcasts podcasts = (booksConfig != null) ? booksConfig.getPodcasts() : null;
        final BooksConfig.Podcasts.Series series = (podcasts != null) ? podcasts.getSeries() : null;
        // Episode title style, resolved the same way as the description.
        final BooksConfig.Text text = (series != null) ? series.getEpisodeTitle() : null;

        final String fontName = ((series != null)
                ?((text != null)
                ? text.resolvedFont(getBooksFonts())
                : null) :null);

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface(fontName);
        // Falls back to the semibold title font, matching the composition title slots.
        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getSemiboldTitle() : null);
    }

    @Nullable @Override public Typeface getDetailTitleFont() {
        final BooksConfig booksConfig = getBooksConfig();
        final BooksConfig.DetailView detailView = (booksConfig != null) ? booksConfig.getDetailView() : null;
        // Detail title style first; without one the bold title font is used.
        final BooksConfig.Text text = (detailView != null) ? detailView.getTitle() : null;

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((text != null) ?
                                                                             text.resolvedFont(getBooksFonts()) : null);

        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getDetailUpcomingTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Upcoming titles, edit-mode buttons and the empty-library button all use the medium title
        // font with no fallback.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable @Override public Typeface getEditModeButtonFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable @Override public Typeface getLibraryEmptyLibraryButtonFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable @Override public Typeface getLibraryEmptyLibraryDescriptionFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getMiniplayerRemainingFont() {
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        // The miniplayer's own time font, which sits outside the books config, is the first
        // choice.
        final MiniplayerConfig.FontConfig fontConfig = (miniplayerConfig != null) ?
                miniplayerConfig.getTimeFont() : null;

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((fontConfig != null) ?
                                                                             fontConfig.getName() : null);

        // Returning early means the books fonts are read only when the miniplayer gives no usable
        // time font.
        if (typeface != null) {
            return typeface;
        }

        final BooksConfig.Fonts fonts = getBooksFonts();
        // Second choice is the books time font, the last the body font; for example, no miniplayer
        // time font and no books time font but a body name gives the body typeface.
        final Typeface timeTypeface = TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getTime() : null);

        return (timeTypeface != null) ? timeTypeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getBody() : null);
    }

    @Nullable
    @Override public Integer getMiniplayerRemainingFontSize() {
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        final MiniplayerConfig.FontConfig fontConfig = (miniplayerConfig != null) ?
                miniplayerConfig.getTimeFont() : null;

        // Size comes only from the miniplayer time font config, with no books-config fallback, so
        // it is null when the miniplayer config or its time font is missing.
        return (fontConfig != null) ? fontConfig.getSizeSp() : null;
    }

    @Nullable @Override public Typeface getMiniplayerTitleFont() {
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        // Miniplayer title font name first, then the books medium title font.
        final MiniplayerConfig.FontConfig fontConfig = (miniplayerConfig != null) ?
                miniplayerConfig.getTitleFont() : null;

        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((fontConfig != null) ?
                                                                             fontConfig.getName() : null);

        if (typeface != null) {
            return typeface;
        }

        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable @Override public Integer getMiniplayerTitleFontSize() {
        final MiniplayerConfig miniplayerConfig = getMiniplayerConfig();
        final MiniplayerConfig.FontConfig fontConfig = (miniplayerConfig != null) ?
                miniplayerConfig.getTitleFont() : null;

        // Like the remaining-time size, the title size has no fallback.
        return (fontConfig != null) ? fontConfig.getSizeSp() : null;
    }

    @Nullable @Override public Typeface getPlayerAuthorFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable
    @Override public Typeface getPlayerSecondaryFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getSecondary() : null);
    }

    @Nullable
    @Override public Typeface getPlayerSeekBarFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Seek bar labels try the time font, then the secondary font.
        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getTime() : null);

        return (typeface != null) ? typeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getSecondary() : null);
    }

    @Nullable @Override public Typeface getPlayerSheetListItemBigFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getPlayerSheetListItemFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getMediumTitle() : null);
    }

    @Nullable @Override public Typeface getPlayerTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getSemiboldTitle() : null);
    }

    @Nullable @Override public Typeface getPlayerTocEntryDurationFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getPlayerTocEntryTitleFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Table-of-contents entry titles use the plain title font and durations the body font.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getTitle() : null);
    }

    @Nullable @Override public Typeface getPlayerTocProgressHeaderProgress() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Three-step chain of bold time, then time, then secondary, where the first that gives a
        // typeface wins; a config with time and secondary names but no bold time returns the time
        // typeface.
        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTime() : null);

        if (typeface != null) {
            return typeface;
        }

        final Typeface timeTypeface = TypefaceHelpersKt.optionalTypeface(
                (getBooksFonts() != null) ? getBooksFonts().getTime() : null);

        return (timeTypeface != null) ? timeTypeface : TypefaceHelpersKt.optionalTypeface(
                (getBooksFonts() != null) ? getBooksFonts().getSecondary() : null);
    }

    @Nullable @Override public Typeface getPlayerTocProgressHeaderRemaining() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Same chain as the progress header, so for the same config progress and remaining text
        // use the same typeface.
        final Typeface typeface = TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTime() : null);

        if (typeface != null) {
            return typeface;
        }

        final Typeface timeTypeface = TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                getBooksFonts().getTime() : null);

        return (timeTypeface != null) ? timeTypeface :
                TypefaceHelpersKt.optionalTypeface((getBooksFonts() != null) ?
                        getBooksFonts().getSecondary() : null);
    }

    @Nullable @Override public Typeface getProgressUnitFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Progress units use the light body font while the value next to them uses the bold title
        // font.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getLightBody() : null);
    }

    @Nullable @Override public Typeface getProgressValueFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getPodcastEpisodeCountFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Episode counts use the bold title font, while popup menus, ratings and the search view
        // use the body font.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getPopupMenuFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getRatingFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getSearchViewFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBody() : null);
    }

    @Nullable @Override public Typeface getSegmentedControlCheckedFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getBoldTitle() : null);
    }

    @Nullable @Override public Typeface getSegmentedControlFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        // Default and unchecked segmented controls share the light title font; only the checked
        // state switches to bold title.
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getLightTitle() : null);
    }

    @Nullable @Override public Typeface getSegmentedControlUncheckedFont() {
        final BooksConfig.Fonts fonts = getBooksFonts();
        return TypefaceHelpersKt.optionalTypeface((fonts != null) ? fonts.getLightTitle() : null);
    }

    // endregion
}
