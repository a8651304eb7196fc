/*
 * Resolves each color through the inline helper color, which asks the override layer first and
 * falls back to the resource-based default. A change of override runs setProvider, then
 * notifyChange, then the callback registered in init, which emits on colorsUpdated, so both
 * data-bound views and subscribers are told. initializeDefaultColorProvider must run before any
 * getter whose color the override does not supply, while the override may be set earlier, later or
 * never. Each getter is a one-line delegation, so a host can replace one color and leave the rest
 * to the default layer.
 */
package fi.selbenix.booklibraryui.binding

import android.content.res.Resources
import androidx.databinding.BaseObservable
import androidx.databinding.Observable as BindingObservable
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * Singleton that answers every color query from two layers, like FontProvider: a provider set by the app
 * via setProvider, and then the default built from the library's color resources by
 * initializeDefaultColorProvider. A getter gives the override's color when it has one, else the default's,
 * and throws before the default exists.
 */
object ColorProvider : BaseObservable(), DataBindingValueProvider.Colors {
    /**
     * Kept private so that only the property-change callback in init emits on it, and outside code
     * sees it only as the Observable exposed through colorsUpdated.
     */
    private val colorsUpdatedPublisher = PublishSubject.create<Unit>()

    /** Emits once for each notifyChange, e.g. after setProvider; subscribers re-read the getters. */
    val colorsUpdated: Observable<Unit> = colorsUpdatedPublisher

    /**
     * The host's layer, and while it is null every getter goes straight to the default layer.
     */
    private var colorProvider: DataBindingValueProvider.Colors? = null
    /**
     * Null until initializeDefaultColorProvider runs, and a getter that reaches this layer while
     * it is still null fails the checkNotNull in color with an IllegalStateException.
     */
    private var defaultColorProvider: DataBindingValueProvider.Colors? = null

    init {
        // Registered once, when the object is created, so it is in place before the first
        // setProvider can call notifyChange.
        addOnPropertyChangedCallback(object : BindingObservable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: BindingObservable?, propertyId: Int) {
                // The propertyId is ignored, so every notification, whichever property it names,
                // becomes exactly one Unit, meaning re-read all colors.
                colorsUpdatedPublisher.onNext(Unit)
            }
        })
    }

    /** Replaces the override (null removes it) and notifies bound views and colorsUpdated. */
    fun setProvider(colorProvider: DataBindingValueProvider.Colors?) {
        // Written before notifyChange so that bound views and colorsUpdated subscribers, which
        // re-read the getters in response, already see the new layer.
        this.colorProvider = colorProvider
        // Notifies even when the same provider is set again or null replaces null.
        // BaseObservable's notifyChange reports all properties as changed, so every data-binding
        // expression on this object is re-evaluated.
        notifyChange()
    }

    /** Builds the fallback layer from the library's color resources; calling it again replaces it. */
    @JvmName("initializeDefaultColorProvider\$booklibraryui")
    internal fun initializeDefaultColorProvider(resources: Resources) {
        // Does not call notifyChange, so views already bound and colorsUpdated subscribers are not
        // told when the default is replaced, and they get its colors only on their next read, such
        // as after a later setProvider.
        defaultColorProvider = DefaultColorProvider(resources)
    }

    /**
     * Worked example: if the override's getAccentColor gives 0xFF336699, that value is returned
     * and the default is never touched, even if it has not been built yet. With no override, or
     * one that gives null, the same pick runs on the default, which must exist (checkNotNull) and
     * must give a non-null value, or the !! throws a NullPointerException. Being inline, the
     * receiver lambda is copied into each getter below, so those calls create no lambda objects.
     */
    private inline fun color(pick: DataBindingValueProvider.Colors.() -> Int?): Int =
        colorProvider?.pick() ?: checkNotNull(defaultColorProvider) { "initializeDefaultColorProvider not called" }.pick()!!

    /**
     * Each getter passes the interface member of the same name as pick, so an override answers
     * only for the colors it returns non-null. The names must match on both sides, or a getter
     * would silently answer with another color.
     */
    override fun getPrimaryColor(): Int = color { getPrimaryColor() }
    override fun getPrimaryDarkColor(): Int = color { getPrimaryDarkColor() }
    /**
     * The button background and disabled colors are resolved separately, so an override can change
     * one and keep the other from the resources.
     */
    override fun getButtonBackgroundColor(): Int = color { getButtonBackgroundColor() }
    override fun getButtonDisabledColor(): Int = color { getButtonDisabledColor() }
    /**
     * SpeedSelectionPresenter paints the current speed's row of the playback speed sheet in this
     * color.
     */
    override fun getAccentColor(): Int = color { getAccentColor() }
    override fun getRemoveCircleTintColor(): Int = color { getRemoveCircleTintColor() }
    override fun getMainBackgroundColor(): Int = color { getMainBackgroundColor() }
    override fun getBackgroundBorderColor(): Int = color { getBackgroundBorderColor() }
    /**
     * Goes through the two layers like every other color, so even the transparent color can be
     * replaced by an override.
     */
    override fun getTransparentColor(): Int = color { getTransparentColor() }
    override fun getEmptyLibraryButtonBackgroundColor(): Int = color { getEmptyLibraryButtonBackgroundColor() }
    override fun getEmptyLibraryButtonTextColor(): Int = color { getEmptyLibraryButtonTextColor() }
    override fun getEmptyLibraryDescriptionColor(): Int = color { getEmptyLibraryDescriptionColor() }
    override fun getSearchFieldContainerBackgroundColor(): Int = color { getSearchFieldContainerBackgroundColor() }
    override fun getProgressOverlayText(): Int = color { getProgressOverlayText() }
    override fun getSmallIconTint(): Int = color { getSmallIconTint() }
    override fun getSelectedForDeletionText(): Int = color { getSelectedForDeletionText() }
    override fun getLibrarySelectedItemOverlayBackgroundColor(): Int = color { getLibrarySelectedItemOverlayBackgroundColor() }
    /**
     * The default action bar has a background color and a title color, followed by separate tints
     * for its icon buttons and its label buttons.
     */
    override fun getDefaultActionBarBackgroundColor(): Int = color { getDefaultActionBarBackgroundColor() }
    override fun getDefaultActionBarTitleColor(): Int = color { getDefaultActionBarTitleColor() }
    override fun getActionBarButtonTintColor(): Int = color { getActionBarButtonTintColor() }
    override fun getActionBarLabelButtonColor(): Int = color { getActionBarLabelButtonColor() }
    /**
     * The tab bar has one background color and two tints, one for the selected tab and one for the
     * others.
     */
    override fun getTabBarBackgroundColor(): Int = color { getTabBarBackgroundColor() }
    override fun getTabBarTintUnselectedColor(): Int = color { getTabBarTintUnselectedColor() }
    override fun getTabBarTintSelectedColor(): Int = color { getTabBarTintSelectedColor() }
    /**
     * The edit mode's delete button has nine colors: background, stroke and text, each in a
     * default, disabled and pressed state, and the select-all button below repeats the same nine
     * in the same order.
     */
    override fun getLibraryEditModeDeleteButtonBackgroundDefaultColor(): Int = color { getLibraryEditModeDeleteButtonBackgroundDefaultColor() }
    override fun getLibraryEditModeDeleteButtonBackgroundDisabledColor(): Int = color { getLibraryEditModeDeleteButtonBackgroundDisabledColor() }
    override fun getLibraryEditModeDeleteButtonBackgroundPressedColor(): Int = color { getLibraryEditModeDeleteButtonBackgroundPressedColor() }
    override fun getLibraryEditModeDeleteButtonBackgroundStrokeDefaultColor(): Int = color { getLibraryEditModeDeleteButtonBackgroundStrokeDefaultColor() }
    override fun getLibraryEditModeDeleteButtonBackgroundStrokeDisabledColor(): Int = color { getLibraryEditModeDeleteButtonBackgroundStrokeDisabledColor() }
    override fun getLibraryEditModeDeleteButtonBackgroundStrokePressedColor(): Int = color { getLibraryEditModeDeleteButtonBackgroundStrokePressedColor() }
    override fun getLibraryEditModeDeleteButtonTextDefaultColor(): Int = color { getLibraryEditModeDeleteButtonTextDefaultColor() }
    override fun getLibraryEditModeDeleteButtonTextDisabledColor(): Int = color { getLibraryEditModeDeleteButtonTextDisabledColor() }
    override fun getLibraryEditModeDeleteButtonTextPressedColor(): Int = color { getLibraryEditModeDeleteButtonTextPressedColor() }
    override fun getLibraryEditModeSelectAllButtonBackgroundDefaultColor(): Int = color { getLibraryEditModeSelectAllButtonBackgroundDefaultColor() }
    override fun getLibraryEditModeSelectAllButtonBackgroundDisabledColor(): Int = color { getLibraryEditModeSelectAllButtonBackgroundDisabledColor() }
    override fun getLibraryEditModeSelectAllButtonBackgroundPressedColor(): Int = color { getLibraryEditModeSelectAllButtonBackgroundPressedColor() }
    override fun getLibraryEditModeSelectAllButtonBackgroundStrokeDefaultColor(): Int = color { getLibraryEditModeSelectAllButtonBackgroundStrokeDefaultColor() }
    override fun getLibraryEditModeSelectAllButtonBackgroundStrokeDisabledColor(): Int = color { getLibraryEditModeSelectAllButtonBackgroundStrokeDisabledColor() }
    override fun getLibraryEditModeSelectAllButtonBackgroundStrokePressedColor(): Int = color { getLibraryEditModeSelectAllButtonBackgroundStrokePressedColor() }
    override fun getLibraryEditModeSelectAllButtonTextDefaultColor(): Int = color { getLibraryEditModeSelectAllButtonTextDefaultColor() }
    override fun getLibraryEditModeSelectAllButtonTextDisabledColor(): Int = color { getLibraryEditModeSelectAllButtonTextDisabledColor() }
    override fun getLibraryEditModeSelectAllButtonTextPressedColor(): Int = color { getLibraryEditModeSelectAllButtonTextPressedColor() }
    /**
     * A book list item has a text color and two rating colors, one for rated books and one for
     * books not yet rated.
     */
    override fun getBookListItemTextColor(): Int = color { getBookListItemTextColor() }
    override fun getBookListItemRatingNotRatedColor(): Int = color { getBookListItemRatingNotRatedColor() }
    override fun getBookListItemRatingRatedColor(): Int = color { getBookListItemRatingRatedColor() }
    /**
     * The secondary button has one stroke and one text color, with fill and tint each split into
     * selected and unselected.
     */
    override fun getSecondaryButtonStrokeColor(): Int = color { getSecondaryButtonStrokeColor() }
    override fun getSecondaryButtonFillSelectedColor(): Int = color { getSecondaryButtonFillSelectedColor() }
    override fun getSecondaryButtonFillUnselectedColor(): Int = color { getSecondaryButtonFillUnselectedColor() }
    override fun getSecondaryButtonTintSelectedColor(): Int = color { getSecondaryButtonTintSelectedColor() }
    override fun getSecondaryButtonTintUnselectedColor(): Int = color { getSecondaryButtonTintUnselectedColor() }
    override fun getSecondaryButtonTextColor(): Int = color { getSecondaryButtonTextColor() }
    override fun getSegmentedControlTintColor(): Int = color { getSegmentedControlTintColor() }
    /**
     * The detail view colors cover the divider, the two ends of the secondary gradient, the
     * download progress border and circle, the review count and the upcoming title.
     */
    override fun getDetailItemDividerColor(): Int = color { getDetailItemDividerColor() }
    override fun getDetailSecondaryGradientStart(): Int = color { getDetailSecondaryGradientStart() }
    override fun getDetailSecondaryGradientEnd(): Int = color { getDetailSecondaryGradientEnd() }
    override fun getDetailDownloadProgressBorderColor(): Int = color { getDetailDownloadProgressBorderColor() }
    override fun getDetailDownloadProgressCircleColor(): Int = color { getDetailDownloadProgressCircleColor() }
    override fun getDetailReviewCountColor(): Int = color { getDetailReviewCountColor() }
    override fun getDetailUpcomingTitleColor(): Int = color { getDetailUpcomingTitleColor() }
    /**
     * The composition item colors are the title in two sizes, the description, the book title and
     * author, the default text and the podcast episode count.
     */
    override fun getCompositionItemTitleColor(): Int = color { getCompositionItemTitleColor() }
    override fun getCompositionItemTitleSmallColor(): Int = color { getCompositionItemTitleSmallColor() }
    override fun getCompositionItemDescriptionColor(): Int = color { getCompositionItemDescriptionColor() }
    override fun getCompositionItemBookTitleColor(): Int = color { getCompositionItemBookTitleColor() }
    override fun getCompositionItemBookAuthorColor(): Int = color { getCompositionItemBookAuthorColor() }
    override fun getCompositionItemDefaultTextColor(): Int = color { getCompositionItemDefaultTextColor() }
    override fun getCompositionItemPodcastEpisodeCountColor(): Int = color { getCompositionItemPodcastEpisodeCountColor() }
    override fun getMusicItemTextColor(): Int = color { getMusicItemTextColor() }
    override fun getMusicItemPlayedTextColor(): Int = color { getMusicItemPlayedTextColor() }
    /**
     * Only the main and dark player tints sit here, and the player screen's other colors follow
     * after the miniplayer and inverted button entries.
     */
    override fun getPlayerMainTintColor(): Int = color { getPlayerMainTintColor() }
    override fun getUnselectedColor(): Int = color { getUnselectedColor() }
    override fun getPlayerDarkTintColor(): Int = color { getPlayerDarkTintColor() }
    override fun getBookActionsMenuItemTintColor(): Int = color { getBookActionsMenuItemTintColor() }
    override fun getBookDetailsBackgroundTopColor(): Int = color { getBookDetailsBackgroundTopColor() }
    override fun getBookDetailsBackgroundBottomColor(): Int = color { getBookDetailsBackgroundBottomColor() }
    override fun getBookDetailsTextColor(): Int = color { getBookDetailsTextColor() }
    override fun getBookDetailDetailColor(): Int = color { getBookDetailDetailColor() }
    override fun getBookDetailTitleColor(): Int = color { getBookDetailTitleColor() }
    override fun getBookDetailsBookTitleColor(): Int = color { getBookDetailsBookTitleColor() }
    override fun getBookDetailsBookAuthorColor(): Int = color { getBookDetailsBookAuthorColor() }
    override fun getBookDetailsReviewBackgroundColor(): Int = color { getBookDetailsReviewBackgroundColor() }
    override fun getBookCoverLoadingBackgroundColor(): Int = color { getBookCoverLoadingBackgroundColor() }
    override fun getCategoryListDividerColor(): Int = color { getCategoryListDividerColor() }
    override fun getCategoryListItemColor(): Int = color { getCategoryListItemColor() }
    override fun getFilterListItemBackgroundSelectedColor(): Int = color { getFilterListItemBackgroundSelectedColor() }
    override fun getFilterListItemBackgroundColor(): Int = color { getFilterListItemBackgroundColor() }
    /**
     * The miniplayer has three colors, for the button tint, the background and the text, and each
     * is resolved on its own.
     */
    override fun getMiniplayerButtonTint(): Int = color { getMiniplayerButtonTint() }
    override fun getMiniplayerBackgroundColor(): Int = color { getMiniplayerBackgroundColor() }
    override fun getMiniplayerTextColor(): Int = color { getMiniplayerTextColor() }
    /**
     * The inverted button has a background, a pressed background and a text color.
     */
    override fun getInvertedButtonBackground(): Int = color { getInvertedButtonBackground() }
    override fun getInvertedButtonText(): Int = color { getInvertedButtonText() }
    override fun getInvertedButtonBackgroundPressed(): Int = color { getInvertedButtonBackgroundPressed() }
    /**
     * The player screen's colors follow, grouped by part: background and table of contents
     * background, no-connection notice, sheet text, seek bar, sleep timer and table of contents
     * entries.
     */
    override fun getPlayerPlayerBackgroundColor(): Int = color { getPlayerPlayerBackgroundColor() }
    override fun getPlayerTocBackgroundColor(): Int = color { getPlayerTocBackgroundColor() }
    override fun getPlayerNoConnectionBackgroundColor(): Int = color { getPlayerNoConnectionBackgroundColor() }
    override fun getPlayerNoConnectionColor(): Int = color { getPlayerNoConnectionColor() }
    override fun getPlayerSheetText(): Int = color { getPlayerSheetText() }
    /**
     * The seek bar has three colors: the progress background tint, the progress tint and the thumb
     * tint.
     */
    override fun getPlayerSeekBarProgressBackgroundTintColor(): Int = color { getPlayerSeekBarProgressBackgroundTintColor() }
    override fun getPlayerSeekBarProgressTintColor(): Int = color { getPlayerSeekBarProgressTintColor() }
    override fun getPlayerSeekBarThumbTintColor(): Int = color { getPlayerSeekBarThumbTintColor() }
    /**
     * The sleep timer has one color for when it is on and one for when it is off.
     */
    override fun getPlayerSleepTimerOnColor(): Int = color { getPlayerSleepTimerOnColor() }
    override fun getPlayerSleepTimerOffColor(): Int = color { getPlayerSleepTimerOffColor() }
    override fun getPlayerTocProgressHeaderProgressColor(): Int = color { getPlayerTocProgressHeaderProgressColor() }
    override fun getPlayerTocProgressHeaderRemainingColor(): Int = color { getPlayerTocProgressHeaderRemainingColor() }
    override fun getPlayerTocEntryProgressBarBackgroundTintColor(): Int = color { getPlayerTocEntryProgressBarBackgroundTintColor() }
    override fun getPlayerTocEntryProgressBarTintColor(): Int = color { getPlayerTocEntryProgressBarTintColor() }
    /**
     * A table of contents entry has four color states: selected, unselected, selected background
     * and not playable.
     */
    override fun getPlayerTocEntrySelectedColor(): Int = color { getPlayerTocEntrySelectedColor() }
    override fun getPlayerTocEntryUnselectedColor(): Int = color { getPlayerTocEntryUnselectedColor() }
    override fun getPlayerTocEntrySelectedBackgroundColor(): Int = color { getPlayerTocEntrySelectedBackgroundColor() }
    override fun getPlayerTocEntryNotPlayableColor(): Int = color { getPlayerTocEntryNotPlayableColor() }
    override fun getDragHandleTintColor(): Int = color { getDragHandleTintColor() }
    override fun getPlayerSheetBackground(): Int = color { getPlayerSheetBackground() }
    /**
     * The podcast list has two background colors, main and alternate, and one text color.
     */
    override fun getPodcastListMainBackgroundColor(): Int = color { getPodcastListMainBackgroundColor() }
    override fun getPodcastListAlternateBackgroundColor(): Int = color { getPodcastListAlternateBackgroundColor() }
    override fun getPodcastListTextColor(): Int = color { getPodcastListTextColor() }
    /**
     * The reader theme colors form four blocks, for white, sepia, dark and black. Each block has
     * the same eight roles in the same order: text, page, control tint, auxiliary view background,
     * button border, selected button border, inactive and table of contents entry title.
     */
    override fun getReaderThemeWhiteTextColor(): Int = color { getReaderThemeWhiteTextColor() }
    override fun getReaderThemeWhitePageColor(): Int = color { getReaderThemeWhitePageColor() }
    override fun getReaderThemeWhiteControlTintColor(): Int = color { getReaderThemeWhiteControlTintColor() }
    override fun getReaderThemeWhiteAuxiliaryViewBackgroundColor(): Int = color { getReaderThemeWhiteAuxiliaryViewBackgroundColor() }
    override fun getReaderThemeWhiteButtonBorderColor(): Int = color { getReaderThemeWhiteButtonBorderColor() }
    override fun getReaderThemeWhiteSelectedButtonBorderColor(): Int = color { getReaderThemeWhiteSelectedButtonBorderColor() }
    override fun getReaderThemeWhiteInactiveColor(): Int = color { getReaderThemeWhiteInactiveColor() }
    override fun getReaderThemeWhiteTocEntryTitleColor(): Int = color { getReaderThemeWhiteTocEntryTitleColor() }
    /**
     * The sepia theme has the same eight roles as the white block above.
     */
    override fun getReaderThemeSepiaTextColor(): Int = color { getReaderThemeSepiaTextColor() }
    override fun getReaderThemeSepiaPageColor(): Int = color { getReaderThemeSepiaPageColor() }
    override fun getReaderThemeSepiaControlTintColor(): Int = color { getReaderThemeSepiaControlTintColor() }
    override fun getReaderThemeSepiaAuxiliaryViewBackgroundColor(): Int = color { getReaderThemeSepiaAuxiliaryViewBackgroundColor() }
    override fun getReaderThemeSepiaButtonBorderColor(): Int = color { getReaderThemeSepiaButtonBorderColor() }
    override fun getReaderThemeSepiaSelectedButtonBorderColor(): Int = color { getReaderThemeSepiaSelectedButtonBorderColor() }
    override fun getReaderThemeSepiaInactiveColor(): Int = color { getReaderThemeSepiaInactiveColor() }
    override fun getReaderThemeSepiaTocEntryTitleColor(): Int = color { getReaderThemeSepiaTocEntryTitleColor() }
    /**
     * The dark theme has the same eight roles as the white block.
     */
    override fun getReaderThemeDarkTextColor(): Int = color { getReaderThemeDarkTextColor() }
    override fun getReaderThemeDarkPageColor(): Int = color { getReaderThemeDarkPageColor() }
    override fun getReaderThemeDarkControlTintColor(): Int = color { getReaderThemeDarkControlTintColor() }
    override fun getReaderThemeDarkAuxiliaryViewBackgroundColor(): Int = color { getReaderThemeDarkAuxiliaryViewBackgroundColor() }
    override fun getReaderThemeDarkButtonBorderColor(): Int = color { getReaderThemeDarkButtonBorderColor() }
    override fun getReaderThemeDarkSelectedButtonBorderColor(): Int = color { getReaderThemeDarkSelectedButtonBorderColor() }
    override fun getReaderThemeDarkInactiveColor(): Int = color { getReaderThemeDarkInactiveColor() }
    override fun getReaderThemeDarkTocEntryTitleColor(): Int = color { getReaderThemeDarkTocEntryTitleColor() }
    /**
     * The black theme has the same eight roles as the white block.
     */
    override fun getReaderThemeBlackTextColor(): Int = color { getReaderThemeBlackTextColor() }
    override fun getReaderThemeBlackPageColor(): Int = color { getReaderThemeBlackPageColor() }
    override fun getReaderThemeBlackControlTintColor(): Int = color { getReaderThemeBlackControlTintColor() }
    override fun getReaderThemeBlackAuxiliaryViewBackgroundColor(): Int = color { getReaderThemeBlackAuxiliaryViewBackgroundColor() }
    override fun getReaderThemeBlackButtonBorderColor(): Int = color { getReaderThemeBlackButtonBorderColor() }
    override fun getReaderThemeBlackSelectedButtonBorderColor(): Int = color { getReaderThemeBlackSelectedButtonBorderColor() }
    override fun getReaderThemeBlackInactiveColor(): Int = color { getReaderThemeBlackInactiveColor() }
    /**
     * The last getter, which like the others throws unless the override answers or the default has
     * been built.
     */
    override fun getReaderThemeBlackTocEntryTitleColor(): Int = color { getReaderThemeBlackTocEntryTitleColor() }
}
