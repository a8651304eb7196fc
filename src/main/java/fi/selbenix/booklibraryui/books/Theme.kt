/*
 * Defines the reader's colour themes as immutable value objects, each pairing a string identifier
 * with eight colour ints read from ColorProvider. The companion object has four factories that
 * build the white, sepia, dark and black themes. It also offers a list of all four, a lookup by
 * identifier, and a default chosen from the context's dark-mode state. Each factory call
 * constructs a new Theme, so callers get fresh instances rather than shared singletons. @JvmStatic
 * lets Java code call these companion functions as plain static methods.
 */
package fi.selbenix.booklibraryui.books

import android.content.Context
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.common.utils.isDarkModeEnabled

/**
 * As a data class, equality and hashCode cover the identifier and all eight colours. Two results
 * of the same factory therefore compare equal even though they are separate objects.
 */
data class Theme(
    val identifier: String,
    val textColor: Int,
    val pageColor: Int,
    val inactiveColor: Int,
    val auxiliaryViewBackgroundColor: Int,
    val buttonBorderColor: Int,
    val selectedButtonBorderColor: Int,
    val controlTintColor: Int,
    val tocEntryTitleColor: Int,
) {

    companion object {

        /**
         * The array order is white, sepia, dark, black, and callers that index or iterate it see
         * that order. A new theme factory must also be added here, or getThemeWithIdentifier will
         * never find it.
         */
        @JvmStatic
        fun getThemes(): Array<Theme> {
            return arrayOf(white(), sepia(), dark(), black())
        }

        /**
         * Builds a fresh array and scans it in order, returning the first theme whose identifier
         * matches exactly. The comparison is case-sensitive, so "Dark" returns null while "dark"
         * returns the dark theme. Any unknown or empty identifier also yields null.
         */
        @JvmStatic
        fun getThemeWithIdentifier(identifier: String): Theme? {
            return getThemes().firstOrNull { it.identifier == identifier }
        }

        /**
         * Only black or white can come out of this. Black is returned when
         * context.isDarkModeEnabled() is true, otherwise white; sepia and dark are never picked as
         * defaults.
         */
        @JvmStatic
        fun getDefaultTheme(context: Context): Theme =
            if (context.isDarkModeEnabled()) black() else white()

        // region White

        @JvmStatic
        fun white() = Theme(
            identifier = "white",
            textColor = ColorProvider.readerThemeWhiteTextColor,
            pageColor = ColorProvider.readerThemeWhitePageColor,
            inactiveColor = ColorProvider.readerThemeWhiteInactiveColor,
            auxiliaryViewBackgroundColor = ColorProvider.readerThemeWhiteAuxiliaryViewBackgroundColor,
            buttonBorderColor = ColorProvider.readerThemeWhiteButtonBorderColor,
            selectedButtonBorderColor = ColorProvider.readerThemeWhiteSelectedButtonBorderColor,
            controlTintColor = ColorProvider.readerThemeWhiteControlTintColor,
            tocEntryTitleColor = ColorProvider.readerThemeWhiteTocEntryTitleColor,
        )

        // endregion

        // region Sepia

        @JvmStatic
        fun sepia() = Theme(
            identifier = "sepia",
            textColor = ColorProvider.readerThemeSepiaTextColor,
            pageColor = ColorProvider.readerThemeSepiaPageColor,
            inactiveColor = ColorProvider.readerThemeSepiaInactiveColor,
            auxiliaryViewBackgroundColor = ColorProvider.readerThemeSepiaAuxiliaryViewBackgroundColor,
            buttonBorderColor = ColorProvider.readerThemeSepiaButtonBorderColor,
            selectedButtonBorderColor = ColorProvider.readerThemeSepiaSelectedButtonBorderColor,
            controlTintColor = ColorProvider.readerThemeSepiaControlTintColor,
            tocEntryTitleColor = ColorProvider.readerThemeSepiaTocEntryTitleColor,
        )

        // endregion

        // region Dark

        @JvmStatic
        fun dark() = Theme(
            identifier = "dark",
            textColor = ColorProvider.readerThemeDarkTextColor,
            pageColor = ColorProvider.readerThemeDarkPageColor,
            inactiveColor = ColorProvider.readerThemeDarkInactiveColor,
            auxiliaryViewBackgroundColor = ColorProvider.readerThemeDarkAuxiliaryViewBackgroundColor,
            buttonBorderColor = ColorProvider.readerThemeDarkButtonBorderColor,
            selectedButtonBorderColor = ColorProvider.readerThemeDarkSelectedButtonBorderColor,
            controlTintColor = ColorProvider.readerThemeDarkControlTintColor,
            tocEntryTitleColor = ColorProvider.readerThemeDarkTocEntryTitleColor,
        )

        // endregion

        // region Black

        @JvmStatic
        fun black() = Theme(
            identifier = "black",
            textColor = ColorProvider.readerThemeBlackTextColor,
            pageColor = ColorProvider.readerThemeBlackPageColor,
            inactiveColor = ColorProvider.readerThemeBlackInactiveColor,
            auxiliaryViewBackgroundColor = ColorProvider.readerThemeBlackAuxiliaryViewBackgroundColor,
            buttonBorderColor = ColorProvider.readerThemeBlackButtonBorderColor,
            selectedButtonBorderColor = ColorProvider.readerThemeBlackSelectedButtonBorderColor,
            controlTintColor = ColorProvider.readerThemeBlackControlTintColor,
            tocEntryTitleColor = ColorProvider.readerThemeBlackTocEntryTitleColor,
        )

        // endregion
    }
}
